/*
 * Persists a list of app launch records as one XML document in the folder returned by
 * Utils.getGuideWitCloudDataFolder. The constructor fixes the XStream mapping and the file
 * location. getAppLaunchInfoEvent reads the whole document and saveAppLaunchInfoEvent rewrites it.
 * addAppLaunchInfo chains the two, so each append loads every stored record, adds one and writes
 * them all back.
 */
package com.daldavia.base.cloud.data;

import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

public class AppLaunchInfoDao {
	
	/**
	 * TAG
	 */
	private static final String TAG = "AppLaunchInfoDao";
	
	/**
	 * Context
	 */
	private Context context;

	/**
	 * xstream
	 */
	private XStream xstream;

	/**
	 * path
	 */
	private String path;
	
	/**
	 * fileName
	 */
	private String fileName;
	
	/**
	 * constructor
	 * 
	 * @param context
	 */
	public AppLaunchInfoDao(Context context){
		
		this.context = context;
		
		// xstreamの生成
		xstream = setupXStreamObject();
		
		// ファイルパス全体の設定
		path = Utils.getGuideWitCloudDataFolder(context);

		// ファイル名の設定
		fileName = "AppLaunchInfo.xml";

	}
	
	/**
	 * AppLaunchInfoEventの取得。<br><br>
	 * たとえXMLファイルが読み込めなくても必ずAppLaunchInfoEventオブジェクトを返す。<br>
	 * 
	 * 
	 * @return AppLaunchInfoEventオブジェクト
	 */
	public AppLaunchInfoEvent getAppLaunchInfoEvent(){
		
		AppLaunchInfoEvent appinfo = null;
		
		// When the read yields null, an empty event is used instead, so callers always get an
		// object they can append to.
		Object object = Utils.readFromXML(context, getFileFullPath(), xstream);
		if(object == null){
			appinfo = new AppLaunchInfoEvent();
		} else {
			// A document whose root maps to another class fails this cast with a
			// ClassCastException.
			appinfo = (AppLaunchInfoEvent) object;
		}
		return appinfo;

	}
	
	/**
	 * 指定されたAppLaunchInfoEventオブジェクトをXMLに変換して保存する。
	 * 
	 * @return 正常時は true、そうでない場合は false
	 */
	public boolean saveAppLaunchInfoEvent(AppLaunchInfoEvent appLaunchInfoEvent){
	
		// ストレージ上のファイルを書き換え
		return Utils.writeXMLFile(context, path, fileName, xstream, appLaunchInfoEvent);

	}

	/**
	 * XStreamオブジェクトを生成して返す。<br><br>
	 * 使用時にはこのメソッドを通じてXStreamの利用準備をする。<br>
	 * 
	 * 
	 * @return XStreamオブジェクト
	 */
	private XStream setupXStreamObject(){
		XStream xstream = new XStream();
		
		xstream.alias("AppLaunchInfoEvent", AppLaunchInfoEvent.class);
		// The Event alias is also registered for UserInfo in UserInfoDao; each DAO builds its own
		// XStream instance, so the two mappings do not collide.
		xstream.alias("Event", AppLaunchInfo.class);
		xstream.aliasField("EventArray", AppLaunchInfoEvent.class, "appLaunchInfoEvents");
		xstream.aliasField("UserId", AppLaunchInfo.class, "appUserId");
		xstream.aliasField("TerminalId", AppLaunchInfo.class, "carrierId");
		xstream.aliasField("LaunchDate", AppLaunchInfo.class, "appStartUpDate");

		return xstream;
	}
	
	/**
	 * ファイルのフルパスを返します
	 * 
	 * @return ファイルのフルパス
	 */
	private String getFileFullPath(){
		// No separator is inserted between the two parts, so the folder string must already end
		// with one.
		return path + fileName;
	}

	/**
	 * 
	 * 指定されたAppLaunchInfoを末尾に追加する。<br><br>
	 * 
	 * @param appInfo
	 */
	public void addAppLaunchInfo(AppLaunchInfo appInfo) {
		
		AppLaunchInfoEvent appinfo = getAppLaunchInfoEvent();
		appinfo.addAppLaunchInfo(appInfo);
		saveAppLaunchInfoEvent(appinfo);
		
	}


}
