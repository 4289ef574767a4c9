/*
 * Carries the slot ids removed from a load and a flag that goes with them.
 */
package com.melsatix.ad.plugin.bean.cache;

import java.util.List;

/**
 * The slots taken out of a load because they already have a valid cached ad.
 */
public class FilterBean {
    public List<String> filterList;
    public boolean isFiltered;
}
