/*
 * Holds WifiCheckinItem entries under the name "dt" and MsgBean entries under "msgs". validate
 * runs parseRanges on each check-in item; the messages are left as stored. Either getter returns
 * null when its list was never set.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.model.WifiCheckinItem;

import java.util.List;

public class WiFiCheckinsResponse extends TogetherResponse {


	@ApiParam(name = "dt")
	private List<WifiCheckinItem> checkins;
	
	@ApiParam(name = "msgs")
	private List<MsgBean> msgs;
	
	public WiFiCheckinsResponse(){
		super();
	}
	
	@Override
	public void validate() {
		if(checkins != null && checkins.size() > 0){
			for (WifiCheckinItem item : checkins) {
				item.parseRanges();
			}
		}
	}

	public List<WifiCheckinItem> getCheckins() {
		return checkins;
	}

	public List<MsgBean> getMsgs() {
		return msgs;
	}
}
