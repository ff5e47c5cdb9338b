/*
 * One province entry in the region asset. It has a public name and a list of City entries, and
 * either is null when its key is missing.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * Region asset entry, read with Gson.
 */
public class Province implements Serializable {
    /**
     * Public as well as exposed by getName, so it can be read or changed directly.
     */
    public String name;
    private List<City> sub;

    public String getName() {
        return name;
    }

    public List<City> getSub() {
        return sub;
    }
}
