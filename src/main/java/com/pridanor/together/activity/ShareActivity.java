/*
 * Hosts a share screen whose layout and popup live in a ShareLayoutHolder, and sends an image or
 * text message through the WeChat SDK. onCreate builds the holder, wires the back and mark
 * buttons, then creates the SDK client that shareToWeChat later uses. onResume refreshes the
 * holder each time the screen returns. A static field exposes the live instance to other code and
 * is cleared on destroy.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pridanor.together.application.ToroApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.platformtools.Util;

public class ShareActivity extends BaseActivity {

	/**
	 * Points at the most recently created instance. onDestroy clears it only if it still refers to
	 * itself, so destroying an older instance does not wipe a newer one.
	 */
	public static ShareActivity instance = null;

	public ShareLayoutHolder contentView = null;
	
	private IWXAPI wxApi;

    /**
     * Builds a request tag from the type prefix followed by the current epoch millisecond count,
     * for example "share" then the digits. A null type yields the bare count.
     */
    private String createTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }
    

    /**
     * Reads the app ID from resources, switching to the debug ID when ToroApplication.debugMode is
     * set. Any failure is only printed, which leaves wxApi unset.
     */
    public void initWxApi(){
        try{
            String WX_APP_ID = getString(R.string.toro_id);
            String WX_APP_KEY = getString(R.string.toro_key);
            if (ToroApplication.debugMode) {
                WX_APP_ID = getString(R.string.youjiaxiao_id);
                WX_APP_KEY = getString(R.string.youjiaxiao_key);
            }
            wxApi = WXAPIFactory.createWXAPI(this,WX_APP_ID);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A non-null bitmap is sent as an image with a 150x150 thumbnail; otherwise description is
     * sent as text and also as the message description. The passed bitmap is recycled after
     * scaling, so callers must not draw it afterwards. A shareType of 0 targets a chat session and
     * any other value targets the timeline.
     */
    public void shareToWeChat(int shareType,String description,Bitmap bitmap) {
        WXMediaMessage msg = new WXMediaMessage();
        if(bitmap != null) {
            WXImageObject webpage = new WXImageObject(bitmap);
            msg.mediaObject = webpage;
            final int size = 150;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, size, size, true);
            bitmap.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        }else{
            WXTextObject textObject = new WXTextObject();
            textObject.text = description;
            msg.mediaObject = textObject;
            msg.description = description;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = createTransaction("share");
        req.scene = shareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    @Override
    public void onClick(final View v) {
        // The base class sees every click before the screen-specific cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.markIcon:
                // The mark icon opens MarkPhotoActivity on top of this screen, so this screen is
                // not finished.
                Intent intent = new Intent(this,MarkPhotoActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            instance = this;
            contentView = new ShareLayoutHolder(this, R.layout.active_layout);
            setContentView(contentView.getRootView());

            // Both buttons route to onClick above, which tells them apart by view ID.
            findViewById(R.id.ll_back).setOnClickListener(this);
            findViewById(R.id.markIcon).setOnClickListener(this);

            initWxApi();

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Back first closes a visible popup and consumes the key. Otherwise default handling runs, and
     * it also runs if reading the popup throws.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (contentView.popupView != null && contentView.popupView.getVisibility() == View.VISIBLE) {
                    contentView.popupView.setVisibility(View.GONE);
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the holder's views every time the screen comes to the front, not only after
        // onCreate.
        contentView.refresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
