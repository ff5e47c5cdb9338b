/*
 * Shares a link to the app's webpage through the WeChat SDK. onCreate loads the title, description
 * and page URL, picks the app ID (the debug ID under ToroApplication.debugMode) and creates the
 * SDK client. Tapping share opens a two-item dialog. The chosen index goes to shareWebpage, which
 * sends the link with a thumbnail from the share_icon drawable to a chat or to the timeline.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.pridanor.together.application.ToroApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

public class ShareAppAty extends BaseActivity{

    private IWXAPI wxApi;
    private String appKey;
    private String appId;
    private String shareTitle;
    private String shareUrl = "http://www.sharesite.example";
    private String shareDescription;


    /**
     * shareType is the dialog index: 0 sends to a chat session and any other value to the
     * timeline. The thumbnail is decoded from resources again on each call, and title and
     * description come from fields set in onCreate.
     */
    private void shareWebpage(int shareType) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareDescription;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = createTransaction("web");
        req.scene = shareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }


    /**
     * The tag is "web" followed by the current epoch milliseconds, so requests made in different
     * milliseconds get distinct tags. A null type gives just the number.
     */
    private String createTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    @Override
    public void onClick(final View v) {
        // The base class sees the click before the back and share cases.
        super.onClick(v);
        try{
            switch (v.getId()) {
                case R.id.ll_back:
                    finish();
                    break;
                case R.id.share:

                    new AlertDialog.Builder(ShareAppAty.this).setTitle(R.string.tab_share)//设置对话框标题

                            .setIcon(android.R.drawable.ic_dialog_dialer)//设置对话框标题前的图标
                            .setItems(new String[]{"分享给朋友", "分享到朋友圈"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is 0 for the first item ("分享给朋友", share to friends)
                                    // and 1 for the second ("分享到朋友圈", share to moments). It is
                                    // passed unchanged to shareWebpage, which maps it to session
                                    // or timeline.
                                    shareWebpage(which);
                                }
                            })
                            .setNegativeButton(R.string.button_cancel, null)
                            .show();

                default:
                    break;
            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.share_app);

            appId = getString(R.string.toro_id);
            appKey = getString(R.string.toro_key);
            if (ToroApplication.debugMode) {
                appId = getString(R.string.youjiaxiao_id);
                appKey = getString(R.string.youjiaxiao_key);
            }

            // This URL replaces the field's initial value before any share can run, because the
            // share button is only wired further down.
            shareUrl = "http://sharesite.example/m/app.html";
            shareDescription = getString(R.string.share_app_content);
            shareTitle = getString(R.string.share_app_title);

            findViewById(R.id.ll_back).setOnClickListener(this);
            findViewById(R.id.share).setOnClickListener(this);

            // The client is created last, so any exception above leaves it unset.
            wxApi = WXAPIFactory.createWXAPI(this,appId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
