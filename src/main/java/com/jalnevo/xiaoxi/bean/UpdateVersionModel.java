/*
 * Serializable holder for update details: six String fields, such as download_url and update_log,
 * plus one int, update_install, each with a plain getter and setter.
 */
package com.jalnevo.xiaoxi.bean;

import java.io.Serializable;

public class UpdateVersionModel implements Serializable {

	/**
	 * With an explicit serialVersionUID, serialized copies stay readable after compatible changes
	 * such as added fields, while changing the number breaks reading earlier streams.
	 */
	private static final long serialVersionUID = 8671097147949384121L;
	private String download_url;
	private String version_id;
	private String update_log;
	private String client_version;
	private String app_name;
	/**
	 * This is the only non-String field, so it defaults to 0 rather than null when never set.
	 */
	private int update_install;
	private String pack_size;
	
	public String getPack_size() {
		return pack_size;
	}
	public void setPack_size(String pack_size) {
		this.pack_size = pack_size;
	}
	public int getUpdate_install() {
		return update_install;
	}

	public void setUpdate_install(int update_install) {
		this.update_install = update_install;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getVersion_id() {
		return version_id;
	}

	public void setVersion_id(String version_id) {
		this.version_id = version_id;
	}

	public String getUpdate_log() {
		return update_log;
	}

	public void setUpdate_log(String update_log) {
		this.update_log = update_log;
	}

	public String getClient_version() {
		return client_version;
	}

	public void setClient_version(String client_version) {
		this.client_version = client_version;
	}
}
