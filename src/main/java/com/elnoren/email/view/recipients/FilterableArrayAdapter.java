/*
 * Keeps the full object list apart from the list the adapter shows, and refills the shown list
 * through its filter. The adapter starts empty: rows appear only after a filter pass. In each
 * pass, performFiltering runs on a worker thread and tests every non-null original with the
 * subclass's matches. publishResults then swaps in the matches on the UI thread with a single
 * change notification.
 */
package com.elnoren.email.view.recipients;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ArrayAdapter whose filter keeps the objects that {@link #matches} accepts for the typed text.
 */
public abstract class FilterableArrayAdapter<T> extends ArrayAdapter<T> {

    private final List<T> originals;
    private Filter filter;

    public FilterableArrayAdapter(Context context, int resource, T[] objects) {
        // The superclass gets its own empty list. originals is never changed, so every filter pass
        // starts from the full set.
        super(context, resource, new ArrayList<T>());
        originals = Arrays.asList(objects);
    }

    protected abstract boolean matches(T obj, String constraint);

    @Override
    public Filter getFilter() {
        // Created on first use and reused by every later call.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> matched = new ArrayList<>();
                    // A null constraint yields no matches, which leaves the list empty.
                    if (constraint != null) {
                        for (T obj : originals) {
                            // Entries that failed to load are null.
                            if (obj != null && matches(obj, constraint.toString())) {
                                matched.add(obj);
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matched;
                    results.count = matched.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Auto-notify is switched off so clear and addAll don't each fire a change.
                    // The single notifyDataSetChanged call below also switches notify-on-change
                    // back on.
                    setNotifyOnChange(false);
                    clear();
                    addAll((List<T>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
