package com.gartetor.task;

/**
 * A callback that ignores the result; subclasses override what they need.
 */
public class TaskCallbackAdapter extends TaskCallback {

    @Override
    public void onPostExecute(Object result) {
    }
}
