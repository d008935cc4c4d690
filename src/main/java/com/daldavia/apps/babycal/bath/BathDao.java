/*
 * Loads and stores a list of Bath entries in BathEvent.xml under a caller-given folder, using an
 * XStream instance built in the constructor with an allowlist and element aliases. Each read that
 * finds data, and each write, first sorts the list newest first by registeDateTime. addBath reads
 * the file, appends, sorts and rewrites the whole event; saveBathEvent writes a supplied event
 * instead.
 */
package com.daldavia.apps.babycal.bath;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

import java.util.Collections;
import java.util.Comparator;

public class BathDao {

	private static final String TAG = "BathDao";
	private Context context;
    private XStream xstream;
    private String path;
    private String fileName;

    public BathDao(Context context, String path) {
        super();
        this.context = context;
        this.xstream = this.setupXStreamObject();
        this.path = path;
        this.fileName = "BathEvent.xml";
    }

    public BathEvent getBathEvent() {
        BathEvent returnBathEvent;
        // The read path is a plain concatenation of path and fileName, so path needs its own
        // trailing separator.
        Object event = Utils.readFromXML(context,this.getFileFullPath(), xstream);
        if (null != event) {
        	returnBathEvent = (BathEvent)event;
        	this.sortBathList(returnBathEvent);
        } else {
        	returnBathEvent = null;
        }
        return returnBathEvent;
    }

    /**
     * Needs an existing file, because getBathEvent returns null when nothing is readable.
     */
    public boolean addBath(Bath bath) {
        BathEvent event = getBathEvent();
        event.addBath(bath);
        // The log is written before sorting, so the logged order can differ from the order written
        // to the file.
        Log.v(TAG, xstream.toXML(event));
        this.sortBathList(event);
        return Utils.writeXMLFile(context, path, fileName, xstream, event);
    }
    
    public boolean saveBathEvent(BathEvent event) {
        Log.v(TAG, xstream.toXML(event));
        this.sortBathList(event);
        return Utils.writeXMLFile(context, path, fileName, xstream, event);
    }
 
    private XStream setupXStreamObject() {
        XStream xstream = new XStream();
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypes(new Class[] { BathEvent.class, Bath.class });
        xstream.alias("BathEvent", BathEvent.class);
        xstream.alias("Event", Bath.class);
        // BathEvent's bathList field is written under the element name EventArray.
        xstream.aliasField("EventArray", BathEvent.class, "bathList");
        xstream.aliasField("BabyName", Bath.class, "babyName");
        xstream.aliasField("Mind", Bath.class, "mind");
        xstream.aliasField("RegisteDateTime", Bath.class, "registeDateTime");
        xstream.aliasField("Memo", Bath.class, "memo");
        xstream.aliasField("ImageName", Bath.class, "imageName");
        return xstream;
    }
    
    private String getFileFullPath() {
        return path + fileName;
    }
    
    // Newest entries first
    private void sortBathList(BathEvent event) {
    	Collections.sort(event.getBathList(), new BathComparator(BathComparator.DESC));
    }
    
    /**
     * Returns sort when the first date string is greater, -sort when it is smaller and 0 when
     * equal. With DESC, comparing "b" to "a" gives 1 * -1 = -1, so "b" comes first. A null date
     * throws NullPointerException.
     */
    public class BathComparator implements Comparator<Bath> {
        public static final int ASC = 1;
        public static final int DESC = -1;
        private int sort = ASC;
        public BathComparator(int sort) {
            this.sort = sort;
        }
        @Override
        public int compare(Bath object1, Bath object2) {
            int result = 0;
            String date1 = object1.getRegisteDateTime();
            String date2 = object2.getRegisteDateTime();
            if (date1.compareTo(date2) > 0) {
                result = ASC * sort;
            } else if (date1.compareTo(date2) == 0) {
            } else {
                result = DESC * sort;
            }
            return result;
        }
    }
}
