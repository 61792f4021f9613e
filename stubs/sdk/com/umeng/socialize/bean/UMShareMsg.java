// Stand-in for the Umeng share SDK's UMShareMsg: text, media and place of one share.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

public class UMShareMsg {

	public String text;
	public UMLocation location;
	private UMediaObject media;

	public void setMediaData(UMediaObject media) {
		this.media = media;
	}
}
