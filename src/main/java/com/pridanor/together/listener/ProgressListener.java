/*
 * Callback for reporting numeric progress of an item identified by id.
 */
package com.pridanor.together.listener;

public interface ProgressListener {
    void onProgress(int progress, long id);
}
