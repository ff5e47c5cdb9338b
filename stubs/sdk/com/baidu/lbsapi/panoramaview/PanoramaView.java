// Stand-in for the Baidu panorama SDK: a view with no panorama data, so every load reports an error.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {
    public enum ImageDefinition { ImageDefinitionHigh }

    private PanoramaViewListener listener;

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowTopoLink(boolean show) {
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    public void setPanoramaImageLevel(ImageDefinition level) {
    }

    /**
     * The coordinates and type are ignored here, unlike the Baidu view, which loads a panorama for
     * them.
     */
    public void setPanorama(double lon, double lat, int type) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) listener.onLoadPanoramaError("no panorama data");
            }
        });
    }

    public void destroy() {
    }
}
