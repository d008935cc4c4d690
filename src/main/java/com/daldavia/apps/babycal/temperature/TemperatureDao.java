/*
 * Reads and writes a child's temperature records as one XML file, TemperatureEvent.xml, in a given
 * folder, using XStream with aliases that map classes and fields to element names. Every read and
 * every save sorts the records in place by registration time, latest first, so callers see
 * newest-first order. addTemperature reads the current file, appends one record and writes the
 * whole event back.
 */
package com.daldavia.apps.babycal.temperature;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

import java.util.Collections;
import java.util.Comparator;

public class TemperatureDao {

	private final static String TAG = "TemperatureDao";
	private String path;
	private String fileName;
	private XStream xstream;
	private Context context;

	public TemperatureDao(Context context,String path) {
		this.context = context;
		// The element names set up here decide the XML layout used for both reading and writing.
		this.xstream = setupXStreamObject();
		this.path = path; 
		this.fileName = "TemperatureEvent.xml";
	}
	
	/**
	 * 体温イベントを取得します。
	 * 
	 * @return
	 */
	public TemperatureEvent getTemperatureEvent() {
		// Gives null when the read yields nothing, so callers must handle that case.
		Object baby = Utils.readFromXML(context, getFileFullPath(),xstream);
		TemperatureEvent event = null;
		if (baby != null) {
			event = (TemperatureEvent) baby;
			sortTemperatureList(event);	// データをソートします。	
		}
		return event;
	}

	/**
	 * 体温イベントへ１件追加します。
	 * 
	 * @param temperature
	 */
	public boolean addTemperature(Temperature temperature) {
		TemperatureEvent event =  getTemperatureEvent();
		event.addTemperature(temperature);
		// Logging happens before sorting, so the logged XML shows the order before the new record
		// is placed.
		Log.v(TAG,xstream.toXML(event));
		sortTemperatureList(event); // データをソートします。
		
		return Utils.writeXMLFile(context, path, fileName, xstream, event);
	}
	
	/**
	 * 体温イベントを保存します。
	 * 
	 * @param event
	 */
	public boolean saveTemperatureEvent(TemperatureEvent event) {
		Log.v(TAG,xstream.toXML(event));
		sortTemperatureList(event); // データをソートします。
		return Utils.writeXMLFile(context, path, fileName, xstream, event);
	}

	/**
	 * XStreamの初期化をします。
	 * @return
	 */
	private XStream setupXStreamObject() {
		XStream xs = new XStream();
		xs.alias("TemperatureEvent", TemperatureEvent.class);
		xs.aliasField("EventArray", TemperatureEvent.class, "temperatureList");

		xs.alias("Event", Temperature.class);
		xs.aliasField("BabyName", Temperature.class, "babyName");
		xs.aliasField("RegisteDateTime", Temperature.class, "registeDateTime");
		xs.aliasField("Temperature", Temperature.class, "temperature");
		xs.aliasField("Memo", Temperature.class, "memo");
		xs.aliasField("ImageName", Temperature.class, "imageName");
		xs.aliasField("Mind",Temperature.class, "mind");
		return xs;
	}

	/**
	 * ファイルのフルパス（ファイル名込み）を返します。
	 * 
	 * @return
	 */
	private String getFileFullPath() {
		// The path is joined with no separator, so path must end with one for the result to name
		// the file inside the folder.
		return this.path + this.fileName;
	}
	
	public class TemperatureComparator implements Comparator<Temperature> {
		public static final int ASC = 1;	// 昇順
		public static final int DESC = -1;	// 降順
		private int sort = 1;
		
		public TemperatureComparator(int sort) {
			this.sort = sort;
		}
		
		public int compare(Temperature o1, Temperature o2) {
			String time1 = o1.getRegisteDateTime();
			String time2 = o2.getRegisteDateTime();
			
			// Compares registration strings lexicographically and scales by sort; with DESC, "B"
			// against "A" gives -1, so the larger string sorts first.
			return (time1.compareTo(time2) > 0) ? sort * ASC : ((time1.compareTo(time2) == 0) ? 0 : sort * DESC);
		}
		
	}
	
	private void sortTemperatureList(TemperatureEvent event) {
		// Sorts the event's own list in place, so the caller's TemperatureEvent sees the new
		// order.
		Collections.sort(event.getTemperatureList(), new TemperatureComparator(TemperatureComparator.DESC));	// 日付順 降順
	}
}
