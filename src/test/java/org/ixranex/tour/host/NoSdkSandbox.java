/*
 * Robolectric shadow, matched by class name because the shadowed class is not in the public SDK,
 * that replaces one static check with a fixed answer.
 */
package org.ixranex.tour.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host part: no intent is an SDK sandbox activity, so LocalActivityManager can start the tabs. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandbox {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Ignores both arguments: every intent counts as an ordinary activity start.
		return false;
	}
}
