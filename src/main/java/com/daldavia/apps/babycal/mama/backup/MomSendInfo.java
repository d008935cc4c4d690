package com.daldavia.apps.babycal.mama.backup;

import java.io.Serializable;

/**
 * The time of the mother's last successful backup, kept as the nested Event element of
 * SendInfo.xml. Twin of backup.SendInfo: both DAOs use that same file, so the field names of the
 * two classes must stay the same. sendDate is bound as SendDate.
 */
public class MomSendInfo implements Serializable {

	private static final long serialVersionUID = 6449072084603753190L;

	/** "yyyy-MM-dd HH:mm:ss"; null until the first backup. */
	private String sendDate;

	public MomSendInfo() {
	}

	public MomSendInfo(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getSendDate() {
		return sendDate;
	}
}
