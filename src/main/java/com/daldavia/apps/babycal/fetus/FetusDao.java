/*
 * Stores all fetus records as one XML document in the app's data folder, using an XStream set up
 * once in the constructor with element aliases. Reads go through getFetusProfile, which reloads
 * the whole file each time and returns a new FetusProfile when nothing is read. addFetus loads the
 * profile, appends in memory, then rewrites the whole file through saveFetus.
 */
package com.daldavia.apps.babycal.fetus;

import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.util.Utils;

/**
 * 胎児のデータ処理。
 *
 */
public class FetusDao {

	/** ログ用TAG */
	@SuppressWarnings("unused")
	private static final String TAG = "ChildrenDao";
	
	private Context context;
	
	private String fileName;

	private String path;

	private XStream xstream;

	/**
	 * コンストラクタ。
	 * 
	 * @param context Context
	 */
	public FetusDao(Context context) {
		this.context = context;
		// One XStream serves both reads and writes, so both directions use the same aliases.
		this.xstream = setupXStreamObject();

		// データを保持するフォルダ
		path = BabyCalUtils.getBabyCalDataFolder(context);

		// XML Name
		fileName = "FetusProfile.xml";
	}

	/**
	 * 胎児の数を取得。
	 * 
	 * @return 胎児の数
	 */
	public int getFetusCount() {
		FetusProfile property = getFetusProfile();
		return property.getFetusCount();
	}

	/**
	 * 胎児のプロフィールを取得。
	 * 
	 * @return 胎児のプロフィール
	 */
	public FetusProfile getFetusProfile() {
		Object readObject = Utils.readFromXML(context, getFileFullPath(), xstream);
		// Because a null read becomes a new FetusProfile, getFetusCount and addFetus never
		// dereference null.
		FetusProfile property = (readObject != null) ? (FetusProfile)readObject : new FetusProfile();
		
		return property;
	}

	/**
	 * 胎児を追加。
	 * 
	 * @param property 追加する胎児
	 * @return 保存結果
	 */
	public boolean addFetus(Fetus property) {
		// Each add costs a full file read plus a full rewrite.
		FetusProfile fetusWhole = getFetusProfile();
		fetusWhole.addFetus(property);
		return saveFetus(fetusWhole);
	}

	/**
	 * 胎児を保存。
	 * 
	 * @param fetusWhole 胎児のプロフィール
	 * @return 保存結果
	 */
	public boolean saveFetus(FetusProfile fetusWhole) {
		return Utils.writeXMLFile(context, path, fileName, xstream, fetusWhole);
	}

	/**
	 * XStreamObjectを設定。
	 * 
	 * @return XStream
	 */
	private XStream setupXStreamObject() {
		XStream xstream = new XStream();
		xstream.alias("FetusProfile", FetusProfile.class);
		xstream.alias("Fetus", Fetus.class);
		
		// Aliases only rename XML elements; fields given no alias here keep their Java field
		// names.
		xstream.aliasField("FetusArray", FetusProfile.class, "fetusWhole");

		xstream.aliasField("Birthday", Fetus.class, "birthday");
		xstream.aliasField("BirthHeight", Fetus.class, "height");
		xstream.aliasField("Gender", Fetus.class, "gender");
		xstream.aliasField("BirthWeight", Fetus.class, "weight");
		xstream.aliasField("ID", Fetus.class, "babyId");
		xstream.aliasField("FirstName", Fetus.class, "firstName");
		xstream.aliasField("Content", Fetus.class, "content");
		xstream.aliasField("LastName", Fetus.class, "lastName");
		return xstream;
	}

	/**
	 * フルパス取得。
	 * 
	 * @return 文字列
	 */
	private String getFileFullPath() {
		// Plain concatenation, so path must end with a separator to name a file inside the folder.
		return path + fileName;
	}

}
