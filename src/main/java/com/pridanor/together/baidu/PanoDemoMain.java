/*
 * Shows a street-level panorama at the location of a chosen device. onCreate prepares the map
 * engine and finds the panorama view. Each onResume reads the "did" extra from the launching
 * intent, resolves it to a Device through the shared user context, and calls loadPanorama to point
 * the view at that device's longitude and latitude. A load failure reported to the panorama
 * listener becomes a toast through errorHandler. onDestroy releases the panorama view and the
 * engine manager, so the view must have been found in onCreate.
 */
package com.pridanor.together.baidu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.pridanor.together.activity.R;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.application.ToroApplication;

public class PanoDemoMain extends Activity {

    private PanoramaView panoramaView;

    private final int panoramaType = 1;  //全景Type值
    private Device device;
    public BMapManager mapManager = null;
    /**
     * The handler is created when the activity is constructed, so it handles messages on the main
     * thread. The message's what code is ignored, and every message shows the no-street-view
     * toast.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(PanoDemoMain.this, R.string.areanostreetview, Toast.LENGTH_SHORT).show();

        }
    };

    // 初始化全景
    private void initPanoramaView() {
        panoramaView = (PanoramaView) findViewById(R.id.panorama);
    }

    /**
     * Runs on every resume, so the listener is registered again and the image reloaded each time.
     * It needs panoramaView from onCreate and device set just before the call.
     */
    private void loadPanorama() {
        panoramaView.setShowTopoLink(true);
        //设置全景图像生命周期回调监听器,加载失败时提示该区域没有街景
        panoramaView.setPanoramaViewListener(new PanoramaViewListener() {

            @Override
            public void onLoadPanoramaBegin() {

            }

            @Override
            public void onLoadPanoramaEnd(String arg0) {
            }

            @Override
            public void onLoadPanoramaError(String arg0) {
                // The listener posts to errorHandler instead of showing the toast itself, so the
                // Toast is shown on the handler's thread.
                errorHandler.sendEmptyMessage(1);
            }

            @Override
            public void onCustomMarkerClick(String arg0) {

            }

            @Override
            public void onDescriptionLoadEnd(String arg0) {

            }

            @Override
            public void onMessage(String arg0, int arg1) {

            }

            @Override
            public void onMoveEnd() {

            }

            @Override
            public void onMoveStart() {

            }


        });

        //设置初始图像级别
        panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionHigh);

        //设置初始显示图像
        panoramaView.setPanorama(device.getLon(), device.getLat(), panoramaType);
    }

    // 初始化引擎
    public void initEngineManager(Context context) {
        // An existing manager is reused; onDestroy nulls it, so the next call builds a new one.
        if (mapManager == null) {
            mapManager = new BMapManager(context);
        }

        // init runs on every call, and a false result only shows a toast; the activity carries on.
        if (!mapManager.init(
                new MapPermissionListener())) {
            Toast.makeText(PanoDemoApplication.getInstance().getApplicationContext(),
                    "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
        }
        Log.d("dev", "initEngineManager");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // This must come before setContentView, because Android rejects window features
            // requested after the content is set. Any exception in these steps is only printed,
            // which leaves panoramaView null.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.initEngineManager(PanoDemoMain.this.getApplicationContext());

            this.setContentView(R.layout.panodemo_main);

            this.initPanoramaView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        panoramaView.destroy();    //销毁Panoram服务，释放占用的系统资源
        if (mapManager != null) {
            mapManager.destroy();
            mapManager = null;
        }
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // With no extras, b is null; the exception that follows is caught below and no
            // panorama loads.
            Bundle b = this.getIntent().getExtras();
            int did = b.getInt("did");
            // When the id matches the signed-in user's own device, that device is used directly;
            // any other id goes to getDeviceOrSelf.
            if (ToroApplication.userContext.getSelf().getDeviceId() == did) {
                this.device = ToroApplication.userContext.getSelf();
            } else {
                this.device = ToroApplication.userContext.getDeviceOrSelf(did);
            }
            this.loadPanorama();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /*     * 常用事件监听，用来处理通常的网络错误，授权验证错误等     */
    class MapPermissionListener implements MKGeneralListener {

        @Override
        public void onGetPermissionState(int iError) {
            // Any nonzero code is reported as a key or network problem, and only 0 counts as
            // success; both messages go to standard output only.
            if (iError != 0) {
                System.out.println("===kkk请在AndoridManifest.xml中输入正确的授权Key,并检查您的网络连接是否正常！error");
            } else {
                System.out.println("===kkkkey认证成功r");
            }
        }

    }

}
