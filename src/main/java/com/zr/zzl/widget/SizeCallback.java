/*
 * Callback for a layout event and an indexed view-size query.
 */
package com.zr.zzl.widget;

public interface SizeCallback {
    void onGlobalLayout();
    void getViewSize(int idx, int top, int left, int[] dimensions);
}
