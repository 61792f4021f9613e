// Stand-in for the iFlytek speech SDK's SpeechUser: the speech service account. The stand-in
// recognizer needs no service, so logging in does nothing.
package com.iflytek.speech;

import android.content.Context;

public class SpeechUser {

	private static SpeechUser user = new SpeechUser();

	public static SpeechUser getUser() {
		return user;
	}

	public void login(Context context, String userName, String password, String params, Object listener) {
	}
}
