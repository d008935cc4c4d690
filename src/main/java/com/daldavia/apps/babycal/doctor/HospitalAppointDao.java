/*
 * Reads and writes the hospital appointment list as one XML file through XStream, with classes and
 * fields mapped to fixed element names. Every read and every save sorts the list in place by
 * registeDateTime, newest first, so a caller holding the event sees its order change.
 * addHospitalAppoint loads the stored list, appends one record and writes it back, while
 * saveHospitalAppointEvent writes a caller's event. Each write logs the XML at verbose level
 * before sorting, so the log can show a different order from the file.
 */
package com.daldavia.apps.babycal.doctor;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

import java.util.Collections;
import java.util.Comparator;

public class HospitalAppointDao {

	private static final String TAG = "HospitalAppointDao";

    private Context context;

    private String path;

    private String fileName;

    private XStream xstream;

    /*
     * コンストラクタ
     * @param context アプリケーションコンテキスト
     * @param path XMLの保存先のパス
     */
    public HospitalAppointDao(Context context, String path) {
        super();
        this.context = context;
        this.xstream = setupXStreamObject();
        this.path = path;
        this.fileName = "HospitalAppoint.xml";
    }

    public HospitalAppointEvent getHospitalAppointEvent() {
        HospitalAppointEvent hospitalAppointEvent = null;
        Object o = Utils.readFromXML(context, getFileFullPath(), xstream);
        if ( o != null ) {
            hospitalAppointEvent = (HospitalAppointEvent)o;
            // Sorting on read means the list positions the screen uses follow the newest-first
            // order.
            sortHospitalAppointList(hospitalAppointEvent);
        }
        return hospitalAppointEvent;
    }

    public boolean addHospitalAppoint(HospitalAppoint hospitalAppoint) {
        HospitalAppointEvent hospitalAppointEvent = getHospitalAppointEvent();
        hospitalAppointEvent.addHospitalAppoint(hospitalAppoint);

    	String xmlStr = xstream.toXML(hospitalAppointEvent);
    	Log.v(TAG, xmlStr);
    	sortHospitalAppointList(hospitalAppointEvent);
        return Utils.writeXMLFile(context, path, fileName, xstream, hospitalAppointEvent);
    }

    public boolean saveHospitalAppointEvent(HospitalAppointEvent hospitalAppointEvent) {
    	String xmlStr = xstream.toXML(hospitalAppointEvent);
    	Log.v(TAG, xmlStr);
    	// The sort changes the caller's event, so its indexes afterwards follow the newest-first
    	// order.
    	sortHospitalAppointList(hospitalAppointEvent);
        return Utils.writeXMLFile(context, path, fileName, xstream, hospitalAppointEvent);
    }

    private XStream setupXStreamObject() {
        XStream xstre = new XStream();

        xstre.alias("HospitalAppoint", HospitalAppointEvent.class);
        xstre.alias("AppointRecord", HospitalAppoint.class);

        xstre.aliasField("AppointRecordArray", HospitalAppointEvent.class, "hospitalAppointList");

        xstre.aliasField("BabyName", HospitalAppoint.class, "babyName");

        xstre.aliasField("RegisteDateTime", HospitalAppoint.class, "registeDateTime");

        xstre.aliasField("AppointDateTime", HospitalAppoint.class, "appointDateTime");

        xstre.aliasField("HospitalId", HospitalAppoint.class, "hospitalId");

        xstre.aliasField("HospitalName", HospitalAppoint.class, "hospitalName");

        xstre.aliasField("TEL", HospitalAppoint.class, "tel");

        xstre.aliasField("Memo", HospitalAppoint.class, "memo");

        xstre.aliasField("ImageName", HospitalAppoint.class, "imageName");

        xstre.aliasField("Mind", HospitalAppoint.class, "mind");

        return xstre;
    }

    private String getFileFullPath() {
        return path + fileName;
    }

    /**
     * ソート
     * @param hospitalAppointEvent
     */
    private void sortHospitalAppointList(HospitalAppointEvent hospitalAppointEvent) {
		// DESC reverses each comparison result, which puts the larger strings first.
		Collections.sort(hospitalAppointEvent.getHospitalAppointList(),
				new HospitalAppointComparator(HospitalAppointComparator.DESC));

    }

    /**
     * ソートの基準となるクラス
     *
     */
    public class HospitalAppointComparator implements Comparator<HospitalAppoint> {
    	public static final int ASC = 1;
    	public static final int DESC = -1;
    	private int sort = ASC;
    	public HospitalAppointComparator(int sort) {
    		this.sort = sort;
    	}
		@Override
		public int compare(HospitalAppoint hospitalAppoint1,
				HospitalAppoint hospitalAppoint2) {
			String datetime1 =
				hospitalAppoint1.getRegisteDateTime();
			String datetime2 =
				hospitalAppoint2.getRegisteDateTime();
			// Strings compare character by character; "B" against "A" gives compareTo > 0 and
			// returns 1 * -1 = -1, so "B" sorts ahead of "A". A null registeDateTime in either
			// record throws NullPointerException.
			if ( datetime1.compareTo(datetime2) > 0 ) {
				return 1 * sort;
			} else if ( datetime1.compareTo(datetime2) == 0 ) {
				return 0;
			} else {
				return -1 * sort;
			}
		}
    }

}
