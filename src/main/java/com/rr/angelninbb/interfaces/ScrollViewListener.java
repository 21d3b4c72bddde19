/*
 * Callback for scroll changes of an ObservableScrollView, receiving its new and previous scroll
 * offsets.
 */
package com.rr.angelninbb.interfaces;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);
}
