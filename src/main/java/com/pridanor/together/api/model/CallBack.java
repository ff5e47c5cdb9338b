package com.pridanor.together.api.model;

import java.io.Serializable;

/**
 * Sent as Gson JSON in "related".
 */
public class CallBack implements Serializable {
    private String number;

    public CallBack(String number) {
        this.number = number;
    }
}
