/*
 * Loads the weight master table from an XML resource chosen by the configured country and returns
 * it as a list of Weight rows. The constructor fixes the resource id once. getWeightMaster then
 * walks the pull-parser events: it starts a new row at each RECORD start tag, fills the row's
 * fields from the text that follows each child tag, and appends the row when RECORD closes.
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

import org.xmlpull.v1.XmlPullParserException;

public class WeightMasterReader {
	private final static String TAG = "WeightMasterReader";
	private Context context;
	private int xmlId;
	
	public WeightMasterReader(Context context) {
		this.context = context;
		setXmlId();
	}
	
    /**
     * Chooses the resource for china, japan or us, ignoring case; for any other country xmlId is
     * left unset.
     */
    private void setXmlId() {
        LanguageDao dao = new LanguageDao(context);
        LanguageConfig lc = dao.getLanguageConfig();
        if ("china".equalsIgnoreCase(lc.getConfig().getCountry())) {
			xmlId = R.xml.weight_china;
		} else if("japan".equalsIgnoreCase(lc.getConfig().getCountry())) {
			xmlId = R.xml.weight_japan;
		} else if("us".equalsIgnoreCase(lc.getConfig().getCountry())) {
			xmlId = R.xml.weight_us;
		}
    }
    
	public List<Weight> getWeightMaster() {
		List<Weight> weightList = new ArrayList<Weight>();
		Weight weight = null;
		
		Resources r = context.getResources();
		XmlResourceParser xrp = r.getXml(xmlId);

		try {
			// The loop reads the current event and advances once at the bottom. A branch that
			// calls next() to reach a tag's text has already moved one event forward, so the
			// bottom call then steps past that text.
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					String string = xrp.getName();
					if (string.equals("RECORD")) {
						weight = new Weight();
					} else if (string.equals("ID")) {
						xrp.next();
						// Only a TEXT event directly after the tag sets the field; an empty
						// element is skipped and the field keeps its previous value.
						if (xrp.getEventType() == XmlResourceParser.TEXT) {
							String result = xrp.getText();
							weight.setId(Integer.parseInt(result));
						}
					} else if (string.equals("MONTH_BEGIN")) {
						xrp.next();
						if (xrp.getEventType() == XmlResourceParser.TEXT) {
							String result = xrp.getText();
							weight.setMonthBegin(Integer.parseInt(result));
						}
					} else if (string.equals("MONTH_END")) {
						xrp.next();
						if (xrp.getEventType() == XmlResourceParser.TEXT) {
							String result = xrp.getText();
							weight.setMonthEnd(Integer.parseInt(result));
						}
					} else if (string.equals("WEIGHT_START")) {
						xrp.next();
						if (xrp.getEventType() == XmlResourceParser.TEXT) {
							String result = xrp.getText();
							weight.setWeightStart(Float.parseFloat(result));
						}
					} else if (string.equals("WEIGHT_END")) {
						xrp.next();
						if (xrp.getEventType() == XmlResourceParser.TEXT) {
							String result = xrp.getText();
							weight.setWeightEnd(Float.parseFloat(result));
						}
					} else if (string.equals("GENDER")) {
						xrp.next();
						if (xrp.getEventType() == XmlResourceParser.TEXT) {
							String result = xrp.getText();
							weight.setGender(Integer.parseInt(result));
						}
					} else if (string.equals("WEIGHT_STANDARD")) {
						xrp.next();
						if (xrp.getEventType() == XmlResourceParser.TEXT) {
							String result = xrp.getText();
							weight.setWeightStandard(Float.parseFloat(result));
						}
					}
				} else if (xrp.getEventType() == XmlResourceParser.END_TAG) {
					// A row is appended only when its RECORD element closes, so each record
					// produces one list entry holding every field read inside it.
					if (xrp.getName().equals("RECORD")) {
						weightList.add(weight);
					}
				}
				xrp.next();
			}
		} catch (XmlPullParserException e) {
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			xrp.close();
		}
		return weightList;
	}
}
