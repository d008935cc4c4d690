/*
 * Reads smart-info data from XML with JDOM and turns it into SmartRecord objects or setting maps.
 * Recommendations come from a per-country asset chosen by the current country index. Bookmarks and
 * read items come from BookMark.xml and Read.xml under the app's files directory. Type counts come
 * from a fixed display-settings asset. Each reader walks from the root to a container element and
 * its repeated children, copying trimmed child texts into setters. Parse and I/O errors are
 * printed and yield an empty result.
 */
package com.daldavia.base.smartinfo.data;

import android.app.Activity;
import android.content.Context;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.base.settings.language.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;

public class RecommendDao {

	/**
	 * Must be either a MainActivity or the BabyCalApplication itself, because the path helpers
	 * cast it to one of the two; the bookmark and read readers only use getFilesDir.
	 */
	private Context ctx;

	public RecommendDao(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Builds a profile from the current country's asset; the result is never null, and on a parse
	 * or I/O failure its list is empty.
	 */
	public RecommendProfile getAllRecommendInfo() {
		RecommendProfile result = new RecommendProfile();

		SAXBuilder sb = new SAXBuilder();
		List<SmartRecord> results = new ArrayList<SmartRecord>();

		try {
			// The asset path is resolved on each call, so a change of current country is picked up
			// the next time this runs.
			Document docProfile = sb.build(ctx.getResources().getAssets().open(getSmartInfoFile()));

			// Expects root, then RecommendProfileArray, then RecommendInfo; a missing
			// RecommendProfileArray makes getChild return null and the next call throw
			// NullPointerException, which is not caught here.
			List<Element> list = docProfile.getRootElement()
					.getChild("RecommendProfileArray").getChildren(
							"RecommendInfo");
			if (list != null && list.size() > 0) {
				JSONArray jsonArray = null;
				jsonArray = new JSONArray();

				for (int i = 0; i < list.size(); i++) {
					SmartRecord smartRecordEntity = new SmartRecord();
					Element bean = list.get(i);

					// Every child read through getChild(...).getTextTrim() must exist in each
					// RecommendInfo, or a NullPointerException ends the whole read; only Referer
					// may be absent.
					smartRecordEntity.setID(bean.getChild("ID").getTextTrim());
					smartRecordEntity.setTitle(bean.getChild("Title")
							.getTextTrim());
					smartRecordEntity.setCompanyName(bean.getChild(
							"CompanyName").getTextTrim());
					smartRecordEntity.setWriter(bean.getChild("Writer")
							.getTextTrim());
					smartRecordEntity.setDescript(bean.getChild("Descript")
							.getTextTrim());
					smartRecordEntity.setLinkName(bean.getChild("LinkName")
							.getTextTrim());
					smartRecordEntity.setLink(bean.getChild("Link")
							.getTextTrim());
					smartRecordEntity.setImgUrl(bean.getChild("ImgUrl")
							.getTextTrim());
					smartRecordEntity.setImgLink(bean.getChild("ImgLink")
							.getTextTrim());
					smartRecordEntity.setRegistDate(
							bean.getChild("RegistDate").getTextTrim());
					smartRecordEntity.setTimeRangeFrom(bean.getChild(
							"TimeRangeFrom").getTextTrim());
					smartRecordEntity.setTimeRangeTo(
							bean.getChild("TimeRangeTo").getTextTrim());
					smartRecordEntity.setType(bean.getChild("Type")
							.getTextTrim());
					smartRecordEntity.setOther(bean.getChild("Other")
							.getTextTrim());
					smartRecordEntity
							.setMailTo(bean.getChild("MailTo").getTextTrim());
					smartRecordEntity.setMailTitle(bean.getChild("MailTitle")
							.getTextTrim());
					Element referer = bean.getChild("Referer");
					// An absent Referer is stored as an empty string rather than null.
					if (referer == null) {
						smartRecordEntity.setReferer("");
					} else {
						smartRecordEntity.setReferer(referer.getTextTrim());
					}

					results.add(smartRecordEntity);
				}

			}

		} catch (JDOMException e) {
			// These exceptions come from opening or parsing the asset, before the loop, so the
			// returned profile then holds no records.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		result.setRecommends(results);
		return result;
	}

	/**
	 * @Method: getSmartInfoFile
	 * @Description 取得当前国家的smartinfo文件路径
	 */
	private String getSmartInfoFile() {
		BabyCalApplication application = null;
		// Only MainActivity is unwrapped to its application; any other ctx is cast straight to
		// BabyCalApplication, so another Activity would fail with ClassCastException.
		if (ctx instanceof MainActivity) {
			application = (BabyCalApplication) ((Activity) ctx).getApplication();
		} else {
			application = (BabyCalApplication) ctx;
		}

		int countryId = application.getCurrentCountryIndex();
		// The asset name is "xml/RecommendProfile_" plus the country name that Config gives for
		// the index, plus ".xml".
		return "xml/RecommendProfile_" + Config.getCountryByIndex(countryId)
				+ ".xml";
	}

	/**
	 * @return
	 * @Method: getMasterFile
	 * @desc 取得显示设置文件路径
	 */
	private String getMasterFile() {
		BabyCalApplication application = null;
		if (ctx instanceof MainActivity) {
			application = (BabyCalApplication) ((Activity) ctx).getApplication();
		} else {
			application = (BabyCalApplication) ctx;
		}

		application.getCurrentCountryIndex();
		// Returns the same display-settings asset path for every country.
		return "xml/SmartInfoDisplaySettting.xml";
	}

	/**
	 * Reads bookmarked records from filesDir/recommend/BookMark.xml and returns an empty list when
	 * the directory or file does not exist.
	 */
	public List<SmartRecord> getAllBookMarkInfo() {
		List<SmartRecord> results = new ArrayList<SmartRecord>();
		File fileRead = new File(ctx.getFilesDir() + "/recommend");
		// isDirectory is false whenever the path does not exist, so this returns early exactly
		// when the recommend path is missing.
		if (!fileRead.exists() && !fileRead.isDirectory()) {
			return results;
		}

		File file = new File(ctx.getFilesDir() + "/recommend",
				"BookMark.xml");
		if (!file.exists()) {
			return results;
		}

		SAXBuilder sb = new SAXBuilder();
		try {
			// The path is rebuilt as a string here and names the same file checked above.
			Document docProfile = sb.build(new File(ctx.getFilesDir()
					+ "/recommend/BookMark.xml"));
			List<Element> list = docProfile.getRootElement()
					.getChild("RecommendProfileArray").getChildren(
							"RecommendInfo");
			if (list != null && list.size() > 0) {
				JSONArray jsonArray = null;
				jsonArray = new JSONArray();

				for (int i = 0; i < list.size(); i++) {
					SmartRecord smartRecordEntity = new SmartRecord();
					Element bean = list.get(i);

					// Same field mapping as the recommend asset, except that Referer is not read
					// and is left unset on these records.
					smartRecordEntity.setID(bean.getChild("ID").getTextTrim());
					smartRecordEntity.setTitle(bean.getChild("Title")
							.getTextTrim());
					smartRecordEntity.setCompanyName(bean.getChild(
							"CompanyName").getTextTrim());
					smartRecordEntity.setWriter(bean.getChild("Writer")
							.getTextTrim());
					smartRecordEntity.setDescript(bean.getChild("Descript")
							.getTextTrim());
					smartRecordEntity.setLinkName(bean.getChild("LinkName")
							.getTextTrim());
					smartRecordEntity.setLink(bean.getChild("Link")
							.getTextTrim());
					smartRecordEntity.setImgUrl(bean.getChild("ImgUrl")
							.getTextTrim());
					smartRecordEntity.setImgLink(bean.getChild("ImgLink")
							.getTextTrim());
					smartRecordEntity.setRegistDate(
							bean.getChild("RegistDate").getTextTrim());
					smartRecordEntity.setTimeRangeFrom(bean.getChild(
							"TimeRangeFrom").getTextTrim());
					smartRecordEntity.setTimeRangeTo(
							bean.getChild("TimeRangeTo").getTextTrim());
					smartRecordEntity.setType(bean.getChild("Type")
							.getTextTrim());
					smartRecordEntity.setOther(bean.getChild("Other")
							.getTextTrim());
					smartRecordEntity
							.setMailTo(bean.getChild("MailTo").getTextTrim());
					smartRecordEntity.setMailTitle(bean.getChild("MailTitle")
							.getTextTrim());

					results.add(smartRecordEntity);
				}

			}

		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Records come back in document order; the list is empty if parsing failed.
		return results;
	}
	
	/**
	 * Works like getAllBookMarkInfo but on Read.xml in the same directory, with the same early
	 * returns, field mapping and error handling.
	 */
	public List<SmartRecord> getAllReadInfo() {
		List<SmartRecord> results = new ArrayList<SmartRecord>();
		File fileRead = new File(ctx.getFilesDir() + "/recommend");
		if (!fileRead.exists() && !fileRead.isDirectory()) {
			return results;
		}

		File file = new File(ctx.getFilesDir() + "/recommend",
				"Read.xml");
		if (!file.exists()) {
			return results;
		}

		SAXBuilder sb = new SAXBuilder();
		try {
			Document docProfile = sb.build(new File(ctx.getFilesDir()
					+ "/recommend/Read.xml"));
			List<Element> list = docProfile.getRootElement()
					.getChild("RecommendProfileArray").getChildren(
							"RecommendInfo");
			if (list != null && list.size() > 0) {
				JSONArray jsonArray = null;
				jsonArray = new JSONArray();

				for (int i = 0; i < list.size(); i++) {
					SmartRecord smartRecordEntity = new SmartRecord();
					Element bean = list.get(i);

					smartRecordEntity.setID(bean.getChild("ID").getTextTrim());
					smartRecordEntity.setTitle(bean.getChild("Title")
							.getTextTrim());
					smartRecordEntity.setCompanyName(bean.getChild(
							"CompanyName").getTextTrim());
					smartRecordEntity.setWriter(bean.getChild("Writer")
							.getTextTrim());
					smartRecordEntity.setDescript(bean.getChild("Descript")
							.getTextTrim());
					smartRecordEntity.setLinkName(bean.getChild("LinkName")
							.getTextTrim());
					smartRecordEntity.setLink(bean.getChild("Link")
							.getTextTrim());
					smartRecordEntity.setImgUrl(bean.getChild("ImgUrl")
							.getTextTrim());
					smartRecordEntity.setImgLink(bean.getChild("ImgLink")
							.getTextTrim());
					smartRecordEntity.setRegistDate(
							bean.getChild("RegistDate").getTextTrim());
					smartRecordEntity.setTimeRangeFrom(bean.getChild(
							"TimeRangeFrom").getTextTrim());
					smartRecordEntity.setTimeRangeTo(
							bean.getChild("TimeRangeTo").getTextTrim());
					smartRecordEntity.setType(bean.getChild("Type")
							.getTextTrim());
					smartRecordEntity.setOther(bean.getChild("Other")
							.getTextTrim());
					smartRecordEntity
							.setMailTo(bean.getChild("MailTo").getTextTrim());
					smartRecordEntity.setMailTitle(bean.getChild("MailTitle")
							.getTextTrim());

					results.add(smartRecordEntity);
				}

			}

		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * Reads per-type counts from the display-settings asset; each SmartInfoType becomes its own
	 * one-entry map from the Type text to the RandomReadCount text.
	 */
	public List<Map<String, String>>  getTypeNum() {
		List<Map<String, String>>  listResult = new ArrayList<Map<String, String>>();

		SAXBuilder sb = new SAXBuilder();

		try {
			Document docProfile = sb.build(ctx.getResources().getAssets()
					.open("xml/SmartInfoDisplaySettting.xml"));

			// Expects root, then Display, then Setting, then SmartInfoType; a missing Display or
			// Setting throws NullPointerException, which is not caught.
			List<Element> list = docProfile.getRootElement()
					.getChild("Display").getChild("Setting").getChildren(
							"SmartInfoType");
			if (list != null && list.size() > 0) {
				JSONArray jsonArray = null;
				jsonArray = new JSONArray();

				for (int i = 0; i < list.size(); i++) {

					Map<String, String>  map = new HashMap<String, String> ();

					Element bean = list.get(i);

					String typeStr = bean.getChild("Type").getTextTrim();
					String countStr = bean.getChild("RandomReadCount").getTextTrim();

					// Example: Type A with RandomReadCount 3 gives the map {A=3}; two elements
					// with the same Type stay as two maps, and counts are kept as strings, not
					// parsed.
					map.put(typeStr, countStr);

					listResult.add(map);
				}

			}

		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// List order follows the XML; empty on a parse or I/O failure.
		return listResult;
	}

}
