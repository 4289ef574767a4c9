/*
 * Holds the data for one ad as public, mutable fields. Callers can read or write those fields
 * directly, or go through the get/set pairs below, which only return or assign the same field.
 * Unset strings and lists stay null, and unset ints and the boolean keep Java's defaults of 0 and
 * false.
 */
package com.melsatix.ad.plugin.bean.protocol.ad;

import java.util.List;

public class Ad {

    public String adslot_id;
    public String html_snippet;
    public int expiration_time;
    public String ad_key;
    /**
     * Holds whatever list the caller passes to setAd_tracking; nothing here copies it, so later
     * changes to that list show through this field.
     */
    public List<Tracking> ad_tracking;
    /**
     * Set, like ad_tracking, by plain assignment from setMeta_group.
     */
    public List<MaterialMeta> meta_group;

    public String mob_adtext;
    public String mob_adlogo;
    public String vid;
    public int open_mode;
    public boolean is_auto_cache;

    public String getAdslot_id() {
        return adslot_id;
    }

    public void setAdslot_id(String adslot_id) {
        this.adslot_id = adslot_id;
    }

    public String getHtml_snippet() {
        return html_snippet;
    }

    public void setHtml_snippet(String html_snippet) {
        this.html_snippet = html_snippet;
    }

    public int getExpiration_time() {
        return expiration_time;
    }

    public void setExpiration_time(int expiration_time) {
        this.expiration_time = expiration_time;
    }

    public String getAd_key() {
        return ad_key;
    }

    public void setAd_key(String ad_key) {
        this.ad_key = ad_key;
    }

    public List<Tracking> getAd_tracking() {
        return ad_tracking;
    }

    public void setAd_tracking(List<Tracking> ad_tracking) {
        this.ad_tracking = ad_tracking;
    }

    public List<MaterialMeta> getMeta_group() {
        return meta_group;
    }

    public void setMeta_group(List<MaterialMeta> meta_group) {
        this.meta_group = meta_group;
    }

    public String getMob_adtext() {
        return mob_adtext;
    }

    public void setMob_adtext(String mob_adtext) {
        this.mob_adtext = mob_adtext;
    }

    public String getMob_adlogo() {
        return mob_adlogo;
    }

    public void setMob_adlogo(String mob_adlogo) {
        this.mob_adlogo = mob_adlogo;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getOpen_mode() {
        return open_mode;
    }

    public void setOpen_mode(int open_mode) {
        this.open_mode = open_mode;
    }

    /**
     * Joins the fields into one line. A null string field prints as null inside quotes, for
     * example adslot_id='null'. Each list prints through its own toString, so how the Tracking and
     * MaterialMeta entries look depends on those classes.
     */
    @Override
    public String toString() {
        return "Ad{" +
                "adslot_id='" + adslot_id + '\'' +
                ", html_snippet='" + html_snippet + '\'' +
                ", expiration_time=" + expiration_time +
                ", ad_key='" + ad_key + '\'' +
                ", ad_tracking=" + ad_tracking +
                ", meta_group=" + meta_group +
                ", mob_adtext='" + mob_adtext + '\'' +
                ", mob_adlogo='" + mob_adlogo + '\'' +
                ", vid='" + vid + '\'' +
                ", open_mode=" + open_mode +
                '}';
    }
}
