/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by Maven Central): written from this
 * library's callers, only the members they use.
 */
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

/**
 * Gives each item its view type and each view type its layout.
 */
public abstract class MultiTypeDelegate<T> {

    private final SparseIntArray layouts = new SparseIntArray();

    protected abstract int getItemType(T t);

    public int getDefItemViewType(T t) {
        return getItemType(t);
    }

    public MultiTypeDelegate<T> registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }

    public int getLayoutId(int viewType) {
        // An unregistered view type gives 0 here, not the library's TYPE_NOT_FOUND.
        return layouts.get(viewType);
    }
}
