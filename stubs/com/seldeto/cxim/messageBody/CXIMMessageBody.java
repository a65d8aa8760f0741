package com.seldeto.cxim.messageBody;

/**
 * Stand-in for the chat SDK's message body (in-memory replacement of the SDK, see CXIMClient).
 */
public abstract class CXIMMessageBody {
}
