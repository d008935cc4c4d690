/*
 * Reads and writes an OutDoorEvent list as one XML file named OutDoorEvent.xml in the folder given
 * to the constructor. Every read and every write sorts the list in place by registeDateTime, with
 * the greatest string first. The list positions that callers pass to OutDoorEvent's update and
 * remove therefore follow this order. Each write replaces the whole file.
 */
package com.daldavia.apps.babycal.play;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

import java.util.Collections;
import java.util.Comparator;

public class OutDoorDao {

	private static final String TAG = "OutDoorDao";
	private Context context = null;
	private XStream xstream = null;
	private String path;
	private String fileName;

	/**
	 * getFileFullPath joins path to the file name without a separator, so path must end with one.
	 */
	public OutDoorDao(Context context, String path) {
		this.context = context;
		this.xstream = setupXStreamObject();
		this.path = path;
		this.fileName = "OutDoorEvent.xml";
		
	}

	public OutDoorEvent getOutDoorEvent() {
		OutDoorEvent outDoor = null;
		Object obj = Utils.readFromXML(context, getFileFullPath(), xstream);
		if (obj != null) {
			outDoor = (OutDoorEvent) obj;
			
			// 登録日時の降順にソート
			sortOutDoorList(outDoor);
			
		}
		return outDoor;
	}

	/**
	 * 外出データを追加する（ＸＭＬファイル全体を書き換える）
	 * @param outDoor
	 */
	public boolean addOutDoor(OutDoor outDoor) {
		OutDoorEvent outDoorEvent = getOutDoorEvent();

		// Needs the file to be readable already, because getOutDoorEvent returns null when
		// readFromXML gives nothing.
		outDoorEvent.addOutDoor(outDoor);
		Log.v(TAG, xstream.toXML(outDoorEvent));

		// 登録日時の降順にソート
		sortOutDoorList(outDoorEvent);

		// Returns whatever writeXMLFile reports for the write.
		return Utils.writeXMLFile(context, path, fileName, xstream,
				outDoorEvent);
	}

	/**
	 * 外出データを保存する
	 * 
	 * @param outDoorEvent
	 */
	public boolean saveOutDoorEvent(OutDoorEvent outDoorEvent) {

		// The caller's event is sorted in place before writing, so its list order changes after
		// this call.
		Log.v(TAG, xstream.toXML(outDoorEvent));

		// 登録日時の降順にソート
		sortOutDoorList(outDoorEvent);

		return Utils.writeXMLFile(context, path, fileName, xstream,
				outDoorEvent);
	}
	
    public class OutDoorComparator implements Comparator<OutDoor> {
        public static final int ASC = 1;
        public static final int DESC = -1;
        private int sort = 1;
        
        public OutDoorComparator(int sort) {
            this.sort = sort;
        }
        
        @Override
        public int compare(OutDoor o1, OutDoor o2) {
        	String obj1 = o1.getRegisteDateTime();
        	String obj2 = o2.getRegisteDateTime();
            // Example with DESC: "20" against "19" compares greater and gives 1 * -1 = -1, so "20"
            // is placed first; equal strings give 0.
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
     * @param outDoorEvent
     */
    private void sortOutDoorList(OutDoorEvent outDoorEvent) {
        Collections.sort(outDoorEvent.getOutDoorList(),
        		new OutDoorComparator(OutDoorComparator.DESC));
    }
	
	/**
	 * XStreamの設定を行う
	 * 
	 */
	private XStream setupXStreamObject() {

		XStream xs = new XStream();
		
		xs.alias("OutDoorEvent", OutDoorEvent.class);
		// These element names must stay as they are, since files already written use them.
		xs.alias("Event", OutDoor.class);

		xs.aliasField("EventArray", OutDoorEvent.class, "outDoorList");

		xs.aliasField("BabyName", OutDoor.class, "babyName");
		xs.aliasField("RegisteDateTime", OutDoor.class, "registeDateTime");
		xs.aliasField("PlaceName", OutDoor.class, "placeName");
		xs.aliasField("Memo", OutDoor.class, "memo");
		xs.aliasField("ImageName", OutDoor.class, "imageName");
		xs.aliasField("Mind", OutDoor.class, "mind");
		
		return xs;

	}
	
	/*
	 * 保存先ＸＭＬファイルのフルパスを作成する
	 */
	private String getFileFullPath() {
		return path + fileName;
	}


}
