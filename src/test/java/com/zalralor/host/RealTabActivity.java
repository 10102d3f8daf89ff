package com.zalralor.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Host part: lets the platform's own TabActivity run. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
