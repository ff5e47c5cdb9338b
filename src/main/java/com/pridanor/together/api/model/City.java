package com.pridanor.together.api.model;

import java.io.Serializable;

/**
 * Region asset entry, read with Gson.
 */
public class City implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
