package com.seldeto.cxim;

/**
 * Stand-in for the chat SDK's constants (in-memory replacement of the SDK, see CXIMClient).
 */
public class CXIMDefines {
    public enum CXMessagetype {
        MT_Chat
    }
}
