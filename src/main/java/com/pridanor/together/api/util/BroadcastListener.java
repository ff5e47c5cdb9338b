/*
 * Callback for each Intent a BroadcastUtil receiver gets, passed on without the Context.
 */
package com.pridanor.together.api.util;

import android.content.Intent;

public interface BroadcastListener {
    void onReceive(Intent intent);
}
