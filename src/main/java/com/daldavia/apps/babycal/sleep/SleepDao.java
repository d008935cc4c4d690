/*
 * Loads and saves a SleepEvent as the XML file SleepEvent.xml inside a given folder, using XStream
 * with element names set up in the constructor. Both reading and writing sort the list newest
 * first by comparing registration strings. Adding a record reads the whole file, appends the
 * record and rewrites the file.
 */
package com.daldavia.apps.babycal.sleep;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

import java.util.Collections;
import java.util.Comparator;

/**
 * 寝んねイベントのDAO(Data Access Object)クラスです。<br>
 */
public class SleepDao {
	private static final String TAG = "SleepDao";
	private Context context;

	private XStream xstream;
	private String path;
	private String fileName;
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param path 保存先フォルダ
	 */
	public SleepDao(Context context,String path) {
		this.context = context;

		// The aliases must be registered before any read or write, so XStream is configured once
		// per DAO here.
		this.xstream = setupXStreamObject();
		
		this.path = path;

		this.fileName = "SleepEvent.xml";
	}

	/**
	 * 寝んねイベントを取得します。<br>
	 * 
	 * @return 寝んねイベント、ファイルがない場合はnull
	 */
	public SleepEvent getSleepEvent() {
		// A null result is passed back as null and left unsorted. Any other result is cast to
		// SleepEvent and sorted in place.
		Object obj = Utils.readFromXML(context, getFileFullPath(), xstream);
		SleepEvent sleepEvent = null;
		if(obj!=null){
			sleepEvent = (SleepEvent)obj;
			sortSleepList(sleepEvent);
		}
		return sleepEvent;
	}

	/**
	 * 新しい寝んねイベントを登録します。<br>
	 * 
	 * @param sleep 寝んねイベント
	 * @return 登録成功の場合はtrue、失敗の場合はfalse
	 */
	public boolean addSleep(Sleep sleep) {
		SleepEvent sleepEvent = getSleepEvent();
		// ＸＭＬファイルなかったら　空を生成
		if(sleepEvent == null){
			sleepEvent = new SleepEvent();
		}
		// The new record goes to the end of the list, then the sort moves it into date order
		// before the file is written.
		sleepEvent.addSleep(sleep);

		Log.v(TAG, xstream.toXML(sleepEvent));
		sortSleepList(sleepEvent);
		return Utils.writeXMLFile(context, path, fileName, xstream, sleepEvent);
	}

	/**
	 * 寝んねイベントを保存します。<br>
	 * 
	 * @param sleep 寝んねイベント
	 * @return 成功の場合はtrue、失敗の場合はfalse
	 */
	public boolean saveSleepEvent(SleepEvent sleep) {
		Log.v(TAG, xstream.toXML(sleep));
		sortSleepList(sleep);

		return Utils.writeXMLFile(context, path, fileName, xstream, sleep);
	}

	
	/**
	 * XStreamにデータオブジェクトのプロパティを設定します。<br>
	 */
	private XStream setupXStreamObject() {
		XStream xstream = new XStream();

		xstream.alias("SleepEvent", SleepEvent.class);
		// The list is written as an EventArray element, and each Sleep as an Event element.
		// Existing files depend on these names, so renaming any alias stops them from being read.
		xstream.aliasField("EventArray", SleepEvent.class, "sleepList");
		
		xstream.alias("Event", Sleep.class);
		xstream.aliasField("BabyName", Sleep.class, "babyName");
		xstream.aliasField("RegisteDateTime", Sleep.class, "registeDateTime");
		xstream.aliasField("SleepTime", Sleep.class, "sleepTime");
		xstream.aliasField("Memo", Sleep.class, "memo");
		xstream.aliasField("ImageName", Sleep.class, "imageName");
		xstream.aliasField("Mind", Sleep.class, "mind");

		return xstream;
	}

	/**
	 * ファイルフルパスの取得
	 */
	private String getFileFullPath() {
		// This is plain concatenation, so path must end with a separator; for example, "/data/x/"
		// gives "/data/x/SleepEvent.xml".
		return path + fileName;
	}
	
	/**
	 * 
	 * 寝んねイベントを登録日時によって降順にソートする。<br>
	 *
	 */
	private void sortSleepList(SleepEvent sleepEvent){
		// 登録日時で降順ソート
		Collections.sort(sleepEvent.getSleepList(), new SleepDao.SleepComparator(SleepComparator.DESC));
	}
	
	/**
	 * Sleepを比較する。
	 *
	 */
	public class SleepComparator implements Comparator<Sleep>{

		/**
		 * ASC keeps natural String order; DESC multiplies every result by -1 to reverse it.
		 */
		public static final int ASC = 1;
		public static final int DESC = -1;
		private int sort = ASC;
		
		public SleepComparator(int sort){
			this.sort = sort;
		}
		/* (非 Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Sleep e1, Sleep e2) {
			String tmpE1 = e1.getRegisteDateTime();
			String tmpE2 = e2.getRegisteDateTime();
			
			int result = 0;
			// Strings compare lexicographically, which matches date order only for fixed-width
			// formats such as yyyy-MM-dd. With DESC, the larger string gets -1 and so sorts first.
			if(tmpE1.compareTo(tmpE2) > 0){
				result = 1*sort;
			}else if(tmpE1.compareTo(tmpE2) == 0){
				result = 0;
			}else {
				result = -1*sort;
			}
			return result;
		}
	}
}
