package org.ixranex.tour.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host part: lets the real TabHost.TabSpec code run under Robolectric. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
