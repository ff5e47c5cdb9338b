package com.pridanor.together.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * Root of the region asset, read with Gson.
 */
public class RegionContainer implements Serializable {
    /** The country whose provinces these are, by its names in the country list. */
    private List<String> country;
    private List<Province> province;

    public List<String> getCountry() {
        return country;
    }

    public List<Province> getProvince() {
        return province;
    }
}
