// Stand-in for the FlycoTabLayout library's OnTabSelectListener, written for this app.
package com.flyco.tablayout.listener;

/** Told when the user taps a tab. */
public interface OnTabSelectListener {
    // A tab that was not current was tapped and is now current.
    void onTabSelect(int position);

    // The tab that was already current was tapped again.
    void onTabReselect(int position);
}
