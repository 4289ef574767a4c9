package com.melsatix.ad.plugin.bean.business;

import com.melsatix.ad.plugin.statis.globalInfo.bean.Version;

public class SdkUpdateInfo {

	private String update_plugin_name;

	/**
	 * @Fields update_version : 更新版本
	 */
	private Version update_version;

	/**
	 * @Fields update_url : 更新URL
	 */
	private String update_url;

	/**
	 * Ignores the update_plugin_name field and derives the name from update_version, e.g. major 1,
	 * minor 2, micro 3 gives "ksc_plugin_v123.apk". A null update_version throws
	 * NullPointerException.
	 */
	public String getUpdate_plugin_name() {
		return "ksc_plugin_" + getStringVersion() + ".apk";
	}

	/**
	 * Parts are joined without separators, so versions 1.12.3 and 11.2.3 both give "v1123".
	 */
	private String getStringVersion() {
		return "v" + update_version.getMajor() + update_version.getMinor() + update_version.getMicro();
	}

	/**
	 * @return the update_version
	 */
	public Version getUpdate_version() {
		return update_version;
	}

	/**
	 * @param update_version the update_version to set
	 */
	public void setUpdate_version(Version update_version) {
		this.update_version = update_version;
	}

	/**
	 * @return the update_url
	 */
	public String getUpdate_url() {
		return update_url;
	}

	/**
	 * @param update_url the update_url to set
	 */
	public void setUpdate_url(String update_url) {
		this.update_url = update_url;
	}

	@Override
	public String toString() {
		return "SdkUpdateInfo{" +
				"update_version=" + update_version +
				", update_url='" + update_url + '\'' +
				'}';
	}
}
