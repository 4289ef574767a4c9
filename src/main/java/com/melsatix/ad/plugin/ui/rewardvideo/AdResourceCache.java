/*
 * Keeps a database record of downloaded ad resources per ad slot and answers which slots already
 * have a usable cached ad. Each row carries an expire time, an isNextShow flag and a local
 * resource path, and the expire time is compared against server time from HeartBeatManager. A row
 * counts as valid when it is unexpired, flagged for next show and, where required, has a non-empty
 * path. filterAdSlots drops slots with valid rows from a request list, saveItem and
 * updateCacheState write rows, and clearNextShow unflags a slot's rows. The expired-id and
 * expired-path queries read the whole table, and the ids they return are in the form deleteItems
 * takes.
 */
package com.melsatix.ad.plugin.ui.rewardvideo;

import android.content.Context;
import android.text.TextUtils;

import com.melsatix.ad.plugin.bean.OrmPersistManager;
import com.melsatix.ad.plugin.bean.business.AdResourceCacheItem;
import com.melsatix.ad.plugin.bean.cache.FilterBean;
import com.melsatix.ad.plugin.bean.protocol.ad.AdInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlot;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.utils.HeartBeatManager;

import java.util.ArrayList;
import java.util.List;

public class AdResourceCache {
	/**
	 * Used for every OrmPersistManager lookup; in the singleton it is the context of the first
	 * getInstance call.
	 */
	private Context context;
	private static volatile AdResourceCache instance = null;
	/**
	 * Static monitor guarding saveItem, clearNextShow, updateCacheState and getItemsBySlotId; the
	 * reads in filterAdSlots, hasValidCache, getValidCacheAd and the expired queries run without
	 * it.
	 */
	private static Object lock = new Object();

	public AdResourceCache(Context context) {
		this.context = context;
	}

	/**
	 * Double-checked creation on the class monitor, with the volatile field making the built
	 * object visible to other threads. Once it exists, later calls return it and ignore their
	 * context argument.
	 */
	public static AdResourceCache getInstance(Context context) {
		if (instance == null) {
			synchronized (AdResourceCache.class) {
				if (instance == null) {
					instance = new AdResourceCache(context);
				}
			}
		}

		return instance;
	}

	/**
	 * Marks the slot at index i of the unchanged copy as filtered: its id goes into filterList,
	 * isFiltered becomes true, and the same slot object is removed from the caller's list.
	 */
	private void filterSlotAt(List<AdSlot> slotList, List<AdSlot> slotListCopy, FilterBean filterBean, int i) {
		if (slotListCopy.size() > i) {

			if (slotListCopy.get(i) != null) {
				filterBean.filterList.add(slotListCopy.get(i).adslot_id);
			}
			filterBean.isFiltered = true;
			// slotList shrinks as slots are removed, so remove by element rather than by index
			if (slotList != null && !slotList.isEmpty()) {
				slotList.remove(slotListCopy.get(i));
			}

		} else {
			Logger.debug("CACHE_RESOURCE", "slotListCopy.size < " + i);
		}

	}

	private void filterSlotIfReady(List<AdSlot> slotList, List<AdSlot> slotListCopy, FilterBean filterBean, long currentTime, int i, AdResourceCacheItem item) {
		// Rule for resource type 9: the row must be unexpired, flagged for next show and have a
		// non-empty local path. Expiry is strict, so a row whose expire time equals the current
		// time fails.
		if (item.getExpireTime() > currentTime && item.getIsNextShow() && !TextUtils.isEmpty(item.getResourcePath())) {
			filterSlotAt(slotList, slotListCopy, filterBean, i);
		} else {
			Logger.debug("CACHE_RESOURCE", "item.adlostid = " + item.getAdSlotId() + "," + "item.getExpireTime>currentTime = " + (item.getExpireTime() > currentTime) + ","
			        + "item.getIsNextShow() = " + item.getIsNextShow() + "," + "!TextUtils.isEmpty(item.getResourcePath() = " + (!(TextUtils.isEmpty(item.getResourcePath()))));
		}
	}

	private void filterSlotIfNextShow(List<AdSlot> slotList, List<AdSlot> slotListCopy, FilterBean filterBean, long currentTime, int i, AdResourceCacheItem item) {
		// Rule for other resource types: no path is checked, so an unexpired, flagged row with an
		// empty path still marks its slot filtered.
		if (item.getExpireTime() > currentTime && item.getIsNextShow()) {
			filterSlotAt(slotList, slotListCopy, filterBean, i);
		} else {
			Logger.debug("CACHE_RESOURCE", "item.adlostid = " + item.getAdSlotId() + "," + "item.getExpireTime>currentTime = " + (item.getExpireTime() > currentTime) + ","
			        + "item.getIsNextShow() = " + item.getIsNextShow());
		}
	}

	/**
	 * 过滤已有有效缓存的广告位
	 */
	public FilterBean filterAdSlots(List<AdSlot> slotList) {

		// The loop walks this copy because filterSlotAt removes slots from slotList as it goes.
		// Example: for slots A, B, C with A cached, slotList becomes B, C while index 1 of the
		// copy still points at B.
		List<AdSlot> slotListCopy = new ArrayList<AdSlot>();
		slotListCopy.addAll(slotList);
		FilterBean filterBean = new FilterBean();
		filterBean.filterList = new ArrayList<String>();

		if (slotListCopy != null && slotListCopy.size() > 0) {

			// Server time is read once, so every row in this pass is judged against the same
			// instant.
			long currentTime = HeartBeatManager.getInstance().getServerTime();

			for (int i = 0; i < slotListCopy.size(); i++) {
				AdSlot adSlot = slotListCopy.get(i);

				List<AdResourceCacheItem> resourceCacheItems = OrmPersistManager.getInstance(context).queryItemsBySlotId(AdResourceCacheItem.class, adSlot.adslot_id);
				if (resourceCacheItems != null && resourceCacheItems.size() > 0) {
					// Every row of the slot is checked, so a slot with several qualifying rows
					// passes through filterSlotAt once per row.
					for (int j = 0; j < resourceCacheItems.size(); j++) {
						AdResourceCacheItem item = resourceCacheItems.get(j);
						if (item != null) {
							// resource type 9 additionally requires a local resource path
							if (item.getResourceType() == 9) {
								filterSlotIfReady(slotList, slotListCopy, filterBean, currentTime, i, item);
							} else {
								filterSlotIfNextShow(slotList, slotListCopy, filterBean, currentTime, i, item);
							}
						} else {
							Logger.info("CACHE_RESOURCE", "filterAdSlot item == null ");
						}
					}
				} else {
					Logger.debug("CACHE_RESOURCE", "resourceCacheItems == null ");
				}

			}

		} else {
			Logger.debug("CACHE_RESOURCE", "slotList == null ");
		}

		return filterBean;

	}

	/**
	 * 获取过期的广告素材ID
	 */
	public List<Long> getExpiredIds() {
		// A row is expired only when its expire time is strictly below server time. At equality it
		// is neither returned here nor valid for display. Null rows and a null table result are
		// logged and skipped, which gives an empty list.
		List<Long> ids = new ArrayList<Long>();
		long currentTime = HeartBeatManager.getInstance().getServerTime();

		List<AdResourceCacheItem> objects = OrmPersistManager.getInstance(context).readObjects(AdResourceCacheItem.class);
		if (objects != null) {
			for (int i = 0; i < objects.size(); i++) {
				AdResourceCacheItem item = objects.get(i);
				if (item != null) {
					Logger.debug("CACHE_RESOURCE", "item.getExpireTime() = " + item.getExpireTime() + ">>currentTime =" + currentTime);
					if (item.getExpireTime() < currentTime) {

						ids.add(item.getId());
					} else {
						Logger.debug("CACHE_RESOURCE", "item.getExpireTime() > currentTime ");

					}

				} else {
					Logger.debug("CACHE_RESOURCE", "item == null ");
				}
			}
		} else {
			Logger.debug("CACHE_RESOURCE", "objects == null ");

		}
		return ids;
	}

	/**
	 * 保存数据到数据库
	 */
	public void saveItem(AdResourceCacheItem cacheItem) {
		synchronized (lock) {
			// Builds a fresh row from the nine business fields. The id of cacheItem is not copied,
			// so the object handed to saveObject carries no id from the caller.
			AdResourceCacheItem item = new AdResourceCacheItem();
			item.setAdKey(cacheItem.getAdKey());
			item.setAdSlotId(cacheItem.getAdSlotId());
			item.setExpireTime(cacheItem.getExpireTime());
			item.setIsNextShow(cacheItem.getIsNextShow());
			item.setResourceCacheState(cacheItem.getResourceCacheState());
			item.setVideoUrl(cacheItem.getVideoUrl());
			item.setResourcePath(cacheItem.getResourcePath());
			item.setResourceType(cacheItem.getResourceType());
			item.setAdListString(cacheItem.getAdListString());

			OrmPersistManager.getInstance(context).saveObject(item);
		}

	}

	/**
	 * 将该广告位缓存数据的IsNextShow状态置为false
	 */
	public void clearNextShow(String adSlotId) {
		synchronized (lock) {
			List<AdResourceCacheItem> cacheItemList = OrmPersistManager.getInstance(context).queryItemsBySlotId(AdResourceCacheItem.class, adSlotId);
			// One object is reused for every row. Each pass overwrites all its fields, including
			// the id, before updateObject, so every row of the slot is written back with
			// isNextShow false and its other values kept.
			AdResourceCacheItem cacheItem = new AdResourceCacheItem();
			if (cacheItemList != null && cacheItemList.size() > 0) {
				for (int i = 0; i < cacheItemList.size(); i++) {
					AdResourceCacheItem item = cacheItemList.get(i);
					// A null row returns at once, leaving rows before it already updated and rows
					// after it untouched.
					if (item == null) {
						Logger.warn("CACHE_RESOURCE", "改变IsNextShow 状态  cacheItem == null ----> 失败");
						return;

					}
					cacheItem.setId(item.getId());
					cacheItem.setAdKey(item.getAdKey());
					cacheItem.setAdSlotId(item.getAdSlotId());
					cacheItem.setExpireTime(item.getExpireTime());
					cacheItem.setIsNextShow(false);
					cacheItem.setResourceCacheState(item.getResourceCacheState());
					cacheItem.setVideoUrl(item.getVideoUrl());
					cacheItem.setResourcePath(item.getResourcePath());
					cacheItem.setResourceType(item.getResourceType());
					cacheItem.setAdListString(item.getAdListString());

					OrmPersistManager.getInstance(context).updateObject(cacheItem);
					Logger.debug("CACHE_RESOURCE", "改变IsNextShow 状态 ----> 成功");
				}

			} else {
				Logger.warn("CACHE_RESOURCE", "改变IsNextShow 状态 cacheItemList == null ----> 失败");
				return;
			}
		}

	}

	/**
	 * 改变缓存广告数据的存储状态和本地路径
	 */
	public void updateCacheState(String adKey, String adSlotId, int resourceCacheState, String resourcePath) {
		synchronized (lock) {
			// Rows are matched by adKey and slot id together.
			List<AdResourceCacheItem> cacheItemList = OrmPersistManager.getInstance(context).queryItemsByAdkey(AdResourceCacheItem.class, adKey, adSlotId);
			AdResourceCacheItem cacheItem = new AdResourceCacheItem();
			if (cacheItemList != null && cacheItemList.size() > 0) {
				for (int i = 0; i < cacheItemList.size(); i++) {
					AdResourceCacheItem item = cacheItemList.get(i);
					// Only the first row for this adKey and slot that is still flagged for next
					// show gets the new state and path. Unflagged rows are skipped, and the break
					// stops after one update. Example: rows [unflagged, flagged, flagged] update
					// only index 1.
					if (item != null && item.getIsNextShow()) {
						Logger.warn("CACHE_RESOURCE", "改变数据存储状态 ----> 成功 ");

						Logger.warn("LOADED_SUCCESSE", "改变数据存储状态 成功  resourcePath = " + resourcePath);

						// Every other field is copied from the stored row so that updateObject
						// keeps it.
						cacheItem.setId(item.getId());
						cacheItem.setAdKey(item.getAdKey());
						cacheItem.setAdSlotId(item.getAdSlotId());
						cacheItem.setExpireTime(item.getExpireTime());
						cacheItem.setIsNextShow(item.getIsNextShow());
						cacheItem.setResourceCacheState(resourceCacheState);
						cacheItem.setVideoUrl(item.getVideoUrl());
						cacheItem.setResourcePath(resourcePath);
						cacheItem.setResourceType(item.getResourceType());
						cacheItem.setAdListString(item.getAdListString());

						OrmPersistManager.getInstance(context).updateObject(cacheItem);
						break;
					} else {
						Logger.debug("CACHE_RESOURCE", "不是当前CacheItem, i = " + i);
					}
				}

			} else {
				Logger.warn("CACHE_RESOURCE", "cacheItemList == null 改变数据存储状态 ----> 失败");
				return;
			}
		}

	}

	/**
	 * 获取过期的缓存文件本地路径
	 */
	public ArrayList<String> getExpiredResourcePaths() {
		ArrayList<String> resourcePaths = new ArrayList<String>();
		// Uses the same strict cutoff as getExpiredIds, so both describe the same expired rows at
		// one instant. The path is added as stored, which may be null or empty for a row that has
		// none.
		long currentTime = HeartBeatManager.getInstance().getServerTime();
		List<AdResourceCacheItem> objects = OrmPersistManager.getInstance(context).readObjects(AdResourceCacheItem.class);
		if (objects != null) {
			for (int i = 0; i < objects.size(); i++) {
				AdResourceCacheItem item = objects.get(i);
				if (item == null) {
					continue;
				}
				if (item.getExpireTime() < currentTime) {
					resourcePaths.add(item.getResourcePath());
				}
			}
		} else {
			Logger.warn("CACHE_RESOURCE", "objects == null ");
		}
		return resourcePaths;

	}

	/**
	 * 根据广告位获取本地缓存广告
	 */
	public List<AdResourceCacheItem> getItemsBySlotId(String adSlotId) {
		synchronized (lock) {
			// Returns the query result directly under the lock; a null or empty list is passed to
			// the caller unchanged.
			return OrmPersistManager.getInstance(context).queryItemsBySlotId(AdResourceCacheItem.class, adSlotId);
		}

	}

	/**
	 * 删除广告素材
	 */
	public void deleteItems(List<Long> longsId) {
		// An empty id list skips the delete and only logs.
		if (longsId.size() > 0) {
			OrmPersistManager.getInstance(context).delete(AdResourceCacheItem.class, longsId);
		} else {
			Logger.warn("CACHE_RESOURCE", "longsId.size() <= 0 ");
		}
	}

	/**
	 * 清空广告素材缓存表
	 */
	public void clearAll() {
		// Removes every AdResourceCacheItem row regardless of expiry or flag.
		OrmPersistManager.getInstance(context).deleteAllObject(AdResourceCacheItem.class);
	}

	/**
	 * 判断是否有有效的缓存
	 */
	public boolean hasValidCache(String adSlotId) {
		// Applies the type-9 rule of filterAdSlots to every row whatever its resource type:
		// flagged, unexpired and with a non-empty path. Returns true at the first such row; a null
		// list, an empty list or no qualifying row gives false.
		long currentTime = HeartBeatManager.getInstance().getServerTime();
		List<AdResourceCacheItem> resourceCacheItems = OrmPersistManager.getInstance(context).queryItemsBySlotId(AdResourceCacheItem.class, adSlotId);
		Logger.debug("CACHE_RESOURCE", "adSlotId = " + adSlotId);
		if (resourceCacheItems != null) {
			for (int i = 0; i < resourceCacheItems.size(); i++) {
				AdResourceCacheItem item = resourceCacheItems.get(i);
				if (item != null) {
					Logger.debug("CACHE_RESOURCE", "item.getResourcePath(） = " + item.getResourcePath());
					Logger.debug("CACHE_RESOURCE",
					        "item.getExpireTime() = " + item.getExpireTime() + ">>> currentTime = " + currentTime + ">>item.getIsNextShow() =" + item.getIsNextShow());
					if (item.getIsNextShow() && item.getExpireTime() > currentTime && !TextUtils.isEmpty(item.getResourcePath())) {
						Logger.debug("CACHE_RESOURCE", "是否有有效的缓存  ---> 有 ");

						Logger.debug("LOADED_SUCCESSE", "是否有有效的缓存  ---> 有 ");

						return true;
					} else {
						Logger.warn("CACHE_RESOURCE", "是否有有效的缓存  ---> 没有 ");
						Logger.debug("LOADED_SUCCESSE", "是否有有效的缓存  ---> 没有 " + "isNestShow = " + item.getIsNextShow() + "   " + "resourcePath = " + item.getResourcePath() + "    "
						        + "getExpireTime = " + item.getExpireTime());

					}
				}

			}
		} else {
			Logger.warn("CACHE_RESOURCE", "objects == null ---> 没有");
		}

		return false;
	}

	public AdInfo getValidCacheAd(String adSlotId) {
		Logger.debug("CACHE_RESOURCE", "获取有效的缓存广告和路径  getCacheAdAndVideoPath -- adSoltId = " + adSlotId);

		// This object is always returned. When no valid row is found, its ad JSON is never set.
		AdInfo adInfo = new AdInfo();

		long currentTime = HeartBeatManager.getInstance().getServerTime();
		List<AdResourceCacheItem> objects = OrmPersistManager.getInstance(context).queryItemsBySlotId(AdResourceCacheItem.class, adSlotId);
		// A null or empty query result returns the fresh AdInfo with neither field set.
		if (objects != null && objects.size() > 0) {
			for (int i = 0; i < objects.size(); i++) {
				AdResourceCacheItem item = objects.get(i);
				if (item != null) {
					Logger.debug("CACHE_RESOURCE", "获取有效的缓存广告和路径 item.getAdListString() = " + item.getAdListString());
					Logger.debug("CACHE_RESOURCE", "获取有效的缓存广告和路径 item.getResourcePath() = " + item.getResourcePath());
					Logger.debug("CACHE_RESOURCE", "获取有效的缓存广告和路径 item.getIsNextShow() = " + item.getIsNextShow());
					Logger.debug("CACHE_RESOURCE", "获取有效的缓存广告和路径 item.getExpireTime() = " + item.getExpireTime() + ">>>currentTime =" + currentTime);
					// The ad JSON and the path come from the same row: the last unexpired row with a
					// path that is marked for next show. An expired or pathless row sets the path to
					// "" only while no such row has set it; other rows change nothing.
					if (!TextUtils.isEmpty(item.getResourcePath()) && item.getExpireTime() > currentTime) {
						if (item.getIsNextShow()) {
							adInfo.setAdJson(item.getAdListString());
							adInfo.setVideoCachePath(item.getResourcePath());
						} else {
							Logger.debug("CACHE_RESOURCE", "获取有效的缓存广告和路径  item.getIsNextShow()---> " + item.getIsNextShow());
						}
					} else if (adInfo.getVideoCachePath() == null) {
						adInfo.setVideoCachePath("");
					}

					Logger.debug("CACHE_RESOURCE", "获取有效的缓存广告和路径  ---> 成功");

				} else {
					Logger.warn("CACHE_RESOURCE", "获取有效的缓存广告和路径  item == null ---> 失败");
				}
			}
		} else {
			Logger.warn("CACHE_RESOURCE", "获取有效的缓存广告和路径  objects == null ---> 失败");
		}

		return adInfo;

	}

}
