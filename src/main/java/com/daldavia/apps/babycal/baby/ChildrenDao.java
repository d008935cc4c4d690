/*
 * Stores the whole ChildrenProfile as one XML file in the BabyCal data folder, using XStream.
 * Nothing is cached: every read parses the file, and every write replaces it with the full
 * profile, so adding a child is read, modify, then write. The XStream instance accepts only the
 * listed types and maps the Java fields to fixed element names.
 */
package com.daldavia.apps.babycal.baby;

import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.util.Utils;

import java.util.Collection;

public class ChildrenDao {
	private static final String TAG = "ChildrenDao";
	private Context context;
	private XStream xstream;
	private String path;
	private String fileName;
	
	public ChildrenDao(Context context) {
		this.context = context;
		this.xstream = setupXStreamObject();
		// The data folder and file name are joined with no separator, so the folder string must
		// end with one.
		this.path = BabyCalUtils.getBabyCalDataFolder(context);
		this.fileName = "ChildrenProfile.xml";
	}
	
	public int getChildrenCount() {
		ChildrenProfile profile = getChildrenProfile();
		// Reads and parses the whole file just to count the children.
		return profile.getChildrenCount();
	}
	
	public ChildrenProfile getChildrenProfile() {
		Object obj = Utils.readFromXML(context, getFileFullPath(), xstream);
		// A failed or empty read gives an empty profile, so callers of this method never receive
		// null.
		return obj != null ? (ChildrenProfile) obj : new ChildrenProfile();
	}
	
	public boolean addChild(Child child) {
		ChildrenProfile children = getChildrenProfile();
		children.addChild(child);
		// Returns whether the write succeeded. On failure the file may still hold the old list.
		return Utils.writeXMLFile(context, path, fileName, xstream, children);
	}
	
	public boolean saveChildren(ChildrenProfile children) {
		return Utils.writeXMLFile(context, path, fileName, xstream, children);
	}

	private XStream setupXStreamObject() {
		XStream xstream = new XStream();
		// Denies every type first, then allows nulls, primitives, arrays, collections and the
		// three listed classes.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypes(new Class[] { ChildrenProfile.class, Child.class, String.class });
		xstream.alias("ChildrenProfile", ChildrenProfile.class);
		xstream.alias("Child", Child.class);

		// Child fields without an alias, such as avatar, use their Java field names as element
		// names.
		xstream.aliasField("ChildArray", ChildrenProfile.class, "children");

		xstream.aliasField("Birthday", Child.class, "birthday");
		xstream.aliasField("BirthHeight", Child.class, "height");
		xstream.aliasField("Gender", Child.class, "gender");
		xstream.aliasField("BirthWeight", Child.class, "weight");
		xstream.aliasField("ID", Child.class, "babyId");
		xstream.aliasField("FirstName", Child.class, "firstName");
		xstream.aliasField("Content", Child.class, "content");
		xstream.aliasField("LastName", Child.class, "lastName");

		return xstream;
	}

	private String getFileFullPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(path).append(fileName);
		return sb.toString();
	}
}
