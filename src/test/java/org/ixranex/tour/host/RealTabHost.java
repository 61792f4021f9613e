package org.ixranex.tour.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host part: lets the real TabHost code run under Robolectric (see robolectric.properties). */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
