package com.zalralor.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host part: lets the platform's own TabHost run, so a tab's activity starts. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
