/*
 * Loads and saves a folder's toilet records as one XML file named ToiletEvent.xml, using an
 * XStream set up with element aliases for ToiletEvent and Toilet. Each read and write sorts the
 * record list in descending date-string order. addToilet reads the whole file, appends one record
 * and writes everything back, while saveToiletEvent writes a list the caller has already edited.
 * Each instance is tied to the folder path passed to its constructor.
 */
package com.daldavia.apps.babycal.toilet;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

import java.util.Collections;
import java.util.Comparator;

/**
 * 排尿・排便データ管理クラス
 * 
 * 
 */
public class ToiletDao {
	private static final String TAG = "ToiletDao";

	private Context context;
	private XStream xstream;
	private String fileName;
	private String path;

	public ToiletDao(Context context, String path) {
		this.context = context;
		this.xstream = setupXStreamObject();
		this.path = path;
		this.fileName = "ToiletEvent.xml";
	}

	public ToiletEvent getToiletEvent() {
		ToiletEvent toiletEvent =
				(ToiletEvent) Utils.readFromXML(context, getFileFullPath(), xstream);
		if (toiletEvent != null) {
			sortToiletList(toiletEvent);
		}
		return toiletEvent;
	}

	public boolean addToilet(Toilet toilet) {
		// Read, append and rewrite: the whole file is replaced on every add.
		ToiletEvent toiletEvent = getToiletEvent();
		// no saved file yet
		if (toiletEvent == null) {
			toiletEvent = new ToiletEvent();
		}
		toiletEvent.addToilet(toilet);
		Log.v(TAG, xstream.toXML(toiletEvent));
		// Sorting before the write keeps the stored file in newest-first order.
		sortToiletList(toiletEvent);
		return Utils.writeXMLFile(context, path, fileName, xstream, toiletEvent);
	}

	public boolean saveToiletEvent(ToiletEvent toiletEvent) {
		Log.v(TAG, xstream.toXML(toiletEvent));
		// Sorting works in place, so the caller's own list is reordered as well.
		sortToiletList(toiletEvent);
		return Utils.writeXMLFile(context, path, fileName, xstream, toiletEvent);
	}

	/**
	 * Maps the classes and fields to the XML element names ToiletEvent, Event, EventArray and one
	 * capitalised name per field; changing an alias changes which element names are read and
	 * written.
	 */
	private XStream setupXStreamObject() {
		XStream xstream = new XStream();
		xstream.alias("ToiletEvent", ToiletEvent.class);
		xstream.alias("Event", Toilet.class);

		xstream.aliasField("EventArray", ToiletEvent.class, "toiletList");

		xstream.aliasField("BabyName", Toilet.class, "babyName");

		xstream.aliasField("EventType", Toilet.class, "eventType");

		xstream.aliasField("RegisteDateTime", Toilet.class, "registeDateTime");

		xstream.aliasField("Hardness", Toilet.class, "hardness");

		xstream.aliasField("Color", Toilet.class, "color");

		xstream.aliasField("Memo", Toilet.class, "memo");

		xstream.aliasField("ImageName", Toilet.class, "imageName");

		xstream.aliasField("Mind", Toilet.class, "mind");

		return xstream;
	}

	private String getFileFullPath() {
		// Joined by plain concatenation, so a path "a/b/" gives "a/b/ToiletEvent.xml".
		return path + fileName;
	}

	private void sortToiletList(ToiletEvent toiletEvent) {
		Collections.sort(toiletEvent.getToiletList(), new ToiletComparator(
				ToiletComparator.DESC));
	}

	/**
	 * Compares date strings as text and multiplies the result by the sort direction. With DESC
	 * (-1), a larger lhs string gives 1 * -1 = -1, so lhs sorts first. If either string is null,
	 * the raw result is 1.
	 */
	public class ToiletComparator implements Comparator<Toilet> {
		public static final int DESC = -1;
		public static final int ASC = 1;
		private int sort = ASC;

		public ToiletComparator(int sort) {
			this.sort = sort;
		}

		@Override
		public int compare(Toilet lhs, Toilet rhs) {
			String str1 = lhs.getRegisteDateTime();
			String str2 = rhs.getRegisteDateTime();

			int ret = 1;
			if (str1 == null || str2 == null) {
				ret = 1;
			} else if (str1.compareTo(str2) > 0) {
				ret = 1;
			} else if (str1.compareTo(str2) == 0) {
				ret = 0;
			} else {
				ret = -1;
			}

			return sort * ret;
		}
	}
}
