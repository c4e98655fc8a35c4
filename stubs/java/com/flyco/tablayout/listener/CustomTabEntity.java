// Stand-in for the FlycoTabLayout library's CustomTabEntity, written for this app.
package com.flyco.tablayout.listener;

/** One tab of a CommonTabLayout: its title and two icons. */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
