// Stand-in for the Umeng share SDK's UMediaObject: media attached to a share.
package com.umeng.socialize.media;

public interface UMediaObject {

	public enum MediaType {
		IMAGE
	}
}
