/*
 * Converts messages between API beans and stored rows, keeping list order and building new objects
 * each time. Personal messages become Msg rows, whose ids, type and time are read through
 * NumberUtils with the fallbacks given there, and whose text textOf picks by type. System messages
 * become SysMsg rows field by field and return as beans through toSysMsgBeanList, which calls
 * fixFields on each one. toNewMsgBeanList turns stored Msg rows into conversation list entries.
 */
package com.pridanor.together.dao.helper;

import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.model.NewMsgBean;
import com.pridanor.together.api.util.NumberUtils;
import com.pridanor.together.dao.Msg;
import com.pridanor.together.dao.SysMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts messages between the API beans and the stored rows.
 */
public class MsgHelper {

    /**
     * A personal message keeps its text in msg; for a photo, voice or html message that is the
     * file or page address.
     */
    public List<Msg> toMsgList(List<MsgBean> beans) {
        List<Msg> rows = new ArrayList<Msg>();
        for (MsgBean bean : beans) {
            Msg row = new Msg();
            row.setId(bean.getId());
            // Device and friend ids fall back to 0 and the type to TYPE_TEXT, the same fallback
            // textOf uses, so the stored type and the chosen text agree.
            row.setDeviceId(NumberUtils.intOrDefault(bean.getDeviceId(), 0));
            row.setFriendId(NumberUtils.intOrDefault(bean.getFriendId(), 0));
            row.setType(NumberUtils.intOrDefault(bean.getType(), MsgBean.TYPE_TEXT));
            row.setMsg(textOf(bean));
            row.setTime(NumberUtils.longOrDefault(bean.getTime(), 0));
            row.setIsRead(bean.getIsRead());
            row.setSec(bean.getVoiceTime());
            rows.add(row);
        }
        return rows;
    }

    /**
     * Picks the payload field by type: photo, voiceFile or html for those three types, msg for any
     * other. When the picked field is null, content is used instead, which may be null too. For
     * example, a voice bean with no voiceFile but with content set stores content.
     */
    private String textOf(MsgBean bean) {
        String text;
        switch (NumberUtils.intOrDefault(bean.getType(), MsgBean.TYPE_TEXT)) {
            case MsgBean.TYPE_PHOTO:
                text = bean.getPhoto();
                break;
            case MsgBean.TYPE_VOICE:
                text = bean.getVoiceFile();
                break;
            case MsgBean.TYPE_HTML:
                text = bean.getHtml();
                break;
            default:
                text = bean.getMsg();
        }
        return text != null ? text : bean.getContent();
    }

    /**
     * The newest message of each conversation as a list row; the conversation is the row's
     * device_id.
     */
    public List<NewMsgBean> toNewMsgBeanList(List<Msg> rows) {
        List<NewMsgBean> beans = new ArrayList<NewMsgBean>();
        for (Msg row : rows) {
            NewMsgBean bean = new NewMsgBean();
            // The entry's id is taken from deviceId, not from the message id, so the message's own
            // id does not reach the list entry.
            bean.setId(row.getDeviceId());
            bean.setTime(row.getTime());
            bean.setType(row.getType());
            bean.setMsg(row.getMsg());
            beans.add(bean);
        }
        return beans;
    }

    /**
     * Copies the bean fields one to one, except the location, taken in its string form, and the
     * time, which falls back to 0 when missing.
     */
    public List<SysMsg> toSysMsgList(List<MsgBean> beans) {
        List<SysMsg> rows = new ArrayList<SysMsg>();
        for (MsgBean bean : beans) {
            SysMsg row = new SysMsg();
            row.setId(bean.getId());
            row.setObjectId(bean.getObjectId());
            row.setDeviceId(bean.getDeviceId());
            row.setFriendId(bean.getFriendId());
            row.setCateId(bean.getCateId());
            row.setType(bean.getType());
            row.setAction(bean.getAction());
            row.setOperator(bean.getOperator());
            row.setTarget(bean.getTarget());
            row.setFriend(bean.getFriend());
            row.setMsg(bean.getMsg());
            row.setHtml(bean.getHtml());
            // The location's string form is stored; toSysMsgBeanList puts it back through
            // setoLonlatString, and fixFields then works from it.
            row.setLonlat(bean.getoLonlatString());
            row.setContent(bean.getContent());
            row.setResult(bean.getResult());
            row.setFence(bean.getFence());
            row.setBattery(bean.getBattery());
            row.setWifi(bean.getWifi());
            row.setTime(NumberUtils.longOrDefault(bean.getTime(), 0));
            rows.add(row);
        }
        return rows;
    }

    /**
     * The stored system messages as beans, with the parsed fields rebuilt by fixFields.
     */
    public List<MsgBean> toSysMsgBeanList(List<SysMsg> rows) {
        // Each bean gets back every field toSysMsgList stored, including the location string and
        // the time.
        List<MsgBean> beans = new ArrayList<MsgBean>();
        for (SysMsg row : rows) {
            MsgBean bean = new MsgBean();
            bean.setId(row.getId());
            bean.setObjectId(row.getObjectId());
            bean.setDeviceId(row.getDeviceId());
            bean.setFriendId(row.getFriendId());
            bean.setCateId(row.getCateId());
            bean.setType(row.getType());
            bean.setAction(row.getAction());
            bean.setOperator(row.getOperator());
            bean.setTarget(row.getTarget());
            bean.setFriend(row.getFriend());
            bean.setMsg(row.getMsg());
            bean.setHtml(row.getHtml());
            bean.setoLonlatString(row.getLonlat());
            bean.setContent(row.getContent());
            bean.setResult(row.getResult());
            bean.setFence(row.getFence());
            bean.setBattery(row.getBattery());
            bean.setWifi(row.getWifi());
            bean.setTime(row.getTime());
            // Runs last, after every stored field is set back, so the fields it rebuilds are based
            // on the complete row.
            bean.fixFields();
            beans.add(bean);
        }
        return beans;
    }
}
