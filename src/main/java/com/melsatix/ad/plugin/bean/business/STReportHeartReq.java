/*
 * Holds the SDK version, an OS type code, network details and GPS data as plain mutable fields
 * with getters and setters, and does no validation.
 */
package com.melsatix.ad.plugin.bean.business;

import com.melsatix.ad.plugin.statis.globalInfo.bean.Gps;
import com.melsatix.ad.plugin.statis.globalInfo.bean.Version;

public class STReportHeartReq {

	/**
	 * @Fields sdk_version : SDK版本
	 */
	private Version sdk_version;

	/**
	 * @Fields os_type : OS类型
	 */
	private int os_type;

	/**
	 * @Fields network : 网络信息
	 */
	private NetWorkInHeart network;

	/**
	 * @Fields gps : GPS信息
	 */
	private Gps gps;


	/**
	 * Fills only version and OS type; network and gps stay null until setNetwork and setGps are
	 * called.
	 */
	public STReportHeartReq(Version sdk_version, int os_type) {
		this.sdk_version = sdk_version;
		this.os_type = os_type;
	}

	/**
	 * Leaves every field null or zero for callers that fill it through setters.
	 */
	public STReportHeartReq() {
	}

	public Version getSdk_version() {
		return this.sdk_version;
	}

	public void setSdk_version(Version sdk_version) {
		this.sdk_version = sdk_version;
	}

	public int getOs_type() {
		return this.os_type;
	}

	public void setOs_type(int os_type) {
		this.os_type = os_type;
	}

	public NetWorkInHeart getNetwork() {
		return network;
	}

	public void setNetwork(NetWorkInHeart network) {
		this.network = network;
	}

	public Gps getGps() {
		return gps;
	}

	public void setGps(Gps gps) {
		this.gps = gps;
	}
}
