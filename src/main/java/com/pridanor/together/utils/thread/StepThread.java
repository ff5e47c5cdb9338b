package com.pridanor.together.utils.thread;

/**
 * Calls onStep for each index from the current position up to count - 1, then onComplete.
 * setSuspend(true) ends the run after the current step; a later start is a new thread placed
 * with setPosition. Clearing running ends it without onComplete.
 */
public abstract class StepThread extends Thread {

    public volatile boolean running = true;

    private volatile boolean suspend = false;

    private volatile int position = 0;

    private final int count;

    public StepThread(int count) {
        this.count = count;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSuspend(boolean suspend) {
        this.suspend = suspend;
    }

    @Override
    public void run() {
        while (running && !suspend && position < count) {
            onStep(position++);
        }
        if (running && !suspend) {
            onComplete();
        }
    }

    protected abstract void onStep(int index);

    protected abstract void onComplete();
}
