/*
 * Serializable bean for one recorded location, holding the registration time, a GPS result flag
 * and coordinates as strings. initOutDoorLocation sets the failure values: flag "0" and both
 * coordinates "0.0". It leaves registeDateTime unchanged. OutDoorLocationDao stores lists of these
 * and sorts them by registeDateTime.
 */
package com.daldavia.apps.babycal.play;

import java.io.Serializable;

public class OutDoorLocation implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -2910089326478019029L;
	
	// 登録日時
	private String registeDateTime;
	// GPSFlag
	private String gpsFlag;
	// 緯度
	private String latitude;
	// 経度
	private String longitude;

	
	/**
	 * All fields stay null until they are set or until initOutDoorLocation fills in the failure
	 * values.
	 */
	public OutDoorLocation() {
			
	}
	
	public OutDoorLocation(String registeDateTime, String gpsFlag, String latitude, String longitude){
		
		this.registeDateTime = registeDateTime;	
		this.gpsFlag = gpsFlag;
		this.latitude = latitude;
		this.longitude = longitude;		
	}
	
    // 座標の初期化
    public void initOutDoorLocation() {
        // 座標取得結果フラグ：失敗
        this.gpsFlag = "0";
        // 緯度：失敗時の設定値
        this.latitude = "0.0";
        // 経度：失敗時の設定値
        this.longitude = "0.0";
        
    }

	/**
	 * Compared as plain strings when sorting, so its format must order the same way as the times
	 * it records.
	 */
	public String getRegisteDateTime() {
		return registeDateTime;
	}

	public void setRegisteDateTime(String registeDateTime) {
		this.registeDateTime = registeDateTime;
	}

	public String getGpsFlag() {
		return gpsFlag;
	}

	public void setGpsFlag(String gpsFlag) {
		this.gpsFlag = gpsFlag;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	
}
