package com.elnoren.mobile.group.bean;

import java.util.List;

/**
 * The follow-state response: result 1 on success, with one item per id asked for.
 */
public class AttactionBase {
    private int result;
    private String errorMsg;
    private List<AttactionItem> data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<AttactionItem> getData() {
        return data;
    }

    public void setData(List<AttactionItem> data) {
        this.data = data;
    }
}
