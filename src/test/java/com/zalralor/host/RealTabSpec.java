package com.zalralor.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host part: lets the platform's own TabHost.TabSpec run. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
