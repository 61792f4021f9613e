/*
 * Holder for a version-check reply: a response code, the offered file version and its download
 * URL, all kept as unparsed strings.
 */
package org.ixranex.tour.model;

public class AppVersionCheckResp {

	private String respCode;
	private String fileVersion;
	private String downloadUrl;

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getFileVersion() {
		return fileVersion;
	}

	public void setFileVersion(String fileVersion) {
		this.fileVersion = fileVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
