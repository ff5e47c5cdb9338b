/*
 * Read-only record of t, addr, m and site, filled from the JSON keys of those names. The class has
 * no setters.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;

import java.io.Serializable;

public class TcBean implements Serializable {
    @ApiField(name = "t")
    private long t;
    @ApiField(name = "addr")
    private String addr;
    @ApiField(name = "m")
    private String m;
    @ApiField(name = "site")
    private String site;

    public long getT() {
        return t;
    }

    public String getAddr() {
        return addr;
    }

    public String getM() {
        return m;
    }

    public String getSite() {
        return site;
    }
}
