/*
 * Holds ActiveResultBean results under the name "data" plus an integer has_next, read as 0 when
 * unset. After validate, getActiveResults returns the newly built list rather than the one first
 * stored, or null if no list was ever set.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.model.ActiveResultBean;

import java.util.ArrayList;
import java.util.List;

public class ShareResponse extends TogetherResponse {

	@ApiField(name="has_next")
	private int hasNext;
	
	@ApiParam(name="data")
	private List<ActiveResultBean> activeResults;

	public ShareResponse() {
		super();
	}
	
	/**
	 * Keeps only beans whose fixFields() completes. A bean that throws is silently dropped, and
	 * the filtered list replaces activeResults.
	 */
	@Override
	public void validate() {
		if(activeResults != null){
			List<ActiveResultBean> fuck = new ArrayList<ActiveResultBean>();
			for (ActiveResultBean bean : activeResults) {
				try {
					// Catching Exception also covers a null element: calling fixFields on it
					// throws NullPointerException, so it is skipped and never added.
					bean.fixFields();
				} catch (Exception e) {
					continue;
				}
				fuck.add(bean);
			}
			activeResults = fuck;
		}
	}

	public int getHasNext() {
		return hasNext;
	}

	public List<ActiveResultBean> getActiveResults() {
		return activeResults;
	}
}
