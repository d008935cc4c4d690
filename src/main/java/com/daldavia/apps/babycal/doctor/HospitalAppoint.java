package com.daldavia.apps.babycal.doctor;

import java.io.Serializable;

/**
 * One appointment entry with all fields as String. HospitalAppointDao sorts on registeDateTime as
 * plain text, so it has to be non-null and in a format whose text order matches time order.
 */
public class HospitalAppoint implements Serializable {

	/**
	 * Keep this value fixed: changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -5653557671979035314L;

	private String babyName;

    private String appointDateTime;

    private String registeDateTime;

    private String hospitalId;

    private String hospitalName;

    private String tel;

    private String memo;

    private String imageName;

    /**
     * DoctorList shows an icon only for "0", "1" or "2".
     */
    private String mind;

    public HospitalAppoint() {}

    /**
     * The appointment date/time comes before the registration date/time. Swapping them changes the
     * sort key.
     */
    public HospitalAppoint(
    		String babyName ,
    		String AppointDt,
    		String RegDt,
    		String HospitalId,
    		String HospitalName,
    		String Tel,
    		String Memo,
    		String ImageName,
    		String Mind
    		)
    {
    	this.babyName = babyName ;
    	this.appointDateTime = AppointDt ;
    	this.registeDateTime = RegDt;
    	this.hospitalId = HospitalId;
    	this.hospitalName = HospitalName;
    	this.tel = Tel;
    	this.memo = Memo;
    	this.imageName = ImageName;
    	this.mind = Mind;
    }
	/**
	 * @return babyName
	 */
	public String getBabyName() {
		return babyName;
	}
	/**
	 * @param babyName セットする babyName
	 */
	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}
	/**
	 * @return appointDateTime
	 */
	public String getAppointDateTime() {
		return appointDateTime;
	}
	/**
	 * @param appointDateTime セットする appointDateTime
	 */
	public void setAppointDateTime(String appointDateTime) {
		this.appointDateTime = appointDateTime;
	}
	/**
	 * @return registeDateTime
	 */
	public String getRegisteDateTime() {
		return registeDateTime;
	}
	/**
	 * @param registeDateTime セットする registeDateTime
	 */
	public void setRegisteDateTime(String registeDateTime) {
		this.registeDateTime = registeDateTime;
	}
	/**
	 * @return hospitalId
	 */
	public String getHospitalId() {
		return hospitalId;
	}
	/**
	 * @param hospitalId セットする hospitalId
	 */
	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}
	/**
	 * @return hospitalName
	 */
	public String getHospitalName() {
		return hospitalName;
	}
	/**
	 * @param hospitalName セットする hospitalName
	 */
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	/**
	 * @return tel
	 */
	public String getTel() {
		return tel;
	}
	/**
	 * @param tel セットする tel
	 */
	public void setTel(String tel) {
		this.tel = tel;
	}
	/**
	 * @return memo
	 */
	public String getMemo() {
		return memo;
	}
	/**
	 * @param memo セットする memo
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}
	/**
	 * @return imageName
	 */
	public String getImageName() {
		return imageName;
	}
	/**
	 * @param imageName セットする imageName
	 */
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	/**
	 * @return mind
	 */
	public String getMind() {
		return mind;
	}
	/**
	 * @param mind セットする mind
	 */
	public void setMind(String mind) {
		this.mind = mind;
	}

}
