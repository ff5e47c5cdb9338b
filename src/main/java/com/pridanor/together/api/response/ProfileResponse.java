/*
 * Holds profile settings: integer trace and mode values, a list of custom ProfileBean entries and
 * a Guard. validate runs parseRanges on every custom entry and on the guard, skipping the list or
 * guard when null, so the parsed ranges exist only after validate. Unset trace and mode read as 0.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.model.Guard;
import com.pridanor.together.api.model.ProfileBean;

import java.util.List;

public class ProfileResponse extends TogetherResponse {

	@ApiField(name="trace")
	private int trace;
	
	@ApiField(name="mode")
	private int mode;
	
	@ApiParam(name="custom")
	private List<ProfileBean> custom;
	
	@ApiField(name="guard")
	private Guard guard;

	public ProfileResponse() {
		super();
	}

	@Override
	public void validate(){
		if(custom!=null && custom.size() > 0){
			for(ProfileBean bean: custom){
				bean.parseRanges();
			}
		}
		if (guard != null)
			guard.parseRanges();
	}
	
	/**
	 * The setters let callers change mode and trace after parsing; validate never touches either.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTrace(int trace) {
		this.trace = trace;
	}

	public int getMode() {
		return mode;
	}

	public List<ProfileBean> getCustom() {
		return custom;
	}

	public Guard getGuard() {
		return guard;
	}

	public int getTrace() {
		return trace;
	}
}
