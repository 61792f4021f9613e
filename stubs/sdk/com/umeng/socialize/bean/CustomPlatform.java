// Stand-in for the Umeng share SDK's CustomPlatform: a platform the app adds itself (WeChat).
package com.umeng.socialize.bean;

public class CustomPlatform {
}
