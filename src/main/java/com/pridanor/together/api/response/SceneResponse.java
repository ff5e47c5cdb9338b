/*
 * Carries two optional Integer values, scene and cycle; being boxed, each stays null when unset
 * and is returned unchanged.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;

public class SceneResponse extends TogetherResponse {

	@ApiField(name="scene")
	private Integer scene;

	@ApiField(name="cycle")
	private Integer cycle;
	
	public SceneResponse() {
		super();
	}

	public Integer getScene() {
		return scene;
	}

	public Integer getCycle() {
		return cycle;
	}	
}
