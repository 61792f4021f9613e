package org.ixranex.tour.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host part: lets the real TabActivity code run under Robolectric. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
