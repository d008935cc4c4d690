/*
 * Saves a DiaryMamaEvent as DiaryMamaEvent.xml in a folder the caller supplies, using XStream. The
 * list is sorted with the latest registration string first on each read, add and save, so
 * positions in memory match the order in the file. getDiaryEvent returns null when nothing could
 * be read, and addDiary then starts a new event.
 */
package com.daldavia.apps.babycal.mama.diary;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

import java.util.Collections;
import java.util.Comparator;

public class DiaryMamaDao {

	private static final String TAG = "DiaryDao";
	private Context context;
	private XStream xstream;
	private String path;
	private String fileName;

	public DiaryMamaDao(Context context, String path) {
		this.context = context;
		this.xstream = setupXStreamObject();
		this.path = path;
		this.fileName = "DiaryMamaEvent.xml";
	}

	public DiaryMamaEvent getDiaryEvent() {
		DiaryMamaEvent diaryEvent;
		Object obj = Utils.readFromXML(context, getFileFullPath(), xstream);
		if (obj != null) {
			diaryEvent = (DiaryMamaEvent) obj;
			// Sorting on read as well keeps list positions the same as the saved order, and
			// updateDiary and removeDiary use those positions.
			sortDiaryList(diaryEvent);
		} else
			diaryEvent = null;
		return diaryEvent;
	}

	public boolean addDiary(DiaryMama diary) {
		DiaryMamaEvent diaryEvent = getDiaryEvent();
		// no diary file yet
		if (diaryEvent == null)
			diaryEvent = new DiaryMamaEvent();
		diaryEvent.addDiary(diary);
		// Logs the whole serialized XML at verbose level before writing.
		Log.v(TAG, xstream.toXML(diaryEvent));
		sortDiaryList(diaryEvent);
		return Utils.writeXMLFile(context, path, fileName, xstream, diaryEvent);
	}

	public boolean saveDiaryEvent(DiaryMamaEvent diaryEvent) {
		Log.v(TAG, xstream.toXML(diaryEvent));
		sortDiaryList(diaryEvent);
		// Collections.sort reorders the caller's own list in place, so any indexes it holds may
		// point elsewhere after saving.
		return Utils.writeXMLFile(context, path, fileName, xstream, diaryEvent);
	}

	private XStream setupXStreamObject() {
		XStream xstream = new XStream();
		xstream.alias("DiaryEvent", DiaryMamaEvent.class);
		xstream.alias("Record", DiaryMama.class);

		xstream.aliasField("RecordArray", DiaryMamaEvent.class, "diaryList");
		xstream.aliasField("BabyName", DiaryMama.class, "babyName");
		xstream.aliasField("Mind", DiaryMama.class, "mind");
		xstream.aliasField("RegisteDateTime", DiaryMama.class, "registeDateTime");
		xstream.aliasField("Memo", DiaryMama.class, "memo");
		xstream.aliasField("ImageName", DiaryMama.class, "imageName");
		return xstream;
	}

	private String getFileFullPath() {
		// The folder is joined to the file name with no separator, so the folder passed to the
		// constructor must end with one.
		return new StringBuilder(String.valueOf(path)).append(fileName).toString();
	}

	private void sortDiaryList(DiaryMamaEvent diaryEvent) {
		Collections.sort(diaryEvent.getDiaryList(), new DiaryComparator(
				DiaryComparator.DESC));
	}

	/**
	 * Orders entries by their registration strings; the sort value multiplies the result, so ASC
	 * gives ascending order and DESC reverses it.
	 */
	public class DiaryComparator implements Comparator<DiaryMama> {

		public static final int ASC = 1;
		public static final int DESC = -1;

		private int sort = ASC;

		public DiaryComparator(int sort) {
			this.sort = sort;
		}

		@Override
		public int compare(DiaryMama diary1, DiaryMama diary2) {
			String time1 = diary1.getRegisteDateTime();
			String time2 = diary2.getRegisteDateTime();
			// Example with DESC: if time1 is "b" and time2 is "a", compareTo is positive and the
			// result is 1 × -1 = -1, so "b" sorts before "a"; equal strings give 0.
			return time1.compareTo(time2) > 0 ? (1 * sort) : (time1
					.compareTo(time2) == 0 ? 0 : (-1 * sort));
		}
	}

}
