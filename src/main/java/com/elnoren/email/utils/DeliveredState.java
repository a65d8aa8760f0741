package com.elnoren.email.utils;

/**
 * Outcome of a send as reported by the transport.
 */
enum DeliveredState {
    MESSAGE_DELIVERED, MESSAGE_NOT_DELIVERED, MESSAGE_PARTIALLY_DELIVERED
}
