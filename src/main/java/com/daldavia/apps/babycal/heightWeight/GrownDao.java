/*
 * Loads and stores a baby's growth entries as one XML file, GrownRecord.xml, in a folder the
 * caller gives, using an XStream instance whose aliases fix the element names. Reads go through
 * Utils.readFromXML and writes through Utils.writeXMLFile. Both reads and writes sort the entry
 * list in place, greatest registration string first, so list positions seen by callers follow that
 * order. addGrown reads the current file, appends one entry and rewrites the file, while
 * saveGrownRecord overwrites the file with the caller's record.
 */
package com.daldavia.apps.babycal.heightWeight;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

import java.util.Collections;
import java.util.Comparator;

public class GrownDao {
	private final static String TAG = "GrownDao";

	private Context context;
	private XStream xstream;
	private String path;
	private String fileName;

	public GrownDao(Context context, String path) {
		this.context = context;
		xstream = setupXStreamObject();
		this.path = path;
		this.fileName = "GrownRecord.xml";
	}

	/**
	 * Returns null when Utils.readFromXML yields nothing; otherwise the cast record comes back
	 * already sorted.
	 */
	public GrownRecord getGrownRecord(){
		GrownRecord ret = null;
		
		Object obj = Utils.readFromXML(context, getFileFullPath(), xstream);
		if (obj != null) {
			ret = (GrownRecord) obj;
			sortGrownList(ret);
		}
		
		return ret;
	}
	
	public boolean addGrown(Grown grown){
		GrownRecord grownEvent = getGrownRecord();
		grownEvent.addGrown(grown);
		
	    Log.v(TAG, xstream.toXML(grownEvent));
		sortGrownList(grownEvent);
		return Utils.writeXMLFile(context,path,fileName,xstream,grownEvent);
	}
	
	public boolean saveGrownRecord(GrownRecord grownEvent){
	    Log.v(TAG, xstream.toXML(grownEvent));
		sortGrownList(grownEvent);
		return Utils.writeXMLFile(context,path,fileName,xstream,grownEvent);
	}

	/**
	 * These aliases define the XML element names for both reading and writing, so renaming a Java
	 * field needs its alias updated or existing files no longer map onto it.
	 */
	private XStream setupXStreamObject() {
		XStream xstream = new XStream();

		xstream.alias("GrownRecord", GrownRecord.class);
		xstream.alias("Record", Grown.class);

		xstream.aliasField("RecordArray", GrownRecord.class, "grownList");
		xstream.aliasField("BabyName", Grown.class, "babyName");
		xstream.aliasField("RegisteDateTime", Grown.class, "registeDateTime");
		xstream.aliasField("Height", Grown.class, "height");
		xstream.aliasField("HeightUnit", Grown.class, "heightUnit");
		xstream.aliasField("Weight", Grown.class, "weight");
		xstream.aliasField("WeightUnit", Grown.class, "weightUnit");
		xstream.aliasField("Memo", Grown.class, "memo");
		xstream.aliasField("ImageName", Grown.class, "imageName");
		xstream.aliasField("Mind", Grown.class, "mind");

		return xstream;
	}

	private String getFileFullPath(){
		// No separator is inserted, so path must already end with one; String.valueOf turns a null
		// path into the text null.
		return new StringBuilder(String.valueOf(path)).append(fileName).toString();
	}
	
	private void sortGrownList(GrownRecord grownEvent){
		Collections.sort(grownEvent.getGrownList(), new GrownDao.GrownComparator(GrownDao.GrownComparator.DESC));
	}
	
	public class GrownComparator implements Comparator<Grown>{

		public static final int DESC = -1;
		public static final int ASC = 1;
		
		private int sort = GrownDao.GrownComparator.ASC;
		public GrownComparator(int sort){
			this.sort = sort;
		}
		
		/**
		 * Compares the registration strings lexically and multiplies the result by sort. With DESC
		 * (-1), a d1 that sorts after d2 gives -1, so p1 is placed first.
		 */
		public int compare(Grown p1, Grown p2) {
			String d1 = p1.getRegisteDateTime();
			String d2 = p2.getRegisteDateTime();
			
			if(d1.compareTo(d2) > 0){
				return sort * 1;
			}else if(d1.compareTo(d2) == 0){
				return 0;
			}else{
				return sort * -1;
			}
		}
	}
}
