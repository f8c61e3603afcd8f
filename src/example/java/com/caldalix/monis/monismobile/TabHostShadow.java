package com.caldalix.monis.monismobile;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Host part, named in robolectric.properties: Robolectric's own TabHost shadow looks the tab widget
 * up in the activity, where it isn't yet while a fragment builds its view. Android gives the tab
 * host's own widget, and so does this.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
    @RealObject
    TabHost realTabHost;

    @Implementation
    @Override
    protected TabWidget getTabWidget() {
        return (TabWidget) realTabHost.findViewById(android.R.id.tabs);
    }
}
