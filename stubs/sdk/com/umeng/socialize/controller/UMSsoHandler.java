// Stand-in for the Umeng share SDK's UMSsoHandler: takes the result of a platform's own sign-in
// screen; the stand-in sign-in never opens one, so there is nothing to take.
package com.umeng.socialize.controller;

import android.content.Intent;

public class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
