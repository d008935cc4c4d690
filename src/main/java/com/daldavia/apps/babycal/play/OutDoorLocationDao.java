/*
 * Reads and writes an OutDoorLocationEvent list as one XML file named OutDoorLocationEvent.xml in
 * the folder given to the constructor, in the same way as OutDoorDao. Reads and writes both sort
 * the list in place by registeDateTime, with the greatest string first, and each write replaces
 * the whole file. The order after sorting is the order of the ids used by OutDoorLocationEvent's
 * update and remove.
 */
package com.daldavia.apps.babycal.play;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

import java.util.Collections;
import java.util.Comparator;

public class OutDoorLocationDao {

	private static final String TAG = "OutDoorLocationDao";
	private Context context = null;
	private XStream xstream = null;
	private String path;
	private String fileName;

	/**
	 * path must end with a separator, since getFileFullPath joins it directly to the file name.
	 */
	public OutDoorLocationDao(Context context, String path) {
		this.context = context;
		this.xstream = setupXStreamObject();
		this.path = path;
		this.fileName = "OutDoorLocationEvent.xml";
		
	}

	public OutDoorLocationEvent getOutDoorLocationEvent() {
		OutDoorLocationEvent outDoorLocation = null;
		Object obj = Utils.readFromXML(context, getFileFullPath(), xstream);
		if (obj != null) {
			outDoorLocation = (OutDoorLocationEvent) obj;
			
			// 登録日時の降順にソート
			sortOutDoorLocationList(outDoorLocation);
			
		}
		return outDoorLocation;
	}

	/**
	 * 外出データを追加する（ＸＭＬファイル全体を書き換える）
	 * @param outDoorLocation
	 */
	public boolean addOutDoorLocation(OutDoorLocation outDoorLocation) {
		OutDoorLocationEvent outDoorLocationEvent = getOutDoorLocationEvent();

		// Needs an existing readable file, because getOutDoorLocationEvent returns null when
		// readFromXML gives nothing.
		outDoorLocationEvent.addOutDoorLocation(outDoorLocation);
		Log.v(TAG, xstream.toXML(outDoorLocationEvent));

		// 登録日時の降順にソート
		sortOutDoorLocationList(outDoorLocationEvent);

		return Utils.writeXMLFile(context, path, fileName, xstream,
				outDoorLocationEvent);
	}

	/**
	 * 外出データを保存する
	 * 
	 * @param outDoorLocationEvent
	 */
	public boolean saveOutDoorLocationEvent(OutDoorLocationEvent outDoorLocationEvent) {

		// The passed event is sorted in place, so the caller sees the new order after this call.
		Log.v(TAG, xstream.toXML(outDoorLocationEvent));

		// 登録日時の降順にソート
		sortOutDoorLocationList(outDoorLocationEvent);

		return Utils.writeXMLFile(context, path, fileName, xstream,
				outDoorLocationEvent);
	}
	
    public class OutDoorLocationComparator implements Comparator<OutDoorLocation> {
        public static final int ASC = 1;
        public static final int DESC = -1;
        private int sort = 1;
        
        public OutDoorLocationComparator(int sort) {
            this.sort = sort;
        }
        
        @Override
        public int compare(OutDoorLocation o1, OutDoorLocation o2) {
        	String obj1 = o1.getRegisteDateTime();
        	String obj2 = o2.getRegisteDateTime();
            // With DESC (-1), "20" against "19" gives 1 * -1 = -1, so "20" sorts first; equal
            // strings give 0.
            if (obj1.compareTo(obj2) > 0) {
                return 1 * sort;
            } else if (obj1.compareTo(obj2) == 0) {
                return 0;
            } else {
                return -1 * sort;
            }
        }
        
    }
    
    /**
     * 登録日時の降順にソートする
     * @param outDoorLocationEvent
     */
    private void sortOutDoorLocationList(OutDoorLocationEvent outDoorLocationEvent) {
        Collections.sort(outDoorLocationEvent.getOutDoorLocationList(),
        		new OutDoorLocationComparator(OutDoorLocationComparator.DESC));
    }
	
	/**
	 * XStreamの設定を行う
	 * 
	 */
	private XStream setupXStreamObject() {

		XStream xs = new XStream();
		
		// The root and item elements reuse the names OutDoorEvent and Event from OutDoorDao, so
		// the two kinds of data are told apart only by their file names.
		xs.alias("OutDoorEvent", OutDoorLocationEvent.class);
		xs.alias("Event", OutDoorLocation.class);

		xs.aliasField("EventArray", OutDoorLocationEvent.class, "outDoorLocationList");

		xs.aliasField("RegisteDateTime", OutDoorLocation.class, "registeDateTime");
		// These element names must match files already written, or stored entries will not load
		// into these fields.
		xs.aliasField("GPSFlag", OutDoorLocation.class, "gpsFlag");
		xs.aliasField("Latitude", OutDoorLocation.class, "latitude");
		xs.aliasField("Longitude", OutDoorLocation.class, "longitude");

		return xs;

	}
	
	/*
	 * 保存先ＸＭＬファイルのフルパスを作成する
	 */
	private String getFileFullPath() {
		return path + fileName;
	}


}
