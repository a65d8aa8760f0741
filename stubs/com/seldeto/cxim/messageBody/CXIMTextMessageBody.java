package com.seldeto.cxim.messageBody;

/**
 * Stand-in for the chat SDK's text body (in-memory replacement of the SDK, see CXIMClient).
 */
public class CXIMTextMessageBody extends CXIMMessageBody {
    private String textContent;

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }
}
