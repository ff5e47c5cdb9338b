/*
 * Callback for status text and codes, optionally tagged with a request type.
 */
package com.pridanor.together.listener;

public interface StatusListener {

    void onStatus(String info, int code);


    void onStatusDetail(String info, int code, int reqType);
}
