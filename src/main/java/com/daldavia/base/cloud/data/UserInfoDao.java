/*
 * Keeps user records in UserInfo.xml in the cloud data folder, with XStream aliases that map
 * UserInfoEvent to the root element and each UserInfo to an Event element. Every change is a full
 * read-modify-write. addUser, updateUser and removeUser load the document through
 * getUserInfoEvent, change the list in UserInfoEvent, and pass it to saveUserInfoEvent, which
 * sorts the list by user ID and rewrites the file.
 */
package com.daldavia.base.cloud.data;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

import java.util.Collections;

public class UserInfoDao {
	
	/**
	 * TAG
	 */
	private static final String TAG = "UserInfoDao";
	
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
     * constructor<br>
     * <br>
     * インスタンスが生成された時に対象となる文書ファイルの設定及びXStreamオブジェクトを生成する。<br>
     * 
     * @param context
     */
	public UserInfoDao(Context context){
		
		this.context = context;
		
		// xstreamの生成
		xstream = setupXStreamObject();
		
		// ファイルパス全体の設定
		path = Utils.getGuideWitCloudDataFolder(context);

		// ファイル名の設定
		fileName = "UserInfo.xml";
		
	}
	
	/**
	 * UserInfoEventの取得。<br><br>
	 * たとえXMLファイルが読み込めなくても必ずUserInfoEventオブジェクトを返す。<br>
	 * 
	 * 
	 * @return UserInfoEventオブジェクト
	 */
	public UserInfoEvent getUserInfoEvent(){
		
		UserInfoEvent userinfo = null;
		
		// A null read result is replaced by an empty event, so the mutators below always have a
		// list to work on.
		Object object = Utils.readFromXML(context, getFileFullPath(), xstream);
		if(object == null){
			userinfo = new UserInfoEvent();
		} else {
			userinfo = (UserInfoEvent) object;
		}
		return userinfo;
	}
	
	/**
	 * 指定されたUserInfoEventオブジェクトをXMLに変換して保存する。
	 * 
	 * @return 正常時は true、そうでない場合は false
	 */
	public boolean saveUserInfoEvent(UserInfoEvent userInfo){
	
		// Sorts the caller's list in place with UserInfo.compareTo, which compares appUserId
		// case-sensitively, so every entry needs a non-null ID. Lookups in UserInfoEvent ignore
		// case, so IDs that differ only in case sort apart but still match each other.
		Collections.sort(userInfo.getUsers());	// ユーザーIDの昇順でソート
		// The document is serialized once here for the verbose log and again by the write below.
		Log.v(TAG, xstream.toXML(userInfo));
		return Utils.writeXMLFile(context, path, fileName, xstream, userInfo);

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
		 
			// xml
			//<UserInfoEvent>
			//	<EventArray>
			//			<Event>
			//				<AppUserId>10000</AppUserId>
			//				<TerminalId>450</TerminalId>
			//				<Sex>1</Sex>
			//				<Generation>1977</Generation>
			//				<Region1>44</Region1>
			//				<Region2>441</Region2>
			//				<Region3>4410</Region3>
			//				<ModifyDate>20110816101010</ModifyDate>
			//				<SentDate></SentDate>
			//			</Event>
			//	</EventArray>
			//</UserInfoEvent>
		
	    	xstream.alias("UserInfoEvent", UserInfoEvent.class);
	    	xstream.alias("Event", UserInfo.class);
	    	xstream.aliasField("EventArray", UserInfoEvent.class, "users");
	    	xstream.aliasField("AppUserId", UserInfo.class, "appUserId");
	    	xstream.aliasField("TerminalId", UserInfo.class, "terminalId");
	    	xstream.aliasField("Sex", UserInfo.class, "sex");
	    	xstream.aliasField("Generation", UserInfo.class, "generation");
	    	xstream.aliasField("Region1", UserInfo.class, "region1");
	    	xstream.aliasField("Region2", UserInfo.class, "region2");
	    	xstream.aliasField("Region3", UserInfo.class, "region3");
	    	xstream.aliasField("ModifyDate", UserInfo.class, "modifyDate");
	    	xstream.aliasField("SentDate", UserInfo.class, "sentDate");

			return xstream;
	}

	/**
	 * ファイルのフルパスを返します
	 * 
	 * @return ファイルのフルパス
	 */
	private String getFileFullPath(){
		return path + fileName;
	}
	
	/**
	 * 
	 * 指定されたUserInfoを末尾に追加する。<br><br>
	 * 
	 * @param user
	 */
	public void addUser(UserInfo user) {
		
		// No duplicate check is made: adding an ID that is already stored leaves two entries, and
		// updateUser then replaces only the first after sorting.
		UserInfoEvent userinfo = getUserInfoEvent();
		userinfo.addUser(user);	// 末尾に追加
		saveUserInfoEvent(userinfo);
		
	}
	
	/**
	 * 
	 * 指定されたUserInfoを更新する。<br><br>
	 * IDが一致する既存のユーザー情報を置き換える。<br>
	 * 
	 * @param user
	 */
	public void updateUser(UserInfo user) {
		
		// When no stored ID matches, the list is unchanged but the file is still rewritten.
		UserInfoEvent userinfo = getUserInfoEvent();
		userinfo.updateUser(user);	// ID指定で更新
		saveUserInfoEvent(userinfo);
		
	}
	
	/**
	 * 
	 * 指定されたUserInfoを削除する。<br><br>
	 *
	 * @param user
	 */
	public void removeUser(UserInfo user) {
		
		// The user must be non-null, because UserInfoEvent.removeUser reads its ID before any null
		// check.
		UserInfoEvent userinfo = getUserInfoEvent();
		userinfo.removeUser(user);	// ID指定で削除
		saveUserInfoEvent(userinfo);
		
		
	}

}
