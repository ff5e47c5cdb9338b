package com.pridanor.together.listener;

/**
 * Marks a screen that registers with EventHub while it is shown.
 */
public interface ChangeListener {
}
