/*
 * Caches ad-server responses in a local database and answers whether a slot has a cached ad ready.
 * loadAds requests every slot without valid cache and loadAd requests one slot. Each success is
 * handed to a background task that routes ads by slot type: image entries go to one saver and
 * video entries to another. Outcomes reach listeners as PreloadListenerEvent posts on EventBus.
 * Video downloads build up in one shared queue that is posted as a VideoUrlEvent. hasAd and
 * getAdInfo purge expired rows before reading, and every database, download and Picasso call uses
 * the one static context.
 */
package com.melsatix.ad.plugin.ui.rewardvideo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melsatix.ad.plugin.KsyunAdSdkProxy;
import com.melsatix.ad.plugin.ad.AdSlotManager;
import com.melsatix.ad.plugin.ad.autocachead.AutoCacheAdManager;
import com.melsatix.ad.plugin.bean.business.AdResourceCacheItem;
import com.melsatix.ad.plugin.bean.cache.FilterBean;
import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.bean.protocol.ad.AdInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlot;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlotInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.DownloadVideoInfo;
import com.melsatix.ad.plugin.bean.protocol.response.STAdRtbRsp;
import org.greenrobot.eventbus.EventBus;
import com.melsatix.ad.plugin.eventbus.event.PreloadListenerEvent;
import com.melsatix.ad.plugin.eventbus.event.VideoUrlEvent;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.log.screenlog.ScreenLog;
import com.melsatix.ad.plugin.network.ApiResponse;
import com.melsatix.ad.plugin.network.ResponseParser;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.network.http.HttpRequestManager;
import com.melsatix.ad.plugin.request.AdRequestSender;
import com.melsatix.ad.plugin.statis.cache.SdkEventReporter;
import com.melsatix.ad.plugin.utils.JsonUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class AdInfoStore {
	private static volatile AdInfoStore mInstance = null;
	/**
	 * Static, so it belongs to the class rather than to an instance, and the constructor
	 * overwrites it on every construction. All AdCacheDatabase, DownloadManager and Picasso calls
	 * read it.
	 */
	private static Context mContext;

	/**
	 * Entries are only ever added in this class; nothing here removes one. The queue object itself
	 * is placed in every VideoUrlEvent, so each post carries every entry queued so far, across all
	 * slots.
	 */
	private Queue<DownloadVideoInfo> mDownloadVideoQueue = new LinkedList<>();
	/**
	 * Written only in downloadVideoAction and compared there against the distinct cached path
	 * count.
	 */
	private int mCloudCacheNum;
	
	/**
	 * Stores the context in the static field; no other setup happens, so the instance holds only
	 * the empty download queue.
	 */
	public AdInfoStore(Context context) {
		mContext = context;
	}
	
	/**
	 * Only the first call's context is used to build the instance; later arguments are ignored.
	 * The constructor is public, though, and any direct construction replaces the static context
	 * shared by every instance.
	 */
	public static AdInfoStore getInstance(Context context) {
		// Double-checked locking: the volatile field makes a fully built instance visible to other
		// threads, and the second null test inside the lock stops two racing callers from each
		// creating one.
		if (mInstance == null) {
			synchronized (AdInfoStore.class) {
				if (mInstance == null) {
					mInstance = new AdInfoStore(context);
				}
			}
		}
		return mInstance;
	}
	
	
	/**
	 * The result reaches callers only as events. A network request yields one type 1 for the batch
	 * plus later per-slot events from the savers; a fully cached list yields a type 1 and type 3
	 * pair per slot; no slots at all yields type 2 with code 1010.
	 */
	public void loadAds(List<AdSlot> slotList) {
		Logger.info("Trace", "SDK过滤前广告位列表 = " + JsonUtils.toJson(slotList));
		// Runs before the request. Which slots are still requested, and whether the empty-list
		// branches below report "filtered" or "no slot", both depend on this result.
		FilterBean filterBean = filterAdSlotByValidCache(slotList);
		Logger.info("Trace", "SDK过滤后广告位列表 = " + JsonUtils.toJson(slotList));

		Logger.info("Trace", "SDK开始请求所有广告位对应广告 ");

		// A non-empty list means a network fetch. An empty or null list means either every slot
		// was served from valid cache (filtered) or the app has no slots at all.
		if (slotList != null && slotList.size() > 0) {
			// The listener is anonymous, so the private logOnScreen helper below is reachable only
			// from its callbacks.
			AdRequestSender.requestAds(slotList, new ResponseListener() {
				@Override
				public void onResponse(Response response) {
					Logger.info("Trace", "SDK开始请求所有广告位对应广告 - Http请求成功 ");
					ApiResponse<STAdRtbRsp> adRtbRsp = ResponseParser.parse(response, STAdRtbRsp.class);
					// Errno 0 marks a parsed success; on failure the SDK code and text come from
					// getStatusCode and getStatusDescription instead.
					if (adRtbRsp.getErrno() == 0){
                        //业务处理成功
						EventBus.getDefault().post(new PreloadListenerEvent(1,  "", 0, ""));
						Logger.info("Trace", "SDK解析所有广告位对应广告 - 业务处理成功 ");
						if (adRtbRsp.getData() != null) {
							STAdRtbRsp rsp = adRtbRsp.getData();
							// Declared final so the Runnable below can capture it; a null list is
							// still submitted, and saveCacheItems logs and returns for it.
							final List<Ad> ads =rsp.ads;
							if (ads == null) {
								if (null != response && null != response.getBody()) {
									Logger.warn("Trace", "loadadslot 回调无数据, 返回码："+ response.getBody().toString());
								} else {
									Logger.error("Trace", "loadadslot 回调无数据, response == null");
								}
							} else {
								Logger.info("Trace", "SDK所有广告位对应广告 = " + JsonUtils.toJson(ads));
							}
							logOnScreen(response, ads);
							// Saving writes cache rows and may prefetch images, so it runs on the
							// HttpRequestManager executor instead of the network callback.
							HttpRequestManager.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									saveCacheItems(ads);
								}
							});
						} else {
                            Logger.error("Trace", "SDK解析所有广告位对应广告 - 没有数据 ");
						}
						
					} else {
						// SDK error 2001 only changes the log message. The same type 2 event with
						// the SDK code and message is posted either way.
						if (adRtbRsp.getStatusCode() == 2001){
							Logger.error("Trace", "当前服务端没有有效广告可返回");
						} else {
							Logger.info("Trace", "SDK解析所有广告位对应广告 - 业务处理失败, SDK错误码 = " + adRtbRsp.getStatusCode() + "，错误信息 = " + adRtbRsp.getStatusDescription());
						}
						// Posted with an empty slot id, because the failure covers the whole
						// request rather than one slot.
						EventBus.getDefault().post(new PreloadListenerEvent(2, "", adRtbRsp.getStatusCode(), adRtbRsp.getStatusDescription()));
					}
				}

				@Override
				public void onError(com.melsatix.ad.plugin.network.bean.Error error) {
					Logger.error("Trace", "SDK开始请求所有广告位对应广告 - Http请求失败，SDK错误码 = " + error.getErrorCode() +",错误信息 = " + error.getMessage());
                    // Every HTTP-level failure is reported to listeners as code 1003. The HTTP
                    // code appears only inside the message text.
                    EventBus.getDefault().post(new PreloadListenerEvent(2, "", 1003, "http error code =" + error.getErrorCode() + ", error msg = " +error.getMessage()));
				}
				
				// Dumps the raw body only when no ads were parsed. Any exception, including a null
				// response or body, is swallowed so logging cannot break the callback.
				private void logOnScreen(Response response, final List<Ad> ads) {
					if (ads == null) {
						try {
							ScreenLog.log(response.getBody().toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else if (filterBean.isFiltered) {
			// When the filter reports filtered but its id list is null or empty, this branch posts
			// nothing at all, so listeners receive no event for the call.
			if (filterBean.filterList != null && filterBean.filterList.size() > 0) {
				for (int i = 0; i < filterBean.filterList.size(); i++) {
					String filteredSlotId = filterBean.filterList.get(i);
					// Each filtered slot gets a type 1 event followed by a type 3 event. A slot
					// served from cache therefore looks like a successful load to listeners.
					EventBus.getDefault().post(new PreloadListenerEvent(1,  "", 0, ""));
					EventBus.getDefault().post(new PreloadListenerEvent(3,filteredSlotId, 0, ""));
				}
			}
		} else {
			// Reached when the list was empty or null and the filter marked nothing as filtered.
			EventBus.getDefault().post(new PreloadListenerEvent(2, "", 1010, "this appid has no ad slot"));
		}
	}

	private FilterBean filterAdSlotByValidCache(List<AdSlot> slotList) {
		// Filtering is delegated entirely to the database, which decides which slots already hold
		// valid cache.
		return AdCacheDatabase.getInstance(mContext).filterAdSlot(slotList);
	}
	
	/**
	 * Unlike loadAds, no listener event is posted here on failure or on an empty result.
	 * Outcomes are only logged.
	 */
	public void loadAd(final AdSlot adslot) {
		Logger.info("Trace", "加载广告位下一个资源  loadNextAdSlot ");
		// A null slot only logs, and no request is sent.
		if (adslot != null) {
			AdRequestSender.getAd(adslot, new ResponseListener() {
				@Override
				public void onResponse(Response response) {
					Logger.info("Trace", "加载广告位下一个资源  loadNextAdSlot response.toString() = " + response.toString());
					Logger.info("REWARD_VIDEO", "response = "+response.toString());
					ApiResponse<STAdRtbRsp> adRtbRsp = ResponseParser.parse(response, STAdRtbRsp.class);
					if (adRtbRsp.getErrno() == 0) {
						if (adRtbRsp.getData() != null) {
							Logger.info("Trace", "加载广告位下一个资源  loadNextAdSlot adRtbRsp.getData() != null ");
							STAdRtbRsp rsp = adRtbRsp.getData();
							final List<Ad> ads = rsp.ads;
							Logger.info("REWARD_VIDEO", "adRtbRsp.getData() != null ");
							HttpRequestManager.getInstance().submit(new Runnable() {
								@Override
								public void run() {
									// Passing true makes every saved rewarded ad first call
									// markShown on its slot.
									saveSingleCacheItems(ads, true);
								}
							});

						} else {
							Logger.error("Trace", "加载广告位下一个资源  loadNextAdSlot adRtbRsp.getData() == null ");
						}
					} else if (adRtbRsp.getStatusCode() != 2001){
						Logger.error("Trace", "加载广告位下一个资源 - 业务处理失败 ");
					} else {
						Logger.error("Trace", "当前服务端没有有效广告可返回");
					}
				}

				@Override
				public void onError(com.melsatix.ad.plugin.network.bean.Error error) {
					Logger.error("Trace", "加载广告位下一个资源，网络请求失败，错误信息 : " + error.getMessage() + ">>>error.getErrorCode() ="+error.getErrorCode());
				}
			});
		} else {
			Logger.error("Trace", "加载广告位下一个资源 - 当前广告位信息为空");
		}
	}
	
	private void saveCacheItems(List<Ad> ads) {
		// Runs on the HttpRequestManager executor, not on the network callback thread.
		Logger.info("Trace",  "保存数据库开始 saveCacheItems   start  ads.size() = " + (ads == null ? 0 : ads.size()));
		if (ads == null || ads.size() <= 0) {
			Logger.error("Trace", "保存数据库失败，广告列表为空");
			return;
		}
		// Each ad is routed on its own, so one ad that is skipped or fails does not stop the ads
		// after it. Example: ads for slot types 4, 7 and 9 reach saveOpenScreenAd and
		// saveRewardedAd, and the type 7 ad is dropped.
		for (int i = 0; i < ads.size(); i++) {
			// The slot type decides which saver runs: 4, 2 or 9. Ads for any other slot type are
			// dropped without a log line.
			int adSlotType = AdSlotManager.getInstance().getAdSlotType(ads.get(i).adslot_id);
			switch (adSlotType) {
			case 4:
				saveOpenScreenAd(ads.get(i));
				break;
			case 2:
				saveInterstitialAd(ads.get(i));
				break;

			case 9:
				saveRewardedAd(ads.get(i));
				break;
			}
		}
	}

	/**
	 * Identical in logic to saveInterstitialAd; the two are separate methods, so a change to one
	 * does not reach the other. Example: creative types [2, 9, 2] give two rows and two events,
	 * and the type 9 entry is ignored.
	 */
	private void saveOpenScreenAd(Ad ad) {
		if (judgeDataNull(ad))
			return;
		// Each meta group entry with creative type 2 produces its own cache row and its own
		// listener event. Other creative types are ignored.
		for (int j = 0; j < ad.meta_group.size(); j++) {
			int creative_type = ad.meta_group.get(j).creative_type;
			switch (creative_type) {
			case 2:
				saveImageAdByCreativeType(ad, creative_type,j);
				break;
			}
		}
	}

	private void saveInterstitialAd(Ad ad) {
		if (judgeDataNull(ad))
			return;
		// Same loop as the slot type 4 saver: only creative type 2 entries reach
		// saveImageAdByCreativeType, each with its own index.
		for (int j = 0; j < ad.meta_group.size(); j++) {
			int creative_type = ad.meta_group.get(j).creative_type;
			switch (creative_type) {
			case 2:
				saveImageAdByCreativeType(ad, creative_type,j);
				break;
			}
		}
	}

	/**
	 * j indexes ad.meta_group and must be in range, because every field taken from the group below
	 * uses it.
	 */
	private void saveImageAdByCreativeType(Ad ad, int creative_type,int j) {
		// An entry with no image has nothing to show; it is skipped and the entries after it are
		// still saved.
		List<String> imageSrc = ad.getMeta_group().get(j).imageSrc;
		if (imageSrc == null || imageSrc.isEmpty())
			return;
		// Called before the new row exists, so the status change can only touch rows already
		// stored for this slot, not the one saved below with isNextShow true.
		markShown(ad.adslot_id);
		AdResourceCacheItem adResourceCacheItem = new AdResourceCacheItem();
		adResourceCacheItem.setAdKey(ad.ad_key);
		adResourceCacheItem.setAdSlotId(ad.adslot_id);
		adResourceCacheItem.setResourceType(creative_type);
		// The path, the prefetch, the video URL and the template all come from entry j, whose
		// first image is stored.
		adResourceCacheItem.setResourcePath(imageSrc.get(0));
		// Picasso fetch() downloads into its disk cache without a target. NO_CACHE skips the
		// memory cache lookup.
		Picasso.with(mContext).load(imageSrc.get(0)).memoryPolicy(MemoryPolicy.NO_CACHE).fetch();
		adResourceCacheItem.setVideoUrl(ad.meta_group.get(j).video_url);
		// Set right after the prefetch is started. Picasso's fetch is asynchronous, so the row is
		// stored without waiting for the image to download.
		adResourceCacheItem.setResourceCacheState(3);
		adResourceCacheItem.setExpireTime(ad.expiration_time);
		adResourceCacheItem.setIsNextShow(true);
		adResourceCacheItem.setLandpageResource(ad.html_snippet);
		adResourceCacheItem.setIsAutoCacheAd(AutoCacheAdManager.getInstance().isAutoCacheForUser(ad.adslot_id));
		// The whole ad is serialized, including every meta group entry, not only entry j.
		adResourceCacheItem.setAdListString(JsonUtils.toJson(ad));
		adResourceCacheItem.setTemplateID(ad.meta_group.get(j).templateInfo == null ? 0 : ad.meta_group.get(j).templateInfo.getTemplateID());
		// AdCacheDatabase.saveCacheItem returns a long, and that value alone decides the event; it
		// is not checked anywhere else.
		long result = AdCacheDatabase.getInstance(mContext).saveCacheItem(adResourceCacheItem);
		// The row id returned by the save becomes the success or failure event for this slot.
		handleAdListener(result, ad.adslot_id, creative_type);
	}

	private void saveRewardedAd(Ad ad) {
		if (judgeDataNull(ad))
			return;
		// Only creative type 9 entries are saved; for an ad with several, each one runs its own
		// markShown, save and download trigger in turn.
		for (int j = 0; j < ad.meta_group.size(); j++) {
			int creative_type = ad.meta_group.get(j).creative_type;
			switch (creative_type) {
			case 9:
				saveRewardedAdByCreativeType(ad, creative_type, j);
				break;
			}
		}
	}

	/**
	 * Saved with an empty path and state 3. The save result is not checked and no listener event
	 * is posted here; a download is queued only when the video URL is non-empty.
	 */
	private void saveRewardedAdByCreativeType(Ad ad, int creative_type,int index) {
		// When an ad has a second type 9 entry, this runs again after the first entry's row is
		// saved, so that row is now subject to the status change.
		markShown(ad.adslot_id);
		AdResourceCacheItem adResourceCacheItem = new AdResourceCacheItem();
		adResourceCacheItem.setAdKey(ad.ad_key);
		adResourceCacheItem.setAdSlotId(ad.adslot_id);
		adResourceCacheItem.setResourceType(creative_type);
		adResourceCacheItem.setResourcePath(""); // 视频尚未下载，暂无本地地址
		adResourceCacheItem.setVideoUrl(ad.meta_group.get(index).video_url);
		adResourceCacheItem.setResourceCacheState(3);
		adResourceCacheItem.setExpireTime(ad.expiration_time);
		adResourceCacheItem.setIsNextShow(true);
		adResourceCacheItem.setLandpageResource(ad.html_snippet);
		adResourceCacheItem.setIsAutoCacheAd(AutoCacheAdManager.getInstance().isAutoCacheForUser(ad.adslot_id));
		adResourceCacheItem.setTemplateID(ad.meta_group.get(index).templateInfo == null ? 0 : ad.meta_group.get(index).templateInfo.getTemplateID());
		adResourceCacheItem.setAdListString(JsonUtils.toJson(ad));
		// The returned row id is ignored, so a failed save still goes on to queue the download
		// below.
		AdCacheDatabase.getInstance(mContext).saveCacheItem(adResourceCacheItem);
		// TextUtils.isEmpty is true for both null and "", so either one skips the download queue.
		if(!TextUtils.isEmpty(ad.meta_group.get(index).video_url)) {
			DownloadVideoInfo downloadVideoInfo = new DownloadVideoInfo();
			downloadVideoInfo.setAdKey(ad.ad_key);
			downloadVideoInfo.setAdSlotId(ad.adslot_id);
			downloadVideoInfo.setVideoUrl(ad.meta_group.get(index).video_url);
			mDownloadVideoQueue.add(downloadVideoInfo);
			// Queued before the trigger, so the posted queue already contains this entry.
			downloadVideoAction(ad.adslot_id);
		} else {
			Logger.info("Trace", "video_url == null ，不执行下载视频操作");
		}
	}

	/**
	 * Returns true when the ad cannot be saved: a null ad, or a null or empty meta group. Callers
	 * skip the ad on true.
	 */
	private boolean judgeDataNull(Ad ad) {
		// Checked before any meta group access, so the savers' loops never see a null group.
		if (ad == null) {
			Logger.error("Trace",  "judgeDataNull，ad == null");
			return true;
		}
		if (null == ad.meta_group || ad.meta_group.size() == 0) {
			Logger.error("Trace", "judgeDataNull，null == ad.meta_group || ad.meta_group.size() == 0");
			return true;
		}
		return false;
	}

	private void handleAdListener(long result, String adSlotId, int creativeType) {
		// Logged for every call, including the failure branch and non-image creative types.
		Log.d("LOADED_VIDEO>>>", "onAdLoaded: " + adSlotId);
		// Only creative type 2 (the image savers) produces events. A result above 0 counts as
		// stored; 0 or negative posts type 2 with code 2000.
		if (creativeType == 2) {
			// Example: a saveCacheItem result of 12 posts type 3 for the slot, while 0 or -1 posts
			// type 2 with code 2000.
			if (result > 0) {
				EventBus.getDefault().post(new PreloadListenerEvent(3, adSlotId, 0, ""));
			} else {
				EventBus.getDefault().post(new PreloadListenerEvent(2, adSlotId, 2000, "未知错误，数据库存储失败"));
			}
		} else {
			Logger.error("Trace", "非开屏插屏类型，暂不回调事件");
		}
		
	}

	/**
	 * Unlike saveCacheItems, only slot type 9 ads are handled here, and the disk is checked first
	 * so that an already-downloaded video is reused instead of queued again.
	 */
	private void saveSingleCacheItems(List<Ad> ads, boolean markShownFirst) {
		Logger.info("VideoDownload", "保存单条数据库开始 saveSingleCacheItems start ads.size() = " + (ads == null ? 0 : ads.size()));
		if (ads == null || ads.size() <= 0) {
			Logger.error("REWARD_VIDEO", "保存数据库失败，广告列表信息为空");
			return;
		}
		for (int i = 0; i < ads.size(); i++) {
			int adSlotType = AdSlotManager.getInstance().getAdSlotType(ads.get(i).adslot_id);
			switch (adSlotType) {
			case 9:
				// Only slot type 9 ads with creative type 9 entries are handled here. Each
				// matching entry becomes one cache row; an ad without a meta group is skipped.
				if (judgeDataNull(ads.get(i)))
					break;
				for (int j = 0; j < ads.get(i).meta_group.size(); j++) {
					int creative_type = ads.get(i).meta_group.get(j).creative_type;
					switch (creative_type) {
					case 9:
						// A fresh item is built for each matching entry, so rows never share state
						// across entries.
						AdResourceCacheItem adResourceCacheItem = new AdResourceCacheItem();
						Ad ad = ads.get(i);
						if (ad != null) {
							Logger.info("VideoDownload", "markShownFirst = " + markShownFirst);
							if (markShownFirst) {
								// Runs before this entry's row is written, so only rows already
								// stored for the slot are affected, including rows from earlier
								// entries in this same loop.
								markShown(ad.adslot_id);
							}
							// Looked up by the video URL, so two entries with the same URL share
							// one cached file.
							boolean fileIsExists = DownloadManager.getInstance(mContext).isCached(ad.meta_group.get(j).video_url);
							Logger.info("VideoDownload", "fileIsExists--->"+fileIsExists);
							// A video missing on disk is saved as state 3 with an empty path and
							// queued for download. An existing file is saved as state 1 with its
							// local path and reported at once.
							if (!fileIsExists ) {
								//视频未下载 ，传递到下载队列;  视频存在 ---【1】缓存过， 【2】被删除
								adResourceCacheItem.setAdKey(ad.ad_key);
								adResourceCacheItem.setAdSlotId(ad.adslot_id);
								adResourceCacheItem.setResourceType(ad.meta_group.get(j).creative_type);
								adResourceCacheItem.setVideoUrl(ad.meta_group.get(j).video_url);
								adResourceCacheItem.setResourcePath(""); // 视频尚未下载，暂无本地地址
								adResourceCacheItem.setResourceCacheState(3);
								adResourceCacheItem.setExpireTime(ad.expiration_time);
								adResourceCacheItem.setIsNextShow(true);
								adResourceCacheItem.setLandpageResource(ad.html_snippet);
								adResourceCacheItem.setIsAutoCacheAd(AutoCacheAdManager.getInstance().isAutoCacheForUser(ad.adslot_id));
								adResourceCacheItem.setTemplateID(ad.meta_group.get(j).templateInfo == null ? 0 : ad.meta_group.get(j).templateInfo.getTemplateID());
								adResourceCacheItem.setAdListString(JsonUtils.toJson(ad));
								AdCacheDatabase.getInstance(mContext).saveCacheItem(adResourceCacheItem);

								DownloadVideoInfo downloadVideoInfo = new DownloadVideoInfo();
								downloadVideoInfo.setAdKey(ad.ad_key);
								downloadVideoInfo.setAdSlotId(ad.adslot_id);
								downloadVideoInfo.setVideoUrl(ad.meta_group.get(j).video_url);
								mDownloadVideoQueue.add(downloadVideoInfo);

								// The entry is queued even when the slot id is empty. Only the
								// download trigger is skipped, so the entry waits for the next
								// downloadVideoAction call.
								if (!TextUtils.isEmpty(ad.adslot_id)) {
									Logger.info("Trace", "ad.adslot_id = " + ad.adslot_id);
									downloadVideoAction(ad.adslot_id);
								} else {
									Logger.error("Trace", "保存数据库失败，当前广告对应广告位信息位空");
								}
							} else {
								//视频已存在 ，无需下载，直接存数据库，带本地地址
								Logger.info("Trace", "视频已经存在 --  无需下载---> 直接存数据库，带本地地址");
								// The path comes from the same URL that isCached just confirmed.
								String resourcePath = DownloadManager.getInstance(mContext).getCachedPath(ad.meta_group.get(j).video_url);
								Logger.info("Trace", "resourcePath ----->"+resourcePath);
								adResourceCacheItem.setAdKey(ad.ad_key);
								adResourceCacheItem.setAdSlotId(ad.adslot_id);
								adResourceCacheItem.setResourceType(ad.meta_group.get(j).creative_type);
								adResourceCacheItem.setVideoUrl(ad.meta_group.get(j).video_url);
								adResourceCacheItem.setResourcePath(resourcePath); // 有本地地址
								// Unlike the download branch, this row is stored with state 1 and
								// a non-empty local path.
								adResourceCacheItem.setResourceCacheState(1);
								adResourceCacheItem.setExpireTime(ad.expiration_time);
								adResourceCacheItem.setIsNextShow(true);
								adResourceCacheItem.setLandpageResource(ad.html_snippet);
								adResourceCacheItem.setIsAutoCacheAd(AutoCacheAdManager.getInstance().isAutoCacheForUser(ad.adslot_id));
								adResourceCacheItem.setTemplateID(ad.meta_group.get(j).templateInfo == null ? 0 : ad.meta_group.get(j).templateInfo.getTemplateID());
								adResourceCacheItem.setAdListString(JsonUtils.toJson(ad));
								AdCacheDatabase.getInstance(mContext).saveCacheItem(adResourceCacheItem);
								// The ready event and the ad hit are sent once the row is saved, so
								// listeners that query the cache find it.
								EventBus.getDefault().post(new PreloadListenerEvent(3, ad.adslot_id, 0, ""));
								// The ad hit is recorded only in this branch; a queued download
								// records no hit here.
								SdkEventReporter.getInstance(mContext).saveAdHit(ad.adslot_id, ad.ad_key, true);
							}

						} else {
							Logger.error("REWARD_VIDEO", "保存数据库失败，当前广告为空");
						}
						// This break ends only the inner switch, and the j loop continues with the
						// next entry.
						break;
					}
				}
				// Ends the slot type switch; the i loop then moves on to the next ad.
				break;
			}
		}
		// The size counts every entry still in the shared queue, not only those added by this
		// call.
		Logger.info("REWARD_VIDEO", "saveSingleCacheItems --2-> mDownloadVideoQueue.size() = "+mDownloadVideoQueue.size());
	}

	public void markShown(String adSlotId) {
		// The slot id is passed straight to the database. Every save path here calls this before
		// writing its new row, and so does loadAd through saveSingleCacheItems.
		AdCacheDatabase.getInstance(mContext).changeIsNextShowState(adSlotId);
	}

	private void downloadVideoAction(String adSlotId) {
		// Called once per queued entry by the savers, each time with the slot of the entry just
		// added.
		Logger.info("VideoDownload", "视频下载开关 downloadVideoAction  adSlotId = " + adSlotId);
		Logger.info("VideoDownload", "视频下载开关 KsyunAdSdkProxy.getInstance().getEnableDownload() = " + KsyunAdSdkProxy.getInstance().getEnableDownload());
		// When downloads are disabled nothing is posted, and queued entries stay in
		// mDownloadVideoQueue.
		if (KsyunAdSdkProxy.getInstance().getEnableDownload()) {
			// Re-read on every call, so a changed per-slot limit takes effect on the next
			// download.
			mCloudCacheNum = KsyunAdSdkProxy.getInstance().getMaxSingleAdSlotCacheNum();
			// Rows waiting for a download carry an empty path, so they all count as one. Example:
			// two rows with "" and one with "/a.mp4" give 2.
			int alreadyCacheNum = getSlotIdAdSize(adSlotId);
			Logger.info("VideoDownload", "视频下载开关 已经下载 alreadyCacheNum = " + alreadyCacheNum + ">>>最多下载数量 mCloudCacheNum = " + mCloudCacheNum);
			// Both branches post the same event, so this comparison changes only the log. Example:
			// with a limit of 3 and 5 distinct paths cached, the else branch still posts the full
			// queue.
			if (mCloudCacheNum > alreadyCacheNum) {
				Logger.info("VideoDownload", "视频下载开关 设置缓存数量 > 已经缓存数量 --------> 去下载 ");
				// Either way, the whole shared queue object is posted, including entries added by
				// earlier calls for other slots.
				EventBus.getDefault().post(new VideoUrlEvent(mDownloadVideoQueue));
			} else {
				EventBus.getDefault().post(new VideoUrlEvent(mDownloadVideoQueue));
			}
		}
	}
	
	/**
	 * 删除过期失效数据
	 */
	public void deleteExpireCacheItems() {
		// A null or empty id list means nothing to delete; both cases only log.
		List<Long> longsId = AdCacheDatabase.getInstance(mContext).checkExprieAndNotNextShowCacheItems();
		if (longsId != null) {
			if (longsId.size() > 0) {
				// All expired ids are removed in one call, by row id.
				AdCacheDatabase.getInstance(mContext).deleteCacheItem(longsId);
				Logger.info("VideoDownload", " 删除过期数据 ----> 完成");
			} else {
				Logger.info("VideoDownload", "longsId.size() == 0 没有过期数据");
			}
		} else {
			Logger.info("VideoDownload", "longsId == null 没有过期数据");
		}
	}

	public void deleteCacheVideo() {
		// Only the download manager is asked to delete; this method leaves rows in AdCacheDatabase
		// untouched.
		DownloadManager.getInstance(mContext).deleteVideo();
	}
	/**
	 * 获取广告位下缓存过的广告数量
	 * @param adSlotId
	 */
	public int getSlotIdAdSize(String adSlotId){
		// Counts distinct resource paths, not rows. Rows sharing a path, including rows saved with
		// an empty path, count once. Example: paths "/a.mp4", "/a.mp4", "/b.mp4" give 2.
		Set<String> cachedSet = new HashSet<String>();
		// A null or empty result from the database leaves the set empty, so the method returns 0.
		List<AdResourceCacheItem> resourceCacheItem = AdCacheDatabase.getInstance(mContext).getCacheItems(adSlotId);
		if(resourceCacheItem!=null && resourceCacheItem.size()>0){
			for(int i =0 ; i<resourceCacheItem.size();i++){
				AdResourceCacheItem item = resourceCacheItem.get(i);
				// Null items and null paths are skipped, while an empty path is still counted.
				if(item!=null && item.getResourcePath()!=null){
					cachedSet.add(item.getResourcePath());
					Logger.info("CACHE_RESOURCE", "adNum = " + cachedSet.size());
				}
			}
		}
		return cachedSet.size();
	}

	/**
	 * 假如该广告位下 当前时间无广告可展示，返回false
	 *
	 * @param adSlotId
	 * @return
	 */
	public boolean hasAd(String adSlotId) {
		Logger.info("Trace", "判断广告位 - " + adSlotId + "是否为当前appId所属广告位");
		Logger.info("Trace", "判断广告位 - " + AdSlotManager.getInstance().getAdSlotInfoList().toString() + "是否为当前appId所属广告位");

		// The list is read once from AdSlotManager and searched linearly for an exact id match.
		List<AdSlotInfo> info = AdSlotManager.getInstance().getAdSlotInfoList();
		AdSlotInfo adSlotInfo = null;
		if (info != null && info.size() > 0) {
			for (int i = 0; i < info.size(); i++) {
				// The slot must appear in AdSlotManager's list for this app; an unknown id returns
				// false without touching the cache.
				if (info.get(i).adslot_id != null && info.get(i).adslot_id.equals(adSlotId)) {
					adSlotInfo = info.get(i);
					break;
				}
			}
			if (adSlotInfo != null) {
				boolean isHaveAd ;
				// Reached with an empty id only when a listed slot also has an empty id: "" equals
				// "", so the match succeeds, but this check then returns false without reading the
				// cache.
				if (!TextUtils.isEmpty(adSlotId)) {
					// Expired rows are purged first, so an expired cached ad never makes this
					// return true.
					clearExpired();
					isHaveAd = AdCacheDatabase.getInstance(mContext).isHaveLocalCacheItems(adSlotId);
				} else  {
					isHaveAd = false;
					Logger.error("Trace", "广告位Id为空");
                }
				if (isHaveAd) {
					Logger.info("Trace", "广告位 - " + adSlotId + "有已缓存广告资源");
					Logger.info("LOADED_VIDEO", "广告位 - " + adSlotId + "有已缓存广告资源");
					return true;
				} else {
					Logger.info("Trace", "广告位 - " + adSlotId + "无已缓存广告资源");
					Logger.info("LOADED_VIDEO", "广告位 - " + adSlotId + "无已缓存广告资源");
					return false;
				}
			} else {
				Logger.error("Trace", "广告位 - " + adSlotId + "不属于当前AppId");
				return false;
			}
		} else  {
			Logger.error("Trace", "当前AppId下无广告位");
			return false;
		}
	}

	/**
	 * Unlike hasAd, there is no check that the slot belongs to AdSlotManager's list; any id is
	 * looked up directly.
	 */
	public AdInfo getAdInfo(String adSlotId) {
		AdInfo adInfo = null;
		// Purges expired rows before the lookup, so an expired ad is never returned. Returns null
		// when the slot has no cached rows left.
		clearExpired();
		boolean isCachedExist = AdCacheDatabase.getInstance(mContext).isHaveLocalCacheItems(adSlotId);
        Logger.info("CACHE_RESOURCE", "isCachedExist = " + isCachedExist);
		if (isCachedExist) {
			Logger.info("CACHE_RESOURCE", " 获取广告信息  返回缓存数据");
			// Called only after the existence check, so the database's handling of a slot without
			// rows is never relied on here.
			adInfo = AdCacheDatabase.getInstance(mContext).getCacheAdAndVideoPath(adSlotId);
		}
		return adInfo;
	}

	/**
	 * Public alias for deleteExpireCacheItems, which both hasAd and getAdInfo call before they
	 * read the cache.
	 */
	public void clearExpired() {
		deleteExpireCacheItems();
	}
}
