/*
 * Wraps a BroadcastListener in a BroadcastReceiver and adds helpers that build an IntentFilter for
 * one or more actions and broadcast an action with optional extras. The caller must register the
 * receiver with such a filter itself.
 */
package com.pridanor.together.api.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * A receiver that hands every broadcast it gets to its listener.
 */
public class BroadcastUtil extends BroadcastReceiver {

    private BroadcastListener listener;

    public BroadcastUtil(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener the receiver drops every broadcast silently.
        if (listener != null) {
            listener.onReceive(intent);
        }
    }

    public IntentFilter buildFilter(String action) {
        return buildFilter(new String[]{action});
    }

    /**
     * A null array throws NullPointerException.
     */
    public IntentFilter buildFilter(String[] actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    /**
     * extras may be null.
     */
    public void sendAction(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Goes to every receiver registered for the action, including this one if its filter
        // matches.
        context.sendBroadcast(intent);
    }
}
