/*
 * Reads and writes a child's anniversary records as the single XML file "AnnivEvent.xml" in the
 * folder given to the constructor. XStream is set up with aliases that map class and field names
 * to the element names used in that file. Every read and every write sorts the list by
 * registration time with the newest first. addAnniv does a full cycle: it reads, appends, sorts
 * and writes the whole event.
 */
package com.daldavia.apps.babycal.cake;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

import java.util.Collections;
import java.util.Comparator;

public class AnnivDao {
	private static final String TAG = "AnnivDao";

	private Context context;
	private XStream xstream;
	private String fileName;
	private String path;
	
	public AnnivDao(Context context, String path) {
		this.context = context;
		this.xstream = setupXStreamObject();
		this.path = path;
		this.fileName = "AnnivEvent.xml";
	}
	
	/**
	 * Returns null when nothing can be read; CakeList puts an empty AnnivEvent in its place.
	 */
	public AnnivEvent getAnnivEvent() {
		Object object = Utils.readFromXML(context, getFileFullPath(), xstream);
		if (object != null) {
			AnnivEvent annivEvent = (AnnivEvent)(object);
			// sort the cake list
			sortAnnivList(annivEvent);
			return annivEvent;
		} else {
			return null;
		}
	}
	
	/**
	 * Rewrites the whole file rather than appending to it, and returns whether the write
	 * succeeded.
	 */
	public boolean addAnniv(Anniv cake) {
		AnnivEvent annivEvent = getAnnivEvent();
		annivEvent.addCake(cake);
        Log.v(TAG, xstream.toXML(annivEvent));
		// sort the cake list
		sortAnnivList(annivEvent);
		
		return  Utils.writeXMLFile(context, path, fileName, xstream, annivEvent);
	}
	
	public boolean saveAnnivEvent(AnnivEvent annivEvent) {
        Log.v(TAG, xstream.toXML(annivEvent));
		// sort the cake list
		sortAnnivList(annivEvent);
		return Utils.writeXMLFile(context, path, fileName, xstream, annivEvent);
	}
	
	/**
	 * These element names make up the stored file format, so renaming an alias stops files that
	 * already exist from loading, for example the list element "EventArray" and each entry
	 * "Event".
	 */
	private XStream setupXStreamObject() {
		XStream xstream = new XStream();
        xstream.alias("AnnivEvent", AnnivEvent.class);
        xstream.alias("Event", Anniv.class);
        xstream.aliasField("EventArray", AnnivEvent.class, "cakeList");
        xstream.aliasField("BabyName", Anniv.class, "babyName");
        xstream.aliasField("Mind", Anniv.class, "mind");
        xstream.aliasField("RegisteDateTime", Anniv.class, "registeDateTime");
        xstream.aliasField("Memo", Anniv.class, "memo");
        xstream.aliasField("ImageName", Anniv.class, "imageName");
        xstream.aliasField("Mode", Anniv.class, "mode");
        return xstream;
	}
	
	private String getFileFullPath() {
		// The folder and the file name are joined with no separator, so the path has to end with
		// one.
		return this.path + this.fileName;
	}
	
	// using the collection sort of sdk
	private void sortAnnivList(AnnivEvent annivEvent) {
		// The list is sorted in place, so the caller's event object is reordered as well.
		Collections.sort(annivEvent.getCakeList(), new AnnivComparator(AnnivComparator.DESC));
	}
	
	public class AnnivComparator implements Comparator<Anniv> {

		public static final int ASC = 1;
		public static final int DESC = -1;
		
		private int sort = ASC;
		
		public AnnivComparator(int sort) {
			this.sort = sort;
		}
		
		@Override
		public int compare(Anniv arg0, Anniv arg1) {
			String time0 = arg0.getRegisteDateTime();
			String time1 = arg1.getRegisteDateTime();
			// Compares the time strings by character, which follows time order only for
			// fixed-width formats. With DESC, when time0 is greater the result is 1 × -1 = -1, so
			// the later record comes first.
			return time0.compareTo(time1) > 0 ? 1 * sort : time0.compareTo(time1) == 0 ? 0 : -1 * sort; 
		}
		
	};
	
}
