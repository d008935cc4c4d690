/*
 * Serializable wrapper around one MomSendInfo, written and read by MomSendInfoDao as the SendInfo
 * root element.
 */
package com.daldavia.apps.babycal.mama.backup;

import java.io.Serializable;

public class MomSendInfoEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private MomSendInfo sendInfo = new MomSendInfo();

	public MomSendInfoEvent() {
		sendInfo = new MomSendInfo();
	}

	/**
	 * Stores the given object as is, so null is kept.
	 */
	public MomSendInfoEvent(MomSendInfo sendInfo) {
		this.sendInfo = sendInfo;
	}

	public MomSendInfo getSendInfo() {
		return this.sendInfo;
	}

	public void setSendInfo(MomSendInfo sendInfo) {
		this.sendInfo = sendInfo;
	}
}
