// Stand-in for the Umeng share SDK's SocializeException: a failed sign-in or share.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
