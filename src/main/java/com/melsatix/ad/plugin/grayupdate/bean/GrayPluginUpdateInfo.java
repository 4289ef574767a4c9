/*
 * Holds a plugin update record as public fields in one nested Info (id, version, download url,
 * description) and builds debug strings; the outer toString embeds Info's toString and prints
 * "null" when info is unset.
 */
package com.melsatix.ad.plugin.grayupdate.bean;

public class GrayPluginUpdateInfo {
    public Info info;
        public static class Info{
            public int id;
            //最新的插件版本号（下载链接对应的插件版本号）
            public String version;
            //上面最新版本对应的插件下载链接
            public String url;
            //插件更新描述
            public String desc;

            @Override
            public String toString() {
                return "Info{" +
                        "id=" + id +
                        ", version='" + version + '\'' +
                        ", url='" + url + '\'' +
                        ", desc='" + desc + '\'' +
                        '}';
            }
        }

    @Override
    public String toString() {
        return "GrayPluginUpdateInfo{" +
                "info=" + info +
                '}';
    }
}
