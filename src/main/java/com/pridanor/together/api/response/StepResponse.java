/*
 * Holds a step count, a time value t and a list of StepBean entries. validate stamps each entry
 * with a date string formatted as yyyy-MM-dd from that entry's own t. The getters never return
 * null: missing step and t read as 0.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.model.StepBean;
import com.pridanor.together.commons.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class StepResponse extends TogetherResponse {

	@ApiField(name = "t")
	private Long t;

	@ApiField(name = "step")
	private Integer step;

	@ApiParam(name = "data")
	private List<StepBean> stepBeans;

	public StepResponse() {
		super();
	}

	@Override
	public void validate() {
		if (stepBeans == null)
			return;
		for (StepBean step : stepBeans) {
			step.setYear_month_day_hour(TimeUtil.formatWithPattern(
					"yyyy-MM-dd", step.getT()));
		}
	}

	public Integer getStep() {
		return step == null ? 0 : step;
	}

	public Long getT() {
		return t == null ? 0 : t;
	}

	public List<StepBean> getStepBeans() {
		// The empty list is stored, so items a caller adds to it persist on later calls.
		if (stepBeans == null)
			stepBeans = new ArrayList<StepBean>();
		return stepBeans;
	}

}
