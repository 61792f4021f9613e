// Stand-in for the Umeng share SDK's UMRichMedia: encoded media data to share.
package com.umeng.socialize.media;

public class UMRichMedia implements UMediaObject {

	private byte[] data;
	private MediaType type;

	public UMRichMedia(byte[] data, MediaType type) {
		this.data = data;
		this.type = type;
	}
}
