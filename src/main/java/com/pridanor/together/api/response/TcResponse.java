package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.model.TcBean;

import java.util.ArrayList;

public class TcResponse extends TogetherResponse {

	@ApiField(name = "no")
	private Long no;
	
	@ApiField(name = "balance")
	private Double balance;

	@ApiParam(name = "data")
	private ArrayList<TcBean> records;

	public TcResponse() {
		super();
	}

	/**
	 * When records is absent, each call returns a new empty list that is not stored. Items added to
	 * it are lost.
	 */
	public ArrayList<TcBean> getRecords() {
		return records != null ? records : new ArrayList<TcBean>();
	}

	/**
	 * Returns 0 for a missing balance or number.
	 */
	public double getBalance() {
		return balance == null ? 0 : balance;
	}

	public Long getNo() {
		return no == null ? 0L : no;
	}
}
