/*
 * Holds an optional sys MsgBean and a list of NewMsgBean entries under the name "data". Both
 * getters return the fields as stored, so either is null when it was never set.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.model.NewMsgBean;

import java.util.List;

public class NewMsgGet15Response extends TogetherResponse {

	@ApiField(name="sys")
	private MsgBean sys;
	
	@ApiParam(name="data")
	private List<NewMsgBean> newMsgs;

	public NewMsgGet15Response() {
		super();
	}
	
	/**
	 * Only sys is fixed up. The newMsgs entries are returned exactly as parsed.
	 */
	@Override
	public void validate() {
		// The null check skips the fixup when the response carries no sys entry.
		if(sys != null)
			sys.fixFields();
	}
	
	public MsgBean getSys() {
		return sys;
	}

	public List<NewMsgBean> getNewMsgs() {
		return newMsgs;
	}

}
