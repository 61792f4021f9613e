// Stand-in for the Umeng share SDK's SinaSsoHandler: sign-in through the Sina Weibo app.
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {
}
