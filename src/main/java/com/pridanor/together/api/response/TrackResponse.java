/*
 * Turns the "dt" string list into GpsBean objects during validate: each string is split on
 * asterisks, and the pieces are assigned by position to deviceId, locWay, gps, times and accuracy
 * through DelimitedParser, then fixField runs on the bean. gpsBeans stays null until validate sees
 * a non-empty dt; move reads 0 when unset.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.internal.json.DelimitedParser;
import com.pridanor.together.api.model.GpsBean;

import java.util.ArrayList;
import java.util.List;

public class TrackResponse extends TogetherResponse {

	@ApiParam(name = "dt")
	private List<String> dt;

	private List<GpsBean> gpsBeans;

	@ApiField(name = "move")
	private int move;

	public TrackResponse() {
		super();
	}

	@Override
	public void validate(){
		if (dt != null && dt.size() > 0) {
			GpsBean gpsBean = null;
			gpsBeans = new ArrayList<GpsBean>();
			String[] array;
			for (String dt1 : dt) {
				// device_id
				// loc_why
				// gps
				// times
				// accuracy
				array = dt1.split("\\*");
				gpsBean = DelimitedParser.parse(new String[]{"deviceId","locWay","gps","times","accuracy"}, array, GpsBean.class);
				gpsBean.fixField();
				gpsBeans.add(gpsBean);
			}
		}
	}

	public List<GpsBean> getGpsBeans() {
		return gpsBeans;
	}

	public int getMove() {
		return move;
	}

}
