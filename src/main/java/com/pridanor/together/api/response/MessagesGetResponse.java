package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.model.MsgBean;

import java.util.Iterator;
import java.util.List;

/**
 * Messages come from "data"; validate() drops unusable entries in place, so getMessages() returns
 * only entries that passed both checks.
 */
public class MessagesGetResponse extends TogetherResponse {

	@ApiParam(name = "data")
	private List<MsgBean> messages;

	@Override
	public void validate() {
		if (messages != null)
			for (Iterator<MsgBean> iterator = messages.iterator(); iterator
					.hasNext();) {
				MsgBean msg = iterator.next();
				// Entries missing type, id, friend id or device id are removed. The iterator's
				// remove() is needed here, because a for-each loop would throw
				// ConcurrentModificationException.
				if (msg == null || msg.getType() == null || msg.getId() == null
						|| msg.getFriendId() == null
						|| msg.getDeviceId() == null) {
					iterator.remove();
					continue;
				} else if (msg.getObjectId() != null
						&& msg.getObjectId().intValue() > 11) {
					iterator.remove();
					continue;
				}
				// fixFields() runs only on kept entries.
				msg.fixFields();
			}
	}

	public List<MsgBean> getMessages() {
		return messages;
	}
}
