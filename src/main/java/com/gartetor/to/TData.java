package com.gartetor.to;

/**
 * A server reply: result 1 is success; msg or errorMsg is the text to show; data is the payload.
 */
public class TData<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private T data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
