/*
 * Subclass of the map library's SmoothMoveMarker, built by passing null to its constructor.
 */
package com.pridanor.together.view;

import com.amap.api.maps.utils.overlay.SmoothMoveMarker;

public class MyBDSmoothMoveMarker extends SmoothMoveMarker {

	protected MyBDSmoothMoveMarker() {
		super(null);
	}

}
