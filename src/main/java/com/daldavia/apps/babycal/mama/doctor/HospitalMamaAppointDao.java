/*
 * Reads and writes the whole appointment list as one XML file in the given folder. It uses XStream
 * with aliases so that elements carry fixed names instead of Java class and field names. Every
 * read and every write sorts the records in descending string order of registration date-time, so
 * list positions follow that order. A save rewrites the full event rather than appending to the
 * file.
 */
package com.daldavia.apps.babycal.mama.doctor;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

import java.util.Collections;
import java.util.Comparator;

public class HospitalMamaAppointDao {
	
	private static final String TAG = "HospitalAppointDao";
	private Context context;
	private XStream xstream;
	private String path;
	private String fileName;

	
	public HospitalMamaAppointDao(Context context, String path) {
		super();
		this.context = context;
		this.xstream = this.setupXStreamObject();
		this.path = path;
		// The file name is fixed, so every instance pointed at the same folder shares one file.
		this.fileName = "HospitalMamaAppoint.xml";
	}

	public HospitalMamaAppointEvent getHospitalAppointEvent() {
		HospitalMamaAppointEvent hospitalAppointEvent = null;
		// When Utils.readFromXML returns null the method returns null, which callers must handle;
		// DoctorMamaList substitutes an empty event.
		Object entry = Utils.readFromXML(context, getFileFullPath(), xstream);
		if (entry != null) {
			hospitalAppointEvent = (HospitalMamaAppointEvent)entry;
			// 降順にソート
			sortHospitalAppointList(hospitalAppointEvent);
		}
		return hospitalAppointEvent;
	}

	/* ☆メソッド：リストに行を追加する */
	public boolean addHospitalAppoint(HospitalMamaAppoint hospitalAppoint) {
		// Reads the current file, appends the record, sorts and writes everything back, so the new
		// record ends up at its sorted position rather than at the end.
		HospitalMamaAppointEvent hospitalAppointEvent = getHospitalAppointEvent();
		hospitalAppointEvent.addHospitalAppoint(hospitalAppoint);
		Log.v(TAG,xstream.toXML(hospitalAppointEvent));
		sortHospitalAppointList(hospitalAppointEvent);
		return Utils.writeXMLFile(context, path, fileName, xstream, hospitalAppointEvent);
	}
	
	/* メソッド：リストを保存する */
	public boolean saveHospitalAppointEvent(HospitalMamaAppointEvent hospitalAppointEvent) {
		Log.v(TAG,xstream.toXML(hospitalAppointEvent));
		// Sorting happens in place on the caller's list before the write, so the caller's
		// in-memory list ends up in the same order as the file.
		sortHospitalAppointList(hospitalAppointEvent);
		return Utils.writeXMLFile(context, path, fileName, xstream, hospitalAppointEvent);
	}

	private XStream setupXStreamObject() {
        XStream xstream = new XStream();
        xstream.alias("HospitalAppoint", HospitalMamaAppointEvent.class);
        xstream.alias("AppointRecord", HospitalMamaAppoint.class);
        // Renames the list field's element; the aliases that follow give each record field its own
        // element name.
        xstream.aliasField("AppointRecordArray", HospitalMamaAppointEvent.class, "hospitalAppointList");
        xstream.aliasField("BabyName", HospitalMamaAppoint.class, "babyName");
        xstream.aliasField("RegisteDateTime", HospitalMamaAppoint.class, "registeDateTime");
        xstream.aliasField("AppointDateTime", HospitalMamaAppoint.class, "appointDateTime");
        xstream.aliasField("HospitalId", HospitalMamaAppoint.class, "hospitalId");
        xstream.aliasField("HospitalName", HospitalMamaAppoint.class, "hospitalName");
        xstream.aliasField("TEL", HospitalMamaAppoint.class, "tel");
        xstream.aliasField("Memo", HospitalMamaAppoint.class, "memo");
        xstream.aliasField("ImageName", HospitalMamaAppoint.class, "imageName");
        xstream.aliasField("Mind", HospitalMamaAppoint.class, "mind");
        return xstream;
    }

	private String getFileFullPath() {
		// Plain concatenation, so path must already end with a separator for the file to resolve
		// inside the folder.
		return path+fileName;
	}

	private void sortHospitalAppointList(HospitalMamaAppointEvent hospitalAppointEvent) {
		Collections.sort(hospitalAppointEvent.getHospitalAppointList(), new HospitalAppointComparator(HospitalAppointComparator.DESC));
		
	}
	
    /**
     * 通院記録の並び替え
     *
     */
    public class HospitalAppointComparator implements Comparator<HospitalMamaAppoint>{
    	
        public static final int DESC = -1;
        public static final int ASC = 1;
        private int sort = ASC;
    
        // ソート方向を指定するためのコンストラクタ
        public HospitalAppointComparator(int sort) {
        	this.sort = sort;
        }
    
        public int compare(HospitalMamaAppoint p1, HospitalMamaAppoint p2) {
        	String sort1 = p1.getRegisteDateTime();
        	String sort2 = p2.getRegisteDateTime();
        	
        	// Returns sort when p1 is greater, 0 when equal and -sort when smaller; with DESC
        	// (-1), comparing "2" to "1" gives -1, so the later string sorts first.
        	return  (sort1.compareTo(sort2) > 0) ? sort * ASC 
        			: (sort1.compareTo(sort2) == 0) ? 0 
        			: sort * DESC ;
        }
    }

}
