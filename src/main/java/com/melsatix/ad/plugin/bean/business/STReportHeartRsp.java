package com.melsatix.ad.plugin.bean.business;

/**
 * Heartbeat report response. server_time has no setter, so it stays 0 unless something writes the
 * field directly.
 */
public class STReportHeartRsp {

	/**
	 * @Fields update_info : SDK版本更新信息
	 */
	private SdkUpdateInfo update_info;

	/**
	 * @Fields server_time : 服务器当前时间
	 */
	private long server_time;

	/**
	 * @return the update_info
	 */
	public SdkUpdateInfo getUpdate_info() {
		return update_info;
	}

	/**
	 * @param update_info the update_info to set
	 */
	public void setUpdate_info(SdkUpdateInfo update_info) {
		this.update_info = update_info;
	}

	/**
	 * @return the server_time
	 */
	public long getServer_time() {
		return server_time;
	}

	/**
	 * Omits nothing: prints both fields.
	 */
	@Override
	public String toString() {
		return "STReportHeartRsp{" +
				"update_info=" + update_info +
				", server_time=" + server_time +
				'}';
	}
}
