/*
 * Deletes the local files behind a list of messages, on whatever thread runs it. Photo and HTML
 * messages map to the photo directory, voice messages map to the media directory, and other types
 * are skipped.
 */
package com.pridanor.together.b;

import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.FileUtils;
import com.pridanor.together.dao.Msg;

import java.util.List;

/**
 * 多媒体清理，删除消息对应的本地图片和多媒体文件
 */
public class MediaCleanupTask implements Runnable {

    private List<Msg> messages;

    public MediaCleanupTask(List<Msg> messages) {
        this.messages = messages;
    }

    @Override
    public void run() {
        // A null or empty list does nothing.
        if (messages != null && messages.size() > 0) {
            for (Msg msg : messages) {
                String path = null;
                String fileName = null;

                if (msg.getType() == MsgBean.TYPE_PHOTO || msg.getType() == MsgBean.TYPE_HTML) {
                    fileName = msg.getMsg().substring(msg.getMsg().lastIndexOf("/") + 1);
                    path = ToroApplication.photoDir + fileName;
                } else if (msg.getType() == MsgBean.TYPE_VOICE) {
                    fileName = msg.getMsg().substring(msg.getMsg().lastIndexOf("/") + 1);
                    path = ToroApplication.mediaDir + fileName;
                }

                // path stays null for other message types, so no file is touched for them.
                if (path != null) {
                    FileUtils.deleteFile(path);
                }
            }
        }
    }
}
