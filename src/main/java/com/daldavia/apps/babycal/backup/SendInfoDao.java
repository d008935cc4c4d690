/*
 * Persists a single SendInfoEvent as the XML file SendInfo.xml in the folder returned by
 * Utils.getGuideWitCloudDataFolder, through an XStream instance configured once in the
 * constructor. getSendInfoEvent reads and casts the stored object. updateSendInfo builds on it: it
 * reads, replaces the contained SendInfo and writes the whole event back. saveSendInfoEvent writes
 * a caller-supplied event directly.
 */
package com.daldavia.apps.babycal.backup;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;


public class SendInfoDao {
    private static final String TAG = "SendInfoDao";
    private Context context;
    private XStream xstream;
    private String path;
    private String fileName;

    public SendInfoDao(Context context) {
        super();
        this.context = context;
        this.xstream = this.setupXStreamObject();
        this.path = Utils.getGuideWitCloudDataFolder(context);
        this.fileName = "SendInfo.xml";
    }

    public SendInfoEvent getSendInfoEvent() {
        SendInfoEvent returnSendInfoEvent;
        // The read path joins path and fileName with no separator added (see getFileFullPath).
        Object event = Utils.readFromXML(context, this.getFileFullPath(), xstream);
        if (null != event) {
            returnSendInfoEvent = (SendInfoEvent)event;
        } else {
            // An absent or unreadable stored object comes back as null, so callers must check.
            returnSendInfoEvent = null;
        }
        return returnSendInfoEvent;
    }
    
    /**
     * Needs an event already saved, because a null from getSendInfoEvent would be dereferenced on
     * the next line.
     */
    public boolean updateSendInfo(SendInfo info) {
        SendInfoEvent event = getSendInfoEvent();
        event.setSendInfo(info);
        Log.v(TAG, xstream.toXML(event));
        return Utils.writeXMLFile(context, path, fileName, xstream, event);
    }
    
    public boolean saveSendInfoEvent(SendInfoEvent event) {
        Log.v(TAG, xstream.toXML(event));
        return Utils.writeXMLFile(context, path, fileName, xstream, event);
    }
    
    private XStream setupXStreamObject() {
        XStream xstream = new XStream();
        // After default security, only the two allowed classes can be deserialized from the file.
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypes(new Class[] { SendInfoEvent.class, SendInfo.class });
        // The root element name SendInfo maps to SendInfoEvent, and the element Event maps to
        // SendInfo.
        xstream.alias("SendInfo", SendInfoEvent.class);
        xstream.alias("Event", SendInfo.class);
        xstream.aliasField("SendDate", SendInfo.class, "sendDate");
        return xstream;
    }
    
    private String getFileFullPath() {
        return path + fileName;
    }
}
