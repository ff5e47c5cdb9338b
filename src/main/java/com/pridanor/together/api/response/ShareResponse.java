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
	private List<ActiveResultBean> data3;

	public ShareResponse() {
		super();
	}
	
	/**
	 * Keeps only beans whose fixFields() completes. A bean that throws is silently dropped, and
	 * the filtered list replaces data3.
	 */
	@Override
	public void validate() {
		if(data3 != null){
			List<ActiveResultBean> fuck = new ArrayList<ActiveResultBean>();
			for (ActiveResultBean bean : data3) {
				try {
					bean.fixFields();
				} catch (Exception e) {
					continue;
				}
				fuck.add(bean);
			}
			data3 = fuck;
		}
	}

	/**
	 * Taken straight from "has_next", which stays 0 when absent.
	 */
	public int getHasNext() {
		return hasNext;
	}

	public List<ActiveResultBean> getData3() {
		return data3;
	}
}
