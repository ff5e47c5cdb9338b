/*
 * A process-wide list of registered ChangeListeners. register adds a listener only once, ignoring
 * an equal one already present, and unregister removes it. Both lock on the hub, so calls from
 * different threads do not interleave.
 */
package com.pridanor.together.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ChangeListeners of the screens that are currently shown.
 */
public class EventHub {

    private static final EventHub instance = new EventHub();

    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    public static EventHub getInstance() {
        return instance;
    }

    public synchronized void register(ChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(ChangeListener listener) {
        listeners.remove(listener);
    }
}
