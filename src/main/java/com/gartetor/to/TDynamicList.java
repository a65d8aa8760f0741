package com.gartetor.to;

import java.util.List;

/**
 * The "data" object of a list reply: its items under "list".
 */
public class TDynamicList<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
