package com.elnoren.stub;

/**
 * Stand-in for the live stream pusher (camera and encoder, a device): it pushes nothing and only
 * keeps the state its calls leave it in.
 */
public class LivePusher {
    public enum State { IDLE, PUSHING, STOPPED, RELEASED, DESTROYED }

    private State state = State.IDLE;

    public void start() {
        state = State.PUSHING;
    }

    public void stop() {
        state = State.STOPPED;
    }

    public void release() {
        state = State.RELEASED;
    }

    public void destroy() {
        state = State.DESTROYED;
    }

    public State getState() {
        return state;
    }
}
