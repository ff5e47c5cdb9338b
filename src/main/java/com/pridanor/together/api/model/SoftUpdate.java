/*
 * Software update details: a download location, release notes and a force flag. They are read from
 * snake_case JSON keys, and the class has only getters.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;

import java.io.Serializable;

public class SoftUpdate implements Serializable {
    @ApiField(name = "app_url")
    private String appUrl;
    @ApiField(name = "release_log")
    private String releaseLog;
    @ApiField(name = "force_update")
    private int forceUpdate;

    public String getAppUrl() {
        return appUrl;
    }

    public String getReleaseLog() {
        return releaseLog;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }
}
