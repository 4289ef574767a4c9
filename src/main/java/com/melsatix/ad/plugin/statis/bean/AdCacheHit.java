/*
 * Holds one ad cache lookup result for an ad slot and ad key: whether it was a hit, plus the
 * material metadata of the cached ad. Values are set through setters only; the fields are
 * serialized to JSON as the event content.
 */
package com.melsatix.ad.plugin.statis.bean;

import com.melsatix.ad.plugin.bean.protocol.ad.MaterialMeta;

import java.util.List;

public class AdCacheHit {
    private String ad_key;

    private String adslot_id;

    private boolean is_hit;

    /**
     * Package-private, unlike the other fields, but set only through setMeta_group.
     */
    List<MaterialMeta> meta_group;

    public void setAd_key(String ad_key) {
        this.ad_key = ad_key;
    }

    public void setAdslot_id(String adslot_id) {
        this.adslot_id = adslot_id;
    }

    public void setIs_hit(boolean is_hit) {
        this.is_hit = is_hit;
    }

    public void setMeta_group(List<MaterialMeta> meta_group) {
        this.meta_group = meta_group;
    }
}
