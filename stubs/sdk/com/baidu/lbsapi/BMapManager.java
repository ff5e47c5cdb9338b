// Stand-in for the Baidu panorama SDK: the engine starts at once.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        return true;
    }

    public void destroy() {
    }
}
