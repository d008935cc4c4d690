/*
 * Loads reference height rows from a bundled XML resource chosen by the country in the language
 * settings. The constructor picks the resource once. getHeightMaster then walks it with a pull
 * parser: it starts a new Height at each RECORD start tag, fills its fields from the text of the
 * child tags and adds it to the result at the RECORD end tag. Parse and I/O errors are logged, and
 * the rows completed so far are returned.
 */
package com.daldavia.apps.babycal.heightWeight;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.daldavia.base.settings.language.LanguageConfig;
import com.daldavia.base.settings.language.LanguageDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HeightMasterReader {
	private static final String TAG = "HeightMasterReader";
	private Context context;
	private int xmlId;
	
	public HeightMasterReader(Context context){
		this.context = context;
		setXmlId();
	}
	
	/**
	 * Country names match without regard to case; any other country leaves xmlId at its default of
	 * 0.
	 */
	private void setXmlId() {
		LanguageDao dao = new LanguageDao(context);
		LanguageConfig lc = dao.getLanguageConfig();
		if("china".equalsIgnoreCase(lc.getConfig().getCountry())){
			xmlId = R.xml.height_china;
		}else if("japan".equalsIgnoreCase(lc.getConfig().getCountry())){
			xmlId = R.xml.height_japan;
		}else if("us".equalsIgnoreCase(lc.getConfig().getCountry())){
			xmlId = R.xml.height_us;
		}
	}

	public List<Height> getHeightMaster(){
		List<Height> heightList = new ArrayList<Height>();
		Height height = null;

		Resources res = context.getResources();
		XmlResourceParser xrp = res.getXml(xmlId);

		try {
			// Each pass handles the current event, then advances once at the bottom of the loop.
			while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlPullParser.START_TAG) {
					String startTag = xrp.getName();

					if (startTag.equals("RECORD")) {

						height = new Height();

					} else if (startTag.equals("ID")) {
						String id;
						// Steps onto the element's text. If the element is empty, the next event
						// is its end tag instead, the field stays unset, and the next() at the
						// bottom of the loop moves past that end tag.
						xrp.next();
						if (xrp.getEventType() == XmlPullParser.TEXT) {
							id = xrp.getText();
							// Integer.parseInt and Float.parseFloat throw NumberFormatException on
							// malformed text, and nothing here catches it; the finally block still
							// closes the parser.
							height.setId(Integer.parseInt(id));
						}

					} else if (startTag.equals("MONTH_BEGIN")) {
						String value;
						xrp.next();
						if (xrp.getEventType() == XmlPullParser.TEXT) {
							value = xrp.getText();
							height.setMonthBegin(Integer.parseInt(value));
						}

					} else if (startTag.equals("MONTH_END")) {
						String value;
						xrp.next();
						if (xrp.getEventType() == XmlPullParser.TEXT) {
							value = xrp.getText();
							height.setMonthEnd(Integer.parseInt(value));
						}

					} else if (startTag.equals("HEIGHT_START")) {
						String value;
						xrp.next();
						if (xrp.getEventType() == XmlPullParser.TEXT) {
							value = xrp.getText();
							height.setHeightStart(Float.parseFloat(value));
						}

					} else if (startTag.equals("HEIGHT_END")) {
						String value;
						xrp.next();
						if (xrp.getEventType() == XmlPullParser.TEXT) {
							value = xrp.getText();
							height.setHeightEnd(Float.parseFloat(value));
						}

					} else if (startTag.equals("GENDER")) {
						String value;
						xrp.next();
						if (xrp.getEventType() == XmlPullParser.TEXT) {
							value = xrp.getText();
							height.setGender(Integer.parseInt(value));
						}

					} else if (startTag.equals("HEIGHT_STANDARD")) {
						String value;
						xrp.next();
						if (xrp.getEventType() == XmlPullParser.TEXT) {
							value = xrp.getText();
							height.setHeightStandard(Float.parseFloat(value));
						}
					}

				} else if (xrp.getEventType() == XmlPullParser.END_TAG) {
					if (xrp.getName().equals("RECORD")) {
						// The same Height object, filled by the child tags since the matching
						// start tag, is added only when its RECORD closes.
						heightList.add(height);
					}
				}
				xrp.next();
			}

		} catch (XmlPullParserException xppe) {
			Log.e(TAG,xppe.getMessage());
		} catch (IOException ioe) {
			Log.e(TAG,ioe.getMessage());
		} finally {
			xrp.close();
		}
		
		return heightList;
	}
}
