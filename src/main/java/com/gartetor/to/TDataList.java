package com.gartetor.to;

/**
 * A reply whose data holds a list: {"result":1,"data":{"list":[...]}}.
 */
public class TDataList<T> extends TData<TDynamicList<T>> {

    // Declared again so that callers using the raw type still get a TDynamicList.
    @Override
    public TDynamicList<T> getData() {
        return super.getData();
    }
}
