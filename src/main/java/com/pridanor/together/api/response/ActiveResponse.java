/*
 * Response for a paged list of activity results plus a has_next flag; validate filters the list
 * after parsing.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.model.ActiveResultBean;

import java.util.ArrayList;
import java.util.List;

public class ActiveResponse extends TogetherResponse {

	 @ApiField(name = "has_next")
	private int hasNext;

	 @ApiParam(name = "data")
	private List<ActiveResultBean> results;


	/**
	 * Rebuilds the list, keeping only beans whose fixFields call finishes. A bean that throws is
	 * dropped instead of failing the whole response, so three items with one bad one leave two.
	 */
	@Override
	public void validate() {
		if (results != null) {
			List<ActiveResultBean> temList = new ArrayList<ActiveResultBean>();
			for (ActiveResultBean bean : results) {
				try {
					bean.fixFields();
				} catch (Exception e) {
					continue;
				}
				temList.add(bean);
			}
			results = temList;
		}
	}

	public int getHasNext() {
		return hasNext;
	}

	
	public List<ActiveResultBean> getResults() {
		return results;
	}

}
