/*
 * Loads and saves a child's FoodFeedEvent as the XML file FoodFeedEvent.xml under the given
 * folder, through Utils and XStream. Each DAO builds two mappers: one for this app's layout, and
 * one for the iOS layout, whose root is MilkFeedEvent and which has no ImageName field.
 * getFoodFeedEvent tries the first mapper and falls back to the second, while both writers use
 * only the first, so any file saved through this class takes the app's layout. Both mappers accept
 * only the event, record, list and string types.
 */
package com.daldavia.apps.babycal.diner;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.daldavia.base.util.Utils;

import java.util.ArrayList;

public class FoodFeedDao {
	private static final String TAG = "FoodFeedDao";

	private Context context;
	private XStream xstream;
	/**
	 * Read-only mapper for the iOS layout; nothing in this class writes with it.
	 */
	private XStream xstreamForIOSData;

	private String path;
    private String fileName;

    public FoodFeedDao(Context context, String path) {
    	this.context = context;
    	this.xstream = setupXStreamObject();
    	this.xstreamForIOSData = setupXStreamObjectForIOSData();
    	this.path = path;
    	this.fileName = "FoodFeedEvent.xml";
    }

    public FoodFeedEvent getFoodFeedEvent() {
    	FoodFeedEvent foodFeedEvent = null;
    	// readFromXML gets the full file name, while writeXMLFile below takes folder and name
    	// separately.
    	Object object = Utils.readFromXML(context, getFileFullPath(), xstream);
    	if (object != null) {
    		foodFeedEvent = (FoodFeedEvent)object;
    	}

    	// Fall back to the iOS data format
    	if (foodFeedEvent == null || foodFeedEvent.getFoodFeedList().size() == 0) {
        	// A second read of the same file; the method returns null only if both reads give
        	// null, and an empty event from the first read survives a null second read.
        	object = Utils.readFromXML(context, getFileFullPath(), xstreamForIOSData);
        	if (object != null) {
        		foodFeedEvent = (FoodFeedEvent)object;
        	}
    	}

    	return foodFeedEvent;
    }

    public boolean addFoodFeed(FoodFeed foodFeed) {
		// Goes through getFoodFeedEvent, so an iOS file is read, extended by one entry and
		// rewritten in the app's layout; a null read starts a new event.
		FoodFeedEvent foodFeedEvent = getFoodFeedEvent();
		if (foodFeedEvent == null) {
			foodFeedEvent = new FoodFeedEvent();
		}
		foodFeedEvent.addFoodFeed(foodFeed);

		Log.v(TAG, xstream.toXML(foodFeedEvent));

    	// Returns the writer's success flag; the whole event is rewritten each time, not appended.
    	return Utils.writeXMLFile(context, path, fileName, xstream, foodFeedEvent);
    }

    public boolean saveFoodFeedEvent(FoodFeedEvent foodFeedEvent) {

    	// Serializes once for the log and again when writing.
    	Log.v(TAG, xstream.toXML(foodFeedEvent));

    	return Utils.writeXMLFile(context, path, fileName, xstream, foodFeedEvent);
    }

    private static void restrictTypes(XStream xstreamObj) {
    	// NONE clears all permissions first, so the entries below form the complete allow set;
    	// XStream refuses any other class named in the XML.
    	xstreamObj.addPermission(NoTypePermission.NONE);
    	xstreamObj.addPermission(NullPermission.NULL);
    	xstreamObj.addPermission(PrimitiveTypePermission.PRIMITIVES);
    	xstreamObj.allowTypes(new Class[] {
    			FoodFeedEvent.class, FoodFeed.class, ArrayList.class, String.class
    	});
    }

    private XStream setupXStreamObject() {
    	XStream xstreamObj = new XStream();
    	restrictTypes(xstreamObj);

    	xstreamObj.alias("FoodFeedEvent", FoodFeedEvent.class);
    	xstreamObj.alias("Event", FoodFeed.class);

    	// The list field is stored as EventArray and each record as Event; changing a name here
    	// changes the file layout, and existing files would no longer map.
    	xstreamObj.aliasField("EventArray", FoodFeedEvent.class, "foodFeedList");

    	xstreamObj.aliasField("BabyName", FoodFeed.class, "babyName");
    	xstreamObj.aliasField("Category", FoodFeed.class, "category");
    	xstreamObj.aliasField("RegisteDateTime", FoodFeed.class, "registeDateTime");
    	xstreamObj.aliasField("Type", FoodFeed.class, "type");
    	xstreamObj.aliasField("Memo", FoodFeed.class, "memo");
    	xstreamObj.aliasField("ImageName", FoodFeed.class, "imageName");
    	xstreamObj.aliasField("Mind", FoodFeed.class, "mind");

		return xstreamObj;
	}

    private XStream setupXStreamObjectForIOSData() {
    	XStream xstreamObj = new XStream();
    	restrictTypes(xstreamObj);

    	// This layout's root element uses the name MilkFeedEvent and maps it to FoodFeedEvent.
    	// Unlike the other mapper, it has no ImageName alias. The FoodFeedEvent root is known too,
    	// since an emptied list of this app is read again here.
    	xstreamObj.alias("MilkFeedEvent", FoodFeedEvent.class);
    	xstreamObj.alias("FoodFeedEvent", FoodFeedEvent.class);
    	xstreamObj.alias("Event", FoodFeed.class);

    	xstreamObj.aliasField("EventArray", FoodFeedEvent.class, "foodFeedList");

    	xstreamObj.aliasField("BabyName", FoodFeed.class, "babyName");
    	xstreamObj.aliasField("Category", FoodFeed.class, "category");
    	xstreamObj.aliasField("RegisteDateTime", FoodFeed.class, "registeDateTime");
    	xstreamObj.aliasField("Type", FoodFeed.class, "type");
    	xstreamObj.aliasField("Memo", FoodFeed.class, "memo");
    	xstreamObj.aliasField("Mind", FoodFeed.class, "mind");

		return xstreamObj;
	}

    private String getFileFullPath() {
    	StringBuilder sb = new StringBuilder();
    	// The two parts are joined with no separator, so path must end with one for the file to
    	// land inside the folder.
    	sb.append(path).append(fileName);

    	return sb.toString();
    }
}
