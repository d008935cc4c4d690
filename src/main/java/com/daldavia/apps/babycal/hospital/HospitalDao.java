/*
 * Stores the list of hospitals as one XML file in the app's data folder, using an XStream instance
 * with fixed element aliases. Reads go through getHospitalProfile, which deserializes the whole
 * file or falls back to an empty profile when nothing is read. Writes hand the whole
 * HospitalProfile to Utils.writeXMLFile, so adding one hospital means reading all of them,
 * appending one and writing the full list back.
 */
package com.daldavia.apps.babycal.hospital;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.util.Utils;

/**
 * 病院情報記録用データアクセスクラス
 */
public class HospitalDao {
    private static final String TAG = "HospitalDao";

    /**
     * コンテキスト
     */
    private Context context;

    /**
     * XML のオブジェクトを管理オブジェクト
     */
    private XStream xstream;

    /**
     * ファイル保存のパス
     */
    private String path;

    /**
     * ファイル名
     */
    private String fileName;

    /**
     * コンストラクタ
     * 
     * @param theContext
     */
    public HospitalDao(final Context theContext) {
        this.context = theContext;
        // The XStream instance is configured once here and reused for both reading and writing, so
        // the same aliases apply in both directions.
        this.xstream = this.setupXStreamObject();
        this.path = BabyCalUtils.getBabyCalDataFolder(theContext);
        this.fileName = "HospitalProfile.xml";
    }

    /**
     * 病院レコード件数取得
     * 
     * @return int 病院レコード件数
     */
    public int getHospitalCount() {
        HospitalProfile profile = this.getHospitalProfile();
        // Never null here, because getHospitalProfile substitutes an empty profile when the read
        // yields nothing.
        return profile.getHospitalCount();
    }

    /**
     * 病院リスト取得
     * 
     * @return HospitalProfile オブジェクト
     */
    public HospitalProfile getHospitalProfile() {
        // A null result from readFromXML yields a new empty HospitalProfile, so callers such as
        // getHospitalCount and HospitalEdit never receive null.
        Object obj = Utils.readFromXML(this.context, this.getFileFullPath(),
                xstream);
        return (obj != null) ? (HospitalProfile) obj : new HospitalProfile();

    }

    /**
     * 病院レコード登録　
     * 
     * @param addHospital
     *            Hospital
     * @return bool true ：成功 false ：失敗 　
     */
    public boolean addHospital(final Hospital addHospital) {
        boolean saveResult = false;

        HospitalProfile hospitalProfile = this.getHospitalProfile();
        hospitalProfile.addHospital(addHospital);

        // Serializes the entire profile an extra time only to log it at verbose level; the file
        // itself is produced by writeXMLFile below.
        Log.v(TAG, this.xstream.toXML(hospitalProfile));

        saveResult = Utils.writeXMLFile(this.context, this.path, this.fileName,
                this.xstream, hospitalProfile);

        return saveResult;
    }

    /**
     * ファイルデータ保存処理
     * 
     * @param hospitalProfile
     *            HospitalProfile オブジェクト
     * @return true: 保存成功, false: 保存失敗
     */
    public boolean saveHospitalProfile(final HospitalProfile hospitalProfile) {
        boolean saveResult = false;

        Log.v(TAG, this.xstream.toXML(hospitalProfile));
        saveResult = Utils.writeXMLFile(this.context, this.path, this.fileName,
                this.xstream, hospitalProfile);

        return saveResult;
    }

    /**
     * XStreamオブジェクトのセットアップ
     * 
     * @return　XStreamオブジェクト
     */
    private XStream setupXStreamObject() {
        XStream thexStream = new XStream();

        // These aliases fix the element names in the XML file, for example the hospitalList field
        // is written as HospitalArray; changing one means files already written with the old name
        // no longer map onto that field when read back.
        thexStream.alias("HospitalProfile", HospitalProfile.class);
        thexStream.alias("Hospital", Hospital.class);
        thexStream.aliasField("HospitalArray", HospitalProfile.class, "hospitalList");
        thexStream.aliasField("ID", Hospital.class, "id");
        thexStream.aliasField("Name", Hospital.class, "name");
        thexStream.aliasField("TEL", Hospital.class, "tel");
        thexStream.aliasField("Memo", Hospital.class, "memo");
        thexStream.aliasField("Point", Hospital.class, "point");

        return thexStream;
    }

    /**
     * ファイルのフルパスを取得
     * 
     * @return ファイルのフルパス
     */
    private String getFileFullPath() {
        // Plain concatenation with no separator inserted, so the folder path is used exactly as
        // getBabyCalDataFolder returned it.
        return this.path + this.fileName;
    }

}
