/*
 * Holds one creative: its media URLs, win notice URLs, click and deep link targets, the app to
 * install, its display texts and an optional template.
 */
package com.melsatix.ad.plugin.bean.protocol.ad;

import java.util.List;

/**
 * One creative of an ad. creative_type 9 is a video; interaction_type decides what a click does.
 */
public class MaterialMeta {
    public int creative_type;
    public int interaction_type;
    public String video_url;
    public List<String> win_notice_url;
    public List<String> imageSrc;
    public String click_url;
    public String deeplink_url;
    public String app_package;
    public String app_name;
    public String source;
    public String title;
    public List<String> description;
    public List<String> iconSrc;
    public TemplateInfo templateInfo;
}
