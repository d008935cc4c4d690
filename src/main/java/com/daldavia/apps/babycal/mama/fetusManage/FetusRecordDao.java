/*
 * Reads and writes one FetusRecordEvent as an XML file through XStream, keeping its records sorted
 * newest-first by their registration string. getFetusRecordEvent parses the file and sorts the
 * list. addFetusRecord reloads the event, appends the record, re-sorts and rewrites the whole
 * file, while saveFetusRecordEvent sorts and writes an event the caller built. A single XStream
 * mapping, built in the constructor, serves both reading and writing.
 */
package com.daldavia.apps.babycal.mama.fetusManage;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

import java.util.Collections;
import java.util.Comparator;

public class FetusRecordDao {

	private static final String TAG = "FetusRecordDao";

	private Context context = null;
	private XStream xstream = null;
	private String path = null;
	private String fileName = null;
	
	
	/**
	 * filePath is joined to the file name with no separator in between, so it should already end
	 * with one.
	 */
	public FetusRecordDao(Context context, String filePath) {
		super();
		this.context = context;
		xstream = setupXStreamObject();
		path = filePath;
		fileName = "FetusRecordEvent.xml";
	}

	public FetusRecordEvent getFetusRecordEvent() {

		FetusRecordEvent event = null;
		Object object = Utils.readFromXML(context, getFileFullPath(), xstream);
		if (object != null) {
			event = (FetusRecordEvent) object;
			sortFetusRecordList(event);
		}
		return event;

	}

	public boolean addFetusRecord(FetusRecord fetusRecord) {

		// Needs the file to hold an event already: if the read returns null, the next line
		// dereferences it and throws NullPointerException.
		FetusRecordEvent event = getFetusRecordEvent();
		event.addFetusRecord(fetusRecord);

		// For debug
		Log.v(TAG, xstream.toXML(event));

		sortFetusRecordList(event);

		return Utils.writeXMLFile(context, path, fileName, xstream, event);
	}

	public boolean saveFetusRecordEvent(FetusRecordEvent diaryEvent) {

		// For debug
		Log.v(TAG, xstream.toXML(diaryEvent));

		sortFetusRecordList(diaryEvent);

		return Utils.writeXMLFile(context, path, fileName, xstream, diaryEvent);
	}

	private XStream setupXStreamObject() {

		XStream xstream = new XStream();

		xstream.alias("FetusRecordEvent", FetusRecordEvent.class);
		xstream.alias("Record", FetusRecord.class);
		xstream.aliasField("RecordArray", FetusRecordEvent.class, "fetusRecordList");
		xstream.aliasField("FetusName", FetusRecord.class, "fetusName");
		xstream.aliasField("RegisteDateTime", FetusRecord.class, "registeDateTime");
        xstream.aliasField("Height", FetusRecord.class, "height");
        xstream.aliasField("Weight", FetusRecord.class, "weight");
        xstream.aliasField("ChestCir", FetusRecord.class, "chestCir");
        xstream.aliasField("HeadCir", FetusRecord.class, "headCir");
		xstream.aliasField("ImageName", FetusRecord.class, "imageName");
		xstream.aliasField("Memo", FetusRecord.class, "memo");
		xstream.aliasField("Mind", FetusRecord.class, "mind");
		
		return xstream;
	}

	private String getFileFullPath() {

		return path + fileName;
	}

	private void sortFetusRecordList(FetusRecordEvent diaryEvent) {

		// Sorts the event's own list in place, so any index later passed to updateFetusRecord or
		// removeFetusRecord follows this order.
		Collections.sort(diaryEvent.getFetusRecordList(), new FetusRecordComparator(FetusRecordComparator.DESC));
	}

	public class FetusRecordComparator implements Comparator<FetusRecord> {

		public static final int ASC = 1;

		public static final int DESC = -1;

		private int sort = ASC;

		public FetusRecordComparator(int sort) {
			this.sort = sort;
		}

		@Override
		public int compare(FetusRecord record1, FetusRecord record2) {

			String date1 = record1.getRegisteDateTime();
			String date2 = record2.getRegisteDateTime();
			
			// With sort = DESC (-1), date1 comparing greater gives ASC * DESC = -1, so record1
			// goes first and larger strings lead. Dates are compared as plain strings, not parsed.
			return date1.compareTo(date2) > 0 ? ASC * sort : date1.compareTo(date2) == 0 ? 0 : DESC * sort;
		}
	}
}
