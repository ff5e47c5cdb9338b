/*
 * Pulls new messages from the server into the local database, then tells open screens to reload.
 * run syncs system messages first when includeSystem is set, then personal messages for each
 * conversation in newMsgs. It finally sends an empty message 0 to the caller's handler. Each step
 * reads the newest stored time, requests messages with it, and stores the result with
 * insertOrReplaceInTx. Each step catches its own exceptions, so a failure in one does not stop the
 * other.
 */
package com.pridanor.together.b;

import android.content.Context;
import android.os.Handler;

import com.pridanor.together.activity.MsgActivity;
import com.pridanor.together.activity.SystemActivity;
import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.model.NewMsgBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.MessagesGetResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.dao.Msg;
import com.pridanor.together.dao.SysMsg;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.MsgHelper;

import java.util.List;

public class MessageSyncTask implements Runnable {

    private List<NewMsgBean> newMsgs;
    private Context context;
    private Handler handler;
    private boolean includeSystem;

    public MessageSyncTask(boolean includeSystem, List<NewMsgBean> newMsgs, Context context, Handler handler) {
        this.includeSystem = includeSystem;
        this.newMsgs = newMsgs;
        this.context = context;
        this.handler = handler;
    }

    /**
     * 同步个人消息
     */
    private void syncPersonalMessages(MsgHelper hepler, int vn) {
        // One try wraps the whole loop, so an exception for one conversation skips all those after
        // it.
        try {
            if (newMsgs != null) {
                for (NewMsgBean newMsg : newMsgs) {
                    // Newest stored time among messages sent by or to this partner. The server is
                    // asked only when the notice is newer: a stored time of 1000 with a notice of
                    // 1200 triggers a fetch, while equal times do not.
                    long lastTime = DBHelper.getInstance(context).queryByOneResult("SELECT max(time) FROM tb_msg WHERE device_id = ? or friend_id = ?", newMsg.getId(), newMsg.getId());

                    if (lastTime < newMsg.getTime()) {

                        MessagesGetResponse messagesGetResponse = RequestFactory.messagesGet(ToroApplication.userContext.getSelf(), newMsg.getId(), 0, lastTime);

                        if (messagesGetResponse.isSuccess()) { //获取消息成功
                            for (MsgBean msgBean : messagesGetResponse.getMessages()) {
                                // Fetched messages are marked unread (0) before hepler converts
                                // them into database rows.
                                msgBean.setIsRead(0);
                            }
                            DBHelper.getInstance(context).insertOrReplaceInTx(hepler.toMsgList(messagesGetResponse.getMessages()), Msg.class);

                            // Only the chat screen currently showing this partner is told to
                            // reload. The one-second sleep blocks this worker thread before 0x03
                            // is sent.
                            if (MsgActivity.instance != null && MsgActivity.instance.currentDevice != null && MsgActivity.instance.currentDevice.getDeviceId() == newMsg.getId()) {
                                Thread.sleep(1000);
                                MsgActivity.instance.handler.sendEmptyMessage(0x03);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步系统消息
     */
    private void syncSystemMessages(MsgHelper hepler, int vn) {
        try {
            if (includeSystem) {
                // System messages have their own table, so the newest time comes from there.
                long lastTime = DBHelper.getInstance(context).queryByOneResult("SELECT max(time) FROM tb_sys_msg");
                // Requests with partner id 0, and the answer is stored in the system-message table
                // instead of the personal one.
                MessagesGetResponse messagesGetResponse = RequestFactory.messagesGet(ToroApplication.userContext.getSelf(), 0, 0, lastTime);
                if (messagesGetResponse.isSuccess()) {
                    DBHelper.getInstance(context).insertOrReplaceInTx(hepler.toSysMsgList(messagesGetResponse.getMessages()), SysMsg.class);

                    // Signals the system screen with 0x03 after a one-second pause, but only if
                    // that screen currently exists.
                    if (SystemActivity.instance != null) {
                        Thread.sleep(1000);
                        SystemActivity.instance.handler.sendEmptyMessage(0x03);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

        MsgHelper hepler = new MsgHelper();

        int vn = CommonUtils.getVersionCode(context);

        // System messages come first, then personal ones, then the handler notice, so the caller
        // refreshes only after both database writes.
        syncSystemMessages(hepler, vn);
        syncPersonalMessages(hepler, vn);

        // Tells the screen that started the sync (the message centre) to refresh its list.
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }
}
