/*
 * Reads and writes the whole breast-feeding history as one XML file through XStream, using element
 * names set up once in the constructor. The file is identified by the directory given at
 * construction plus a fixed name. Every change is a full read followed by a full rewrite: callers
 * either append one record with addBreastFeed, or edit a loaded BreastFeedEvent and pass it back
 * to saveBreastFeedEvent.
 */
package com.daldavia.apps.babycal.diner;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

public class BreastFeedDao {
    private static final String TAG = "BreastFeedDao";

    private Context context;
    private XStream xstream;
    private String path;
    private String fileName;

    public BreastFeedDao(final Context context, final String dirStr) {
        super();
        this.context = context;
        xstream = setupXStreamObject();
        path = dirStr;
        fileName = "BreastFeedEvent.xml";
    }

    /**
     * Returns null when Utils.readFromXML gives nothing back; the cast relies on the root element
     * mapping to BreastFeedEvent through the alias below.
     */
    public BreastFeedEvent getBreastFeedEvent() {
        BreastFeedEvent breastFeedEvent = null;

        Object obj = Utils.readFromXML(context, getFileFullPath(), xstream);
        if (obj != null)
            breastFeedEvent = (BreastFeedEvent) obj;
        return breastFeedEvent;
    }
    
    /**
     * Loads the whole file, appends one record and rewrites the file. With no file yet, the first
     * record starts a new one.
     */
    public boolean addBreastFeed(BreastFeed breastFeed) {
        BreastFeedEvent breastFeedEvent = getBreastFeedEvent();
        if (breastFeedEvent == null) {
            breastFeedEvent = new BreastFeedEvent();
        }

        breastFeedEvent.addBreastFeed(breastFeed);
        Log.v(TAG, xstream.toXML(breastFeedEvent));

        return Utils.writeXMLFile(context, path, fileName, xstream, breastFeedEvent);
    }


    public boolean saveBreastFeedEvent(BreastFeedEvent breastFeedEvent) {
        Log.v(TAG, xstream.toXML(breastFeedEvent));
        return Utils.writeXMLFile(context, path, fileName, xstream, breastFeedEvent);
    }

    /**
     * These aliases fix the XML element and field names; reading an existing file depends on them
     * matching the names used when it was written, so changing one alters how old files map.
     */
    private XStream setupXStreamObject() {
        XStream xstream = new XStream();
        xstream.alias("BreastFeedEvent", BreastFeedEvent.class);
        xstream.alias("Event", BreastFeed.class);
        xstream.aliasField("EventArray", BreastFeedEvent.class, "breastFeedList");
        xstream.aliasField("BabyName", BreastFeed.class, "babyName");
        xstream.aliasField("RegisteDateTime", BreastFeed.class, "registeDateTime");
        xstream.aliasField("LeftTime", BreastFeed.class, "leftTime");
        xstream.aliasField("RightTime", BreastFeed.class, "rightTime");
        xstream.aliasField("Memo", BreastFeed.class, "memo");
        xstream.aliasField("ImageName", BreastFeed.class, "imageName");
        xstream.aliasField("Mind", BreastFeed.class, "mind");
        return xstream;
    }

    /**
     * No separator is inserted between directory and file name.
     */
    private String getFileFullPath() {
        return path + fileName;
    }

}
