/*
 * Stores milk feed records as one XML file through XStream, with classes and fields mapped to
 * fixed element names. Reads go through getMilkFeedEvent, which casts whatever the shared reader
 * returns. addMilkFeed loads the stored event, appends one record and writes the whole event back.
 * saveMilkFeedEvent writes a caller's event as it is. Each write logs the full XML at verbose
 * level first.
 */
package com.daldavia.apps.babycal.diner;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

public class MilkFeedDao {
    private static final String TAG = "MilkFeedDao";

    private Context context;

    private String path;

    private String fileName;

    private XStream xstream;

    /*
     * コンストラクタ
     * @param context アプリケーションコンテキスト
     * @param path XMLの保存先のパス
     */
    public MilkFeedDao(Context context, String path) {
        super();
        this.context = context;
        this.xstream = setupXStreamObject();
        this.path = path;
        this.fileName = "MilkFeedEvent.xml";
    }

    public MilkFeedEvent getMilkFeedEvent() {
        MilkFeedEvent milkFeedEvent = null;
        // The read joins path and fileName directly with no separator added, while the writes pass
        // them to the writer separately.
        Object o = Utils.readFromXML(context, getFileFullPath(), xstream);
        if ( o != null ) {
            milkFeedEvent = (MilkFeedEvent)o;
        }
        return milkFeedEvent;
    }

    public boolean addMilkFeed(MilkFeed milkFeed) {

        MilkFeedEvent milkFeedEvent = getMilkFeedEvent();
        milkFeedEvent.addMilkFeed(milkFeed);

    	String xmlStr = xstream.toXML(milkFeedEvent);
    	Log.v(TAG, xmlStr);
        return Utils.writeXMLFile(context, path, fileName, xstream, milkFeedEvent);
    }

    public boolean saveMilkFeedEvent(MilkFeedEvent milkFeedEvent) {
    	String xmlStr = xstream.toXML(milkFeedEvent);
    	Log.v(TAG, xmlStr);
        return Utils.writeXMLFile(context, path, fileName, xstream, milkFeedEvent);
    }

    /**
     * The element names set here decide the XML that is both read and written, so changing an
     * alias changes how files already saved map onto these classes.
     */
    private XStream setupXStreamObject() {
        XStream xstre = new XStream();

        xstre.alias("MilkFeedEvent", MilkFeedEvent.class);
        xstre.alias("Event", MilkFeed.class);

        xstre.aliasField("EventArray", MilkFeedEvent.class, "milkFeedList");

        xstre.aliasField("BabyName", MilkFeed.class, "babyName");

        xstre.aliasField("RegisteDateTime", MilkFeed.class, "registeDateTime");

        xstre.aliasField("Quantity", MilkFeed.class, "quantity");

        xstre.aliasField("Memo", MilkFeed.class, "memo");

        xstre.aliasField("ImageName", MilkFeed.class, "imageName");

        xstre.aliasField("Mind", MilkFeed.class, "mind");

        return xstre;
    }

    private String getFileFullPath() {
        return path + fileName;
    }

}
