package com.pridanor.together.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * Root of the region asset, read with Gson.
 */
public class RegionContainer implements Serializable {
    private List<Province> province;

    public List<Province> getProvince() {
        return province;
    }
}
