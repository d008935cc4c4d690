/*
 * Stores BornFetus records as one BornFetusProfile in the XML file BornFetusProfile.xml, inside
 * the app's data folder, using XStream. Reads load the whole file; when nothing is read, they
 * return a new empty profile instead of null. addFetus loads, appends and rewrites the whole file,
 * while saveFetus overwrites it with a profile the caller has already changed.
 */
package com.daldavia.apps.babycal.mama.birth;

import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.util.Utils;

public class BornFetusDao {

	private static final String TAG = "BornFetusDao";

	private Context context;
	private XStream xstream;
	private String path;
	private String fileName;

	public BornFetusDao(Context context) {
		this.context = context;
		this.xstream = setupXStreamObject();
		this.path = BabyCalUtils.getBabyCalDataFolder(context);
		this.fileName = "BornFetusProfile.xml";
	}

	public int getFetusCount() {
		BornFetusProfile profile = getFetusProfile();
		return  profile.getFetusCount();
	}

	public BornFetusProfile getFetusProfile() {
		BornFetusProfile fetusWhole;
		Object obj = Utils.readFromXML(context, getFileFullPath(), xstream);
		if (obj != null)
			fetusWhole = (BornFetusProfile) obj;
		else
			fetusWhole = new BornFetusProfile();
		return fetusWhole;
	}

	public boolean addFetus(BornFetus fetus) {
		BornFetusProfile fetusWhole = getFetusProfile();
		fetusWhole.addFetus(fetus);
		// Writes the full profile back, so the file always holds the whole list and not just the
		// new entry.
		return Utils.writeXMLFile(context, path, fileName, xstream, fetusWhole);
	}

	/**
	 * Replaces the file contents with the given profile; use it after updating or removing entries
	 * in memory.
	 */
	public boolean saveFetus(BornFetusProfile fetus) {
		return Utils.writeXMLFile(context, path, fileName, xstream, fetus);
	}

	/**
	 * These aliases fix the XML tag names, so changing them would stop existing files from mapping
	 * back onto these classes.
	 */
	private XStream setupXStreamObject() {
		XStream xstream = new XStream();
		xstream.alias("FetusProfile", BornFetusProfile.class);
		xstream.alias("Fetus", BornFetus.class);
		
		xstream.aliasField("FetusArray", BornFetusProfile.class, "fetusWhole");
		xstream.aliasField("FetusID", BornFetus.class, "fetusId");		
		xstream.aliasField("BabyID", BornFetus.class, "babyId");
		
		return xstream;
	}

	private String getFileFullPath() {
		// The folder and file name are joined with no separator, so the folder string must already
		// end with one.
		return new StringBuilder(String.valueOf(path)).append(fileName).toString();
	}

}
