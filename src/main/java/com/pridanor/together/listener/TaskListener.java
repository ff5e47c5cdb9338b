package com.pridanor.together.listener;

/**
 * Follows one clip played by TaskUtils; onPrepared gets its length in whole seconds.
 */
public interface TaskListener {

    void onStart();

    void onPrepared(int seconds);

    void onComplete();

    void onStop();
}
