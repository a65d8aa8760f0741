package com.elnoren.email.utils;

/**
 * Holds the last delivery outcome of one send.
 */
public class DeliveryTracker {

    private DeliveredState state;

    void setState(DeliveredState state) {
        this.state = state;
    }
}
