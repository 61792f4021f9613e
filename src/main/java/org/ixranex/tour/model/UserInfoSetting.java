/*
 * Holds one user's account settings for the IMS and XDM connections, plus class constants for
 * default server values. getDefaultUserInfoSetting fills only the connection fields from those
 * constants. It leaves id at 0 and username, display name, private id and every password null.
 */
package org.ixranex.tour.model;

public class UserInfoSetting {
	
	public static final String DEFAULT_domain = "ims.example";

	public static final String DEFAULT_proxyRoute = "203.0.113.125";

	public static final String DEFAULT_proxyPort = "5060";

	public static final String DEFAULT_xdmServer = "203.0.113.124";

	/**
	 * Unlike the proxy port, this is an int. getDefaultUserInfoSetting joins it to the server
	 * value with a colon, so xdmServer ends up holding server and port as one string.
	 */
	public static final int DEFAULT_xdmPort = 6332;

	private int id;
	private String username;
	private String displayName;
	//IMS私有标识
	private String imsPrivateId;
	//IMS密码
	private String imsPassword;
	//IMS服务器地址
	private String homeDomain;
	//IMS代理路由地址
	private String imsProxy;
	//IMS端口
	private String imsPort;
	//XDM服务器
	private String xdmServer;
	//XDM用户名
	private String xdmUsername;
	//XDM密码
	private String xdmPassword;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getImsPrivateId() {
		return imsPrivateId;
	}

	public void setImsPrivateId(String imsPrivateId) {
		this.imsPrivateId = imsPrivateId;
	}

	public String getImsPassword() {
		return imsPassword;
	}

	public void setImsPassword(String password) {
		this.imsPassword = password;
	}

	public String getHomeDomain() {
		return homeDomain;
	}

	public void setHomeDomain(String homeDomain) {
		this.homeDomain = homeDomain;
	}

	public String getImsProxy() {
		return imsProxy;
	}

	public void setImsProxy(String proxy) {
		this.imsProxy = proxy;
	}

	public String getImsPort() {
		return imsPort;
	}

	public void setImsPort(String port) {
		this.imsPort = port;
	}

	public String getXdmServer() {
		return xdmServer;
	}

	public void setXdmServer(String xdmServer) {
		this.xdmServer = xdmServer;
	}

	public String getXdmUsername() {
		return xdmUsername;
	}

	public void setXdmUsername(String xdmUsername) {
		this.xdmUsername = xdmUsername;
	}

	public String getXdmPassword() {
		return xdmPassword;
	}

	public void setXdmPassword(String xdmPassword) {
		this.xdmPassword = xdmPassword;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Returns a new object on each call, so a caller can change it without affecting any other
	 * caller.
	 */
	public static UserInfoSetting getDefaultUserInfoSetting() {
		UserInfoSetting setting = new UserInfoSetting();
		setting.setImsProxy(DEFAULT_proxyRoute);
		setting.setImsPort(DEFAULT_proxyPort);
		setting.setXdmServer(DEFAULT_xdmServer + ":" + DEFAULT_xdmPort);
		setting.setHomeDomain(DEFAULT_domain);
		return setting;
	}
}
