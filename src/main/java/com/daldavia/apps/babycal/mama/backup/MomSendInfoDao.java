/*
 * Stores one MomSendInfoEvent as XML in a file named SendInfo.xml inside the cloud data folder,
 * using XStream. The constructor builds the XStream aliases once and resolves the folder, so reads
 * and writes share the same element names. Reads go through Utils.readFromXML on the joined path,
 * and writes go through Utils.writeXMLFile with folder and name passed separately. updateSendInfo
 * reads the stored event, swaps in a new MomSendInfo and rewrites the whole file.
 */
package com.daldavia.apps.babycal.mama.backup;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

public class MomSendInfoDao {

	private static final String TAG = "SendInfoDao";
	private Context context;
	private XStream xstream;
	private String path;
	private String fileName;

	public MomSendInfoDao(Context context) {
		this.context = context;
		this.xstream = this.setupXStreamObject();
		this.path = Utils.getGuideWitCloudDataFolder(context);
		this.fileName = "SendInfo.xml";
	}

	public MomSendInfoEvent getSendInfoEvent() {
		Object temp = Utils
				.readFromXML(context, this.getFileFullPath(), xstream);
		if (temp != null) {
			return (MomSendInfoEvent) temp;
		} else {
			return null;
		}
	}

	/**
	 * Expects an event to be stored already, because the result of the read is used without a null
	 * check; call saveSendInfoEvent to create the file first.
	 */
	public boolean updateSendInfo(MomSendInfo sendInfo) {
		MomSendInfoEvent sendInfoEvent = this.getSendInfoEvent();

		sendInfoEvent.setSendInfo(sendInfo);
		Log.v(TAG, xstream.toXML(sendInfoEvent));

		boolean result = Utils.writeXMLFile(context, path, fileName, xstream,
				sendInfoEvent);
		return result;
	}

	public boolean saveSendInfoEvent(MomSendInfoEvent sendInfoEvent) {
		Log.v(TAG, xstream.toXML(sendInfoEvent));
		boolean result = Utils.writeXMLFile(context, path, fileName, xstream,
				sendInfoEvent);
		return result;
	}

	/**
	 * Renames the XML nodes: the event becomes the SendInfo root, its nested MomSendInfo becomes
	 * Event, and that object's sendDate field becomes SendDate.
	 */
	private XStream setupXStreamObject() {
		XStream xstream = new XStream();
		xstream.alias("SendInfo", MomSendInfoEvent.class);
		xstream.alias("Event", MomSendInfo.class);
		xstream.aliasField("SendDate", MomSendInfo.class, "sendDate");
		return xstream;
	}

	/**
	 * Joins folder and file name with no separator added between them.
	 */
	private String getFileFullPath() {
		return path + fileName;
	}
}
