package com.gartetor.task;

/**
 * Receives a task's result on the main thread.
 */
public abstract class TaskCallback {

    public abstract void onPostExecute(Object result);

    /** Called by tasks that report a failure apart from their result. */
    public void onFailed() {
    }
}
