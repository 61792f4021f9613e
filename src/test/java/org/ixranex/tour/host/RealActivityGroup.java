package org.ixranex.tour.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host part: lets the real ActivityGroup (and its LocalActivityManager) run under Robolectric. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
