/*
 * Holds the ad list of a reply; ads is null until something assigns it.
 */
package com.melsatix.ad.plugin.bean.protocol.response;

import com.melsatix.ad.plugin.bean.protocol.ad.Ad;

import java.util.List;

/**
 * Data of the ad reply: the ads for the requested slots.
 */
public class STAdRtbRsp {
    public List<Ad> ads;
}
