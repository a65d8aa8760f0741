package com.gartetor.to;

/**
 * The list reply that DataDynamicListLoader parses.
 */
public class TDataDynamicList<T> extends TDataList<T> {
}
