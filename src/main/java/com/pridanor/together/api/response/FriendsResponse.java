/*
 * Reads a reply whose data map holds the own device under "self" and a friend list under "data".
 * validate turns both into Device objects through ResponseParser.parseDevices. The getters return
 * null before validate runs, or when a key is missing or holds another type.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ResponseParser;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The logged-in device from "self" and its friends from the "data" device list.
 */
public class FriendsResponse extends TogetherResponse {

	private Device self;

	private List<Device> friends;

	@Override
	public void validate() throws ApiException {
		// With no data map, self and friends both stay null.
		if (getData() == null) {
			return;
		}
		Object s = getData().get("self");
		if (s instanceof Map) {
			// The single self map is wrapped in a one-element list so that the same list parser
			// can be reused. An empty result leaves self null.
			List<Device> list = ResponseParser.parseDevices(Collections.singletonList(s));
			self = list.isEmpty() ? null : list.get(0);
		}
		Object data = getData().get("data");
		// A "data" value that is not a list, for example a lone map, is ignored, and friends stays
		// null.
		if (data instanceof List) {
			friends = ResponseParser.parseDevices((List) data);
		}
	}

	public Device getSelf() {
		return self;
	}

	public List<Device> getFriends() {
		return friends;
	}

	/**
	 * Returns the same list as getFriends.
	 */
	public List<Device> getDevices() {
		return friends;
	}
}
