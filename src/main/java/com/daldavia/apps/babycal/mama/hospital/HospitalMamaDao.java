/*
 * Stores the hospital list as one XML file in the app's data folder, using XStream with fixed
 * element names. Every read goes back to the file through getHospitalMamaProfile, and every write
 * replaces the whole document. So addHospital is a read, an in-memory append and a full rewrite,
 * and nothing is cached between calls.
 */
package com.daldavia.apps.babycal.mama.hospital;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.util.Utils;

public class HospitalMamaDao {
	
	private static final String TAG = "HospitalDao";
	
	//----------------------------------------------------------------------------
	//	私有属性
	//----------------------------------------------------------------------------
	private Context context;
	/**
	 * One configured XStream serves reads, writes and log output, so all three use the same
	 * element names.
	 */
	private XStream xstream;
	private String path;
	private String fileName;
	
	//----------------------------------------------------------------------------
	//	构造函数
	//----------------------------------------------------------------------------

	public HospitalMamaDao(Context context) {
		this.context = context;
		// The aliases must be set before any read or write, or XStream would expect class and
		// field names that do not match the stored tags.
		this.xstream = setupXStreamObject();
		this.path = BabyCalUtils.getBabyCalDataFolder(context);
		this.fileName = "HospitalProfile.xml";
	}
	/**
	 * 返回Hospital数
	 * @return Hospital数
	 */
	public int getHospitalCount(){
		HospitalMamaProfile profile = getHospitalMamaProfile();

		// 返回医院数
		return profile.getHospitalCount();
	}
	/**
	 * HospitalProfile所有数据读出
	 * @return HospitalProfile对象
	 */
	public HospitalMamaProfile getHospitalMamaProfile() {
		// A null result is replaced by a new empty profile, so this method never returns null, and
		// getHospitalCount and addHospital can work before any file exists.
		HospitalMamaProfile profile = (HospitalMamaProfile)Utils.readFromXML(context, getFileFullPath(), xstream);
		if(profile != null) {
			return profile;
		}
		return new HospitalMamaProfile();

	}
	/**
	 * 增加Hospital
	 * @param hospital Hospital项目
	 * @return true:成功， false：失败
	 */
	public boolean addHospital(HospitalMama hospital){
		// 读出医院一览数据
		HospitalMamaProfile hospitalProfile = getHospitalMamaProfile();
		// 追记一项
		hospitalProfile.addHospital(hospital);
		
		Log.v(TAG, xstream.toXML(hospitalProfile));
		
		//保存数据至Xml
		return Utils.writeXMLFile(context, path, this.fileName, xstream, hospitalProfile);
	}
	/**
	 * 保存HospitalProfile
	 * @param hospitalProfile HospitalProfile对象
	 * @return true:成功， false：失败
	 */
	public boolean saveHospitalProfile(HospitalMamaProfile hospitalProfile){
		Log.v(TAG, xstream.toXML(hospitalProfile));
		//保存数据至Xml
		return Utils.writeXMLFile(context, path, this.fileName, xstream, hospitalProfile);
	}
	
	//----------------------------------------------------------------------------
	//	私有函数
	//----------------------------------------------------------------------------
	/**
	 * XStream转化对象的初期设定
	 * @return XStream对象
	 */
	private XStream setupXStreamObject() {		
		XStream xstream = new XStream();

		xstream.alias("HospitalProfile", HospitalMamaProfile.class);
		xstream.alias("Hospital", HospitalMama.class);

		// These aliases define the stored tags; changing one makes existing files map differently.
		xstream.aliasField("HospitalArray", HospitalMamaProfile.class, "hospitalList");
		xstream.aliasField("ID", HospitalMama.class, "id");
		xstream.aliasField("Name", HospitalMama.class, "name");
		xstream.aliasField("TEL", HospitalMama.class, "tel");
		xstream.aliasField("Memo", HospitalMama.class, "memo");
		xstream.aliasField("Point", HospitalMama.class, "point");
		return xstream;
	}
	
	/**
	 * 返回Xml文件的完全路径
	 * @return Xml文件的完全路径
	 */
	private String getFileFullPath() {
		// No separator is inserted here, so the folder string must already end with one for this
		// to name the file that writeXMLFile receives as path and fileName.
		return (new StringBuilder(String.valueOf(path)).append(fileName)).toString();
	}
}
