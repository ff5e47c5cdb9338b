/*
 * Read-only record with an id, a name and tx, filled from the JSON keys of those names.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;

import java.io.Serializable;

public class LocatorAdmin implements Serializable {
    @ApiField(name = "id")
    private int id;
    @ApiField(name = "name")
    private String name;
    @ApiField(name = "tx")
    private String tx;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTx() {
        return tx;
    }
}
