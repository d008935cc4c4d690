/*
 * Records how the user interacts with smart-info items and persists it through the statistics
 * DAOs. Link clicks and detail views each add a new timestamped record to their own event store.
 * List or banner display, bookmark, read and comment instead update one SmartInfoStatistics entry
 * per item, creating it on first use. Every entry is keyed by a global ID: the current country
 * prefix plus the item ID padded to eight characters. Each created entry is stamped with the first
 * stored user's app user ID and terminal ID. Each public method loads the stored event, changes it
 * in memory and saves it back before returning.
 */
package com.daldavia.base.smartinfo.cloud.data;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.base.cloud.data.UserInfo;
import com.daldavia.base.cloud.data.UserInfoDao;
import com.daldavia.base.settings.language.Config;
import com.daldavia.base.smartinfo.SmartInfoManager;
import com.daldavia.base.smartinfo.data.RecommendProfile;
import com.daldavia.base.smartinfo.data.SmartInfoComment;
import com.daldavia.base.smartinfo.data.SmartRecord;
import com.daldavia.base.util.Utils;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName: SmartInfoStatisticsLogic 
 * @Description: 统计服务的处理服务类
 */
public class SmartInfoStatisticsLogic {
	private static final String TAG = "SmartInfoStatisticsLogic";
	
	/**
	 * Click Link
	 * @Method: doLinkClicked
	 */
	public static void doLinkClicked(Context ctx, String smartInfoID, String linkType) {
		// 当前用户
		UserInfoDao dao = new UserInfoDao(ctx);
		// The first stored user is taken as the current one, so at least one user must exist or
		// get(0) throws; every path that creates an entry repeats this lookup.
		UserInfo user = dao.getUserInfoEvent().getUsers().get(0);
		// 取得SmartInfoLinkStatistics
		SmartInfoLinkStatisticsDao smartInfoLinkStatisticsDao = new SmartInfoLinkStatisticsDao(ctx);
		SmartInfoLinkStatisticsEvent event = smartInfoLinkStatisticsDao.getSmartInfoLinkStatisticsEvent();
		//创建实体类
		SmartInfoLinkStatistics link = new SmartInfoLinkStatistics();
		link.setAppUserId(user.getAppUserId());
		link.setCarrierId(user.getTerminalId());
		// The stored ID is the country-prefixed, zero-padded global form, not the raw smartInfoID
		// passed in, and getGlobalId needs ctx to be an Activity.
		link.setSmartInfoID(getGlobalId(ctx, smartInfoID));
		link.setLinkType(linkType);
		link.setLinkDate(Utils.getCurrentDateTimeGMT());
		
		// A new record is added for every click without looking for earlier ones, so clicking the
		// same link twice stores two records; the click time is in GMT via Utils.
		event.addSmartInfoLinkStatistics(link);
		smartInfoLinkStatisticsDao.saveSmartInfoLinkStatisticsEvent(event);
	}

	/**
	 * Detail displayed
	 * @Method: doDetailDisplayed
	 */
	public static void doDetailDisplayed(Context ctx, String smartInfoID) {
		// 当前用户
		UserInfoDao dao = new UserInfoDao(ctx);
		UserInfo user = dao.getUserInfoEvent().getUsers().get(0);
		// 取得SmartInfoDetailStatistics
		SmartInfoDetailStatisticsDao smartInfoDetailStatisticsDao = new SmartInfoDetailStatisticsDao(ctx);
		SmartInfoDetailStatisticsEvent event = smartInfoDetailStatisticsDao.getSmartInfoDetailStatisticsEvent();
		//创建实体类
		SmartInfoDetailStatistics detail = new SmartInfoDetailStatistics();
		detail.setAppUserId(user.getAppUserId());
		detail.setCarrierId(user.getTerminalId());
		// As with link clicks, each detail view adds a separate dated record rather than raising a
		// counter.
		detail.setSmartInfoID(getGlobalId(ctx, smartInfoID));
		detail.setReferDate(Utils.getCurrentDateTimeGMT());
		
		event.addSmartInfoDetailStatistics(detail);
		smartInfoDetailStatisticsDao.saveSmartInfoDetailStatisticsEvent(event);
	}
	
	/**
	 * Displayed
	 * @Method: doListDisplayed
	 */
	public static void doListDisplayed(Context ctx, List<String> smartInfoIDList) {
		// 取得SmartInfoStatistics
		SmartInfoStatisticsDao smartInfoDisplayedStatisticsDao = new SmartInfoStatisticsDao(ctx);
		// The statistics event is read once before the loop and saved once after it, so all IDs in
		// the list are counted in a single write.
		SmartInfoStatisticsEvent event = smartInfoDisplayedStatisticsDao.getSmartInfoStatisticsEvent();
		
		//当前用户
		UserInfoDao dao = new UserInfoDao(ctx);
		UserInfo user = dao.getUserInfoEvent().getUsers().get(0);
		
		//获取当前APP版本
		String version = "";
		// If the package lookup throws, version stays empty; the same value is used for every new
		// entry created in the loop.
		try {
			version += ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}

		SmartRecord temp;
		for (String smartInfoID : smartInfoIDList) {
			String globalID = getGlobalId(ctx, smartInfoID);
			// The lookup uses the global ID, so the same local ID under another country prefix
			// gets its own entry.
			SmartInfoStatistics smartInfoDisplayedInfo = event.getSmartInfoStatisticsById(globalID);
			//存在则加1
			if(smartInfoDisplayedInfo != null) {
				// An item already tracked only has its display count raised by one; its title,
				// writer, flags and comment are left as they were.
				smartInfoDisplayedInfo.setDisplayNum(smartInfoDisplayedInfo.getDisplayNum() + 1);
				continue;
			}
			//创建
			smartInfoDisplayedInfo = new SmartInfoStatistics();
			smartInfoDisplayedInfo.setAppUserId(user.getAppUserId());
			smartInfoDisplayedInfo.setCarrierId(user.getTerminalId());
			smartInfoDisplayedInfo.setSmartInfoID(globalID);
			// The recommend profile is searched with the raw local ID, not the global one, and
			// supplies the title and writer copied into the new entry.
			temp = getSmartInfoRecord(ctx, smartInfoID);
			smartInfoDisplayedInfo.setSmartInfoTitle(temp.getTitleDisplayString());
			smartInfoDisplayedInfo.setWriterName(temp.getWriter());
			smartInfoDisplayedInfo.setAppVersion(version);
			// A new entry starts unbookmarked and unread, with no comment or evaluation, and with
			// a display count of 1 because this call is its first display.
			smartInfoDisplayedInfo.setFavoriteFlg("0");
			smartInfoDisplayedInfo.setReadFlg("0");

			smartInfoDisplayedInfo.setComment("");
			smartInfoDisplayedInfo.setDisplayNum(1);
			smartInfoDisplayedInfo.setEvaluate("");
			smartInfoDisplayedInfo.setEvaluateDate("");
			
			event.addSmartInfoStatistics(smartInfoDisplayedInfo);
		}
		//写入保存文件
		smartInfoDisplayedStatisticsDao.saveSmartInfoStatisticsEvent(event);
	}
	
	/**
	 * Banner displayed
	 */
	public static void doBannerDisplayed(Context ctx, String smartInfoID) {
		List<String> smartInfoIDList = new ArrayList<String>();
		smartInfoIDList.add(smartInfoID);
		// A banner showing is counted exactly like a one-item list display, so banner and list
		// views add to the same display count.
		doListDisplayed(ctx, smartInfoIDList);
	}
	
	/**
	 * UnBookmark
	 * @Method: doUnBookMark
	 */
	public static void doUnBookMark(Context ctx, String smartInfoID) {
		// 取出SmartInfoStatisticsEvent
		SmartInfoStatisticsEvent event = getSmartInfoStatisticsEvent(ctx);
		
		//获取当对应smartInfoID的Info数据
		SmartInfoStatistics info = getOrCreateSmartInfoStatistics(ctx, event, smartInfoID);
		//更改Favorite标志
		info.setFavoriteFlg("0");
		//写入保存文件
		updateOrAddSmartInfoStatistics(ctx, event, info);
	}
	
	/**
	 * Bookmark
	 * @Method: doBookMark
	 */
	public static void doBookMark(Context ctx, String smartInfoID) {
		//取出SmartInfoStatisticsEvent
		SmartInfoStatisticsEvent event = getSmartInfoStatisticsEvent(ctx);
		
		//获取当对应smartInfoID的Info数据
		SmartInfoStatistics info = getOrCreateSmartInfoStatistics(ctx, event, smartInfoID);
		
		//更改Favorite标志
		info.setFavoriteFlg("1");

		//写入保存文件
		updateOrAddSmartInfoStatistics(ctx, event, info);
	}
	
	/**
	 * Read
	 * @Method: doRead
	 */
	public static void doRead(Context ctx, String smartInfoID) {
		//取出SmartInfoStatisticsEvent
		SmartInfoStatisticsEvent event = getSmartInfoStatisticsEvent(ctx);
		
		//获取当对应smartInfoID的Info数据
		SmartInfoStatistics info = getOrCreateSmartInfoStatistics(ctx, event, smartInfoID);
		
		// 更改read标志
		info.setReadFlg("1");
		//写入保存文件
		updateOrAddSmartInfoStatistics(ctx, event, info);
	}

	/**
	 * doComment
	 * @Method: doComment
	 */
	public static void doComment(Context ctx, SmartInfoComment smartInfoComment) {
		// The comment object carries the raw item ID; it is turned into the global form inside the
		// lookup helpers.
		String smartInfoID = smartInfoComment.getID();
		//取出SmartInfoStatisticsEvent
		SmartInfoStatisticsEvent event = getSmartInfoStatisticsEvent(ctx);
		
		//获取当对应smartInfoID的Info数据
		SmartInfoStatistics info = getOrCreateSmartInfoStatistics(ctx, event, smartInfoID);

		// 更新Comment信息
		info.setComment(smartInfoComment.getComment());
		// 更新Evaluate信息
		info.setEvaluate(smartInfoComment.getPoint());
		// The comment, point and evaluation time overwrite earlier values on this item's entry, so
		// only the latest comment is kept.
		info.setEvaluateDate(Utils.getCurrentDateTimeGMT());
		//写入保存文件
		updateOrAddSmartInfoStatistics(ctx, event, info);
	}
	
	/**
	 * 每种信息中的计数器清零
	 * 
	 * @param ctx
	 */
	public static void setCountZero(Context ctx) {
		// 取得DB
		SmartInfoStatisticsDao smartInfoDisplayedStatisticsDao = new SmartInfoStatisticsDao(
				ctx);
		// Resets every stored item's display count to zero while keeping its flags, comment and
		// evaluation; if the event has no list, nothing is reset but the event is still saved.
		SmartInfoStatisticsEvent event = smartInfoDisplayedStatisticsDao.getSmartInfoStatisticsEvent();
		List<SmartInfoStatistics> eventList = new ArrayList<SmartInfoStatistics>();
		eventList = event.getEvents();
		if (eventList != null) {
			for (int i = 0; i < eventList.size(); i++) {
				SmartInfoStatistics obj = eventList.get(i);
				obj.setDisplayNum(0);
				event.updateOrAddSmartInfoStatistics(obj);
			}
		}
		// 写入保存文件
		smartInfoDisplayedStatisticsDao.saveSmartInfoStatisticsEvent(event);
	}

	/**
	 * 更新或保存SmartInfoStatistics
	 * @param ctx
	 * @param info
	 */
	private static void updateOrAddSmartInfoStatistics(Context ctx, SmartInfoStatistics info) {
		//取出SmartInfoStatisticsEvent
		SmartInfoStatisticsDao dao = new SmartInfoStatisticsDao(ctx);
		// This overload re-reads the stored event itself instead of taking one from the caller, so
		// it merges into whatever is currently saved.
		SmartInfoStatisticsEvent event = dao.getSmartInfoStatisticsEvent();
		
		//跟新或者更新信息
		event.updateOrAddSmartInfoStatistics(info);

		//写入保存文件
		dao.saveSmartInfoStatisticsEvent(event);
	}
	
	/**
	 * 更新或保存SmartInfoStatistics
	 * @param ctx
	 * @param info
	 */
	private static void updateOrAddSmartInfoStatistics(Context ctx, SmartInfoStatisticsEvent event, SmartInfoStatistics info) {
		// The caller's event, the one it loaded and changed, is merged and saved, so one read
		// pairs with one write.
		SmartInfoStatisticsDao dao = new SmartInfoStatisticsDao(ctx);
		//跟新或者更新信息
		event.updateOrAddSmartInfoStatistics(info);
		//写入保存文件
		dao.saveSmartInfoStatisticsEvent(event);
	}
	
	/**
	 * if no then create
	 * @param ctx
	 * @param smartInfoID
	 * @return SmartInfoStatistics
	 */
	private static SmartInfoStatistics getOrCreateSmartInfoStatistics(Context ctx, SmartInfoStatisticsEvent event, String smartInfoID) {
		// An existing entry is returned as it is, so its flags, count and comment carry into the
		// caller's change.
		SmartInfoStatistics info = getSmartInfoStatistics(ctx, event, smartInfoID);
		if(info != null) {
			return info;
		}
		info = new SmartInfoStatistics();
		//当前用户
		UserInfoDao dao = new UserInfoDao(ctx);
		UserInfo user = dao.getUserInfoEvent().getUsers().get(0);
		info.setAppUserId(user.getAppUserId());
		info.setCarrierId(user.getTerminalId());
		info.setSmartInfoID(getGlobalId(ctx, smartInfoID));
		//调取相关信息
		SmartRecord temp = getSmartInfoRecord(ctx, smartInfoID);
		// If the item is not in the recommend profile, temp is null and the resulting exception is
		// only logged, leaving title and writer unset on the new entry.
		try {
			info.setSmartInfoTitle(temp.getTitleDisplayString());
			info.setWriterName(temp.getWriter());
		} catch (Exception e) {
			Log.v(TAG,"getSmartRecordError id="+smartInfoID);
		}
		//获取当前APP版本
		String version = "";
		try {
			// Same version lookup as in doListDisplayed; on failure an empty string is stored.
			version += ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		info.setAppVersion(version);
		info.setFavoriteFlg("0");
		info.setComment("");
		// A record created here starts with a display count of 0, so bookmarking, reading or
		// commenting never counts as a display.
		info.setDisplayNum(0);
		info.setEvaluate("");
		info.setEvaluateDate("");
		//返回当前信息
		return info;
	}
	
	/**
	 * 得到SmartInfo数据
	 * @param ctx
	 * @param smartInfoID
	 * @return SmartInfoStatistics
	 */
	private static SmartInfoStatistics getSmartInfoStatistics(Context ctx, SmartInfoStatisticsEvent event, String smartInfoID) {
		// Searches only the event passed in; returns null when the item has no entry yet.
		String globalID = getGlobalId(ctx, smartInfoID);
		SmartInfoStatistics info = event.getSmartInfoStatisticsById(globalID);
		return info;
	}
	
	/**
	 * 得到SmartInfo数据
	 * @param ctx
	 * @param smartInfoID
	 * @return SmartInfoStatistics
	 */
	private static SmartInfoStatistics getSmartInfoStatistics(Context ctx, String smartInfoID) {
		// Same lookup as the overload above, but a fresh event is loaded from storage on each
		// call.
		String globalID = getGlobalId(ctx, smartInfoID);
		SmartInfoStatisticsDao dao = new SmartInfoStatisticsDao(ctx);
		SmartInfoStatisticsEvent event = dao.getSmartInfoStatisticsEvent();
		SmartInfoStatistics info = event.getSmartInfoStatisticsById(globalID);
		return info;
	}
	
	/**
	 * 取出SmartInfoStatisticsEvent
	 * @param ctx
	 * @return SmartInfoStatisticsEvent
	 */
	private static SmartInfoStatisticsEvent getSmartInfoStatisticsEvent(Context ctx) {
		// Each call creates a new DAO and reads the stored event; callers hold the returned event
		// and hand it to the update overload.
		SmartInfoStatisticsDao dao = new SmartInfoStatisticsDao(ctx);
		SmartInfoStatisticsEvent event = dao.getSmartInfoStatisticsEvent();
		return event;
	}
	
	/**
	 * 根据当前国家得到全球编号
	 * @param ctx
	 * @param smartInfoID
	 * @return
	 */
	private static String getGlobalId(Context ctx, String smartInfoID) {
		// ctx must be an Activity whose application is BabyCalApplication; any other Context fails
		// the cast with ClassCastException.
		BabyCalApplication application = (BabyCalApplication) ((Activity) ctx).getApplication();
		int countryIndex = application.getCurrentCountryIndex();
		// Pads the ID on the left to eight characters: "123" gives "00000000123".substring(3) =
		// "00000123", then the country prefix goes in front. An ID longer than eight keeps only
		// its last eight characters, e.g. "1234567890" becomes "34567890"; a null ID throws.
		String result = Config.getCountryPrefixByIndex(countryIndex) + ("00000000" + smartInfoID).substring(smartInfoID.length());
		return result;
	}
	
	/**
	 * 得到SMArtInfoRecord 
	 * @param ctx
	 * @param smartInfoID
	 * @return SmartRecord
	 */
	private static SmartRecord getSmartInfoRecord(Context ctx, String smartInfoID) {
		// Returns null when no record with that ID is in the current profile; the ID match ignores
		// case.
		SmartRecord smartRecord = getRecommendProfile(ctx).getSmartRecordById(smartInfoID);
		return smartRecord;
	}
	
	/**
	 * 得到getRecommendProfile
	 * @param ctx
	 * @return
	 */
	private static RecommendProfile getRecommendProfile(Context ctx) {
		RecommendProfile profile = getSmartInfoManager(ctx).getRecommendProfile();
		return profile;
	}
	
	/**
	 * 得到SmartInfoManager
	 * @param ctx
	 * @return
	 */
	private static SmartInfoManager getSmartInfoManager(Context ctx) {
		// Casts the same way as getGlobalId, so a context that is not an Activity fails here too.
		SmartInfoManager manager = ((BabyCalApplication) ((Activity) ctx).getApplication())
		.getSmartInfoManager();
		return manager;
	}
}
