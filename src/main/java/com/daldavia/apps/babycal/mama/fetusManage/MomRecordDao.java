/*
 * Reads and writes one MomRecordEvent as the XML file WombRecordEvent.xml through XStream, keeping
 * its records sorted newest-first by registration string. getMomRecordEvent parses the file and
 * sorts the list. addMomRecord reloads the event, appends the record, re-sorts and rewrites the
 * whole file, while saveMomRecordEvent sorts and writes an event the caller built. Files must use
 * the WombRecordEvent root element and Record items to load.
 */
package com.daldavia.apps.babycal.mama.fetusManage;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.apps.babycal.diary.Diary;
import com.daldavia.base.util.Utils;

import java.util.Collections;
import java.util.Comparator;

public class MomRecordDao {

	private static final String TAG = "MomRecordDao";

	private Context context = null;
	private XStream xstream = null;
	private String path = null;
	private String fileName = null;
	
	
	/**
	 * filePath is concatenated directly with the file name, so it needs a trailing separator.
	 */
	public MomRecordDao(Context context, String filePath) {
		super();
		this.context = context;
		xstream = setupXStreamObject();
		path = filePath;
		fileName = "WombRecordEvent.xml";
	}

	public MomRecordEvent getMomRecordEvent() {

		MomRecordEvent event = null;
		// A null read is returned as null. Any other result is cast, so its root element must map
		// to MomRecordEvent.
		Object object = Utils.readFromXML(context, getFileFullPath(), xstream);
		if (object != null) {
			event = (MomRecordEvent) object;
			sortMomRecordList(event);
		}
		return event;

	}

	public boolean addMomRecord(MomRecord momRecord) {

		// Assumes an event already exists on disk: if the read returns null, the next line throws
		// NullPointerException.
		MomRecordEvent event = getMomRecordEvent();
		event.addMomRecord(momRecord);

		// For debug
		Log.v(TAG, xstream.toXML(event));

		sortMomRecordList(event);

		return Utils.writeXMLFile(context, path, fileName, xstream, event);
	}

	public boolean saveMomRecordEvent(MomRecordEvent diaryEvent) {

		// For debug
		Log.v(TAG, xstream.toXML(diaryEvent));

		sortMomRecordList(diaryEvent);

		return Utils.writeXMLFile(context, path, fileName, xstream, diaryEvent);
	}

	private XStream setupXStreamObject() {

		XStream xstream = new XStream();

		// FetusRecordDao also uses the Record alias, but each DAO owns its own XStream instance,
		// so the two mappings do not collide.
		xstream.alias("WombRecordEvent", MomRecordEvent.class);
		xstream.alias("Record", MomRecord.class);
		xstream.aliasField("RecordArray", MomRecordEvent.class, "momRecordList");
        xstream.aliasField("RegisteDateTime", MomRecord.class, "registeDateTime");
        xstream.aliasField("Weight", MomRecord.class, "weight");
        xstream.aliasField("West", MomRecord.class, "west");
        xstream.aliasField("UterineBottomLength", MomRecord.class, "uterineBottomLength");
        xstream.aliasField("Pulse", MomRecord.class, "pulse");
        xstream.aliasField("BloodPressureOn", MomRecord.class, "bloodPressureOn");
        xstream.aliasField("BloodPressureDown", MomRecord.class, "bloodPressureDown");
        xstream.aliasField("FloatingMethod", MomRecord.class, "floatingMethod");
        xstream.aliasField("UrineProtein", MomRecord.class, "urineProtein");
        xstream.aliasField("Uric", MomRecord.class, "uric");
        xstream.aliasField("ImageName", MomRecord.class, "imageName");
        xstream.aliasField("Memo", MomRecord.class, "memo");
        xstream.aliasField("Mind", MomRecord.class, "mind");

		return xstream;
	}

	private String getFileFullPath() {

		return path + fileName;
	}

	private void sortMomRecordList(MomRecordEvent diaryEvent) {

		// Reorders the event's own list in place, so positions used by updateMomRecord and
		// removeMomRecord follow this order.
		Collections.sort(diaryEvent.getMomRecordList(), new MomRecordComparator(MomRecordComparator.DESC));
	}

	public class MomRecordComparator implements Comparator<MomRecord> {

		public static final int ASC = 1;

		public static final int DESC = -1;

		private int sort = ASC;

		public MomRecordComparator(int sort) {
			this.sort = sort;
		}

		public int compare(Diary diary1, Diary diary2) {

			String date1 = diary1.getRegisteDateTime();
			String date2 = diary2.getRegisteDateTime();
			
			return date1.compareTo(date2) > 0 ? ASC * sort : date1.compareTo(date2) == 0 ? 0 : DESC * sort;
		}

		@Override
		public int compare(MomRecord record1, MomRecord record2) {

			String date1 = record1.getRegisteDateTime();
			String date2 = record2.getRegisteDateTime();

			// Example with DESC: date1 greater gives 1 * -1 = -1, placing record1 first. Equal
			// strings give 0, so the stable Collections.sort keeps their existing relative order.
			return date1.compareTo(date2) > 0 ? ASC * sort : date1.compareTo(date2) == 0 ? 0 : DESC * sort;
		}
	}
}
