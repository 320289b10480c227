/*
 * Declares two setters that each take a View to use as the empty view.
 */
package com.zr.zzl.widget.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    void setEmptyViewInternal(View emptyView);
    void setEmptyView(View emptyView);
}
