// Stand-in for the Umeng share SDK's SocializeConfig: the settings of a share service.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.UMSsoHandler;

public class SocializeConfig {

	private UMSsoHandler sinaSsoHandler;

	public void setSinaSsoHandler(UMSsoHandler handler) {
		sinaSsoHandler = handler;
	}

	public UMSsoHandler getSinaSsoHandler() {
		return sinaSsoHandler;
	}

	// The stand-in share dialog offers no mail, so there is nothing to switch off.
	public void setShareMail(boolean shareMail) {
	}
}
