/*
 * Static helpers for files and folders, for XML persistence through XStream with a ".bak" backup,
 * for bitmap scaling, and for a few URL and intent conversions. An XML write first backs up the
 * existing file, then opens it (truncating it) and writes a header plus the XStream output. It
 * deletes the backup on success and restores the file from it on failure. An XML read parses the
 * file, and if that fails it restores from the backup and tries once more. Both operations record
 * their outcome in one static status field, which isSuccessXmlReadWrite(Context) turns into a
 * dialog when the caller is not an Application.
 */
package com.daldavia.base.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.core.util.XmlHeaderAwareReader;
import com.daldavia.base.ui.SimpleAlertDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import jp.co.daldavia.fw.R;

import org.apache.commons.io.FileUtils;

public class Utils {
	private static final String TAG = "Utils";
	
	/**
	 * Random (version 4) UUID in its 36-character string form.
	 */
	public static String getUUID() {
		String id = UUID.randomUUID().toString();
		return id;
	}
	
	/**
	 * Only exists() is checked, so a path that exists as a plain file also returns true. Otherwise
	 * the result is whether mkdirs created the folder together with any missing parents.
	 */
	public static boolean createFolderWhenNotExist(String path) {
		File folder = new File(path);
		boolean success = false;
		if (!folder.exists()) {
			Log.d(TAG, "createFolderWhenNotExist ==== "+path);
			success = folder.mkdirs();
		} else {
			success = true;
		}
		return success;
	}
	
	/**
	 * The folder is deleted recursively through Commons IO; any exception is swallowed and
	 * reported as false.
	 */
	public static boolean deleteFolderWhenExist(String path) {
		File folder = new File(path);
		boolean mode = false;
		try {
			FileUtils.deleteDirectory(folder);
			mode = true;
		} catch (Exception e) {}
		return mode;
	}
	
	/**
	 * Only a regular file is deleted. True is returned whether or not the path existed or the
	 * delete succeeded; false comes only from an exception.
	 */
	public static boolean deleteFileWhenExist(String path) {
		File file = new File(path);
		boolean mode = false;
		try {
			if (file.isFile()) {
				file.delete();
			}
			mode = true;
		} catch (Exception e) {}
		return mode;
	}
	
	// not close output stream
	public static FileOutputStream getFileOutputStream(String path, String fileName) {
		// The path must end with a separator because the file name is appended directly, e.g.
		// "/files/" + "a.xml". Returns null if the folder can't be made or the file can't be
		// created or opened. Opening truncates an existing file, and the caller must close the
		// stream.
		FileOutputStream out = null;
		if (createFolderWhenNotExist(path)) {
			File file = new File(path + fileName);
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				out = new FileOutputStream(file);
			} catch (IOException e) {}
		}
		return out;
	}
	
	/**
	 * For a non-Application context, the dialog matching the recorded status is also shown, which
	 * requires that context to be a FragmentActivity.
	 */
	public static boolean writeXMLFile(Context context, String path, String fileName, XStream xstream, Object obj) {
		boolean ret = writeXMLFileImpl(context, path, fileName, xstream, obj);
		if (!(context instanceof Application)) {
			isSuccessXmlReadWrite(context);
		}
		return ret;
	}
	
	/**
	 * Every return path sets status, either to XML_WRITE_SUCCESS or to XML_WRITE_FAILED.
	 */
	private static boolean writeXMLFileImpl(Context context, String path, String fileName, XStream xstream,
			Object obj) {
		// Back up the current file before opening it, because getFileOutputStream truncates it;
		// every failure path below restores from this copy, so without it nothing is written.
		if (!createBackUpXML(path + fileName)) {
			status = XmlReadWriteStatus.XML_WRITE_FAILED;
			return false;
		}
		FileOutputStream out = getFileOutputStream(path, fileName);
		if (out == null) {
			recoveryFromBackUpXML(path + fileName);
			status = XmlReadWriteStatus.XML_WRITE_FAILED;
			return false;
		}

		try {
			// writeXMLToOutputStream closes the stream whether or not it throws, so no close is
			// needed on either branch here.
			writeXMLToOutputStream(out, xstream, obj);
		} catch (Exception e) {
            Log.e(TAG, "xml file write error", e);
			recoveryFromBackUpXML(path + fileName);
			status = XmlReadWriteStatus.XML_WRITE_FAILED;
			return false;
		}
		// The backup is removed only after a complete write. A leftover ".bak" therefore means the
		// last write did not finish, and readFromXML falls back to it when the main file fails to
		// parse.
		deleteFileWhenExist(getXMLBackUpFilePath(path + fileName));
		status = XmlReadWriteStatus.XML_WRITE_SUCCESS;
		return true;
	}

	/**
	 * The declaration is written by hand ahead of the XStream output, and both go through one
	 * UTF-8 writer so the bytes match the encoding declared.
	 */
	private static void writeXMLToOutputStream(FileOutputStream out, XStream xstream, Object obj) throws IOException, XStreamException {
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(out, "UTF-8");
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
			xstream.toXML(obj, writer);
		} finally {
			try {
				if (writer != null) {
					// Closing the writer first flushes its buffered characters into out; errors
					// while closing are ignored.
					writer.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * e.g. "/files/a.xml" becomes "/files/a.xml.bak".
	 */
	private static String getXMLBackUpFilePath(String fileName) {
		return fileName + ".bak";
	}
	
	/**
	 * With rewrite set, an older .bak is replaced. If the original does not exist, no backup is
	 * made and none is needed; otherwise false tells that the copy failed.
	 */
	private static boolean createBackUpXML(String orgPath) {
		return !new File(orgPath).exists() || copyFile(orgPath, getXMLBackUpFilePath(orgPath), true);
	}
	
	/**
	 * With no backup file the original is left untouched, and a failed copy is ignored.
	 */
	private static void recoveryFromBackUpXML(String orgPath) {
		File backupfile = new File(getXMLBackUpFilePath(orgPath));
		if (!backupfile.isFile() || !backupfile.exists()) {
			return;
		}
		copyFile(backupfile.getPath(), orgPath, true);
	}
	
	private enum XmlReadWriteStatus {
		XML_READ_SUCCESS,
		XML_READ_SUCCESS_FROM_BACKUP,
		XML_READ_FAILED,
		XML_WRITE_SUCCESS,
		XML_WRITE_FAILED
	};
	/**
	 * One field shared by every read and write. Each call overwrites it, so isSuccessXmlReadWrite
	 * always reports the most recent operation. The initial value produces no dialog.
	 */
	private static XmlReadWriteStatus status = XmlReadWriteStatus.XML_WRITE_SUCCESS;
	
	/**
	 * Same dialog rule as writeXMLFile: for a non-Application context, which must be a
	 * FragmentActivity, the recorded status is shown to the user.
	 */
	public static Object readFromXML(Context context, String fullPath, XStream xstream) {
		Object object = readFromXMLImpl(context, fullPath, xstream);
		if (!(context instanceof Application)) {
			isSuccessXmlReadWrite(context);
		}
		return object;
	}
	
	/**
	 * The file is parsed directly. On any exception the streams are closed, the file is restored
	 * from the backup, and it is opened and parsed once more. A file that is missing on both tries
	 * (no saved data yet, no backup) returns null with XML_READ_SUCCESS, so no dialog is shown;
	 * any other second failure returns null with XML_READ_FAILED.
	 */
	private static Object readFromXMLImpl(Context context, String fullPath, XStream xstream) {

		InputStream inputStream = null;
		Reader reader = null;

		try {
			inputStream = new FileInputStream(fullPath);
			reader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
			Object object = xstream.fromXML(reader);
			status = XmlReadWriteStatus.XML_READ_SUCCESS;
			return object;
		} catch (Exception e) {

			Log.w(TAG, "xml file read error", e);
			System.gc();

			// The first pair is closed here because both variables are reassigned below. The
			// finally block then closes only the second pair.
			try {
				if (reader != null) {
					reader.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ie) {
			}

			recoveryFromBackUpXML(fullPath);

			try {
				inputStream = new FileInputStream(fullPath);
				reader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
				Object object = xstream.fromXML(reader);
				status = XmlReadWriteStatus.XML_READ_SUCCESS_FROM_BACKUP;
				return object;
			} catch (FileNotFoundException fe) {
				Log.i(TAG, "xml file not found. Initializing data.");
				Log.i(TAG, fe.toString());
				status = XmlReadWriteStatus.XML_READ_SUCCESS;
				return null;
			} catch (Exception ex) {
				Log.e(TAG, "xml file cannot read", ex);
				status = XmlReadWriteStatus.XML_READ_FAILED;
				return null;
			}
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e1) {
			}
		}
	}
	
	/**
	 * Reads from the app's assets, and XmlHeaderAwareReader takes the charset from the XML
	 * declaration. Any failure yields null and leaves status unchanged.
	 */
	public static Object readFromAssetsXML(Context context, String fullPath,
			XStream xstream) {

		InputStream inputStream = null;
		Reader reader = null;

		try {
			// file check
			inputStream = context.getResources().getAssets().open(fullPath);
			reader = new XmlHeaderAwareReader(inputStream);
			Object object = xstream.fromXML(reader);
			return object;
		} catch (Exception e) {
			Log.i(TAG, "read file error SmartInfo", e);
			return null;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e1) {
			}
		}
	}
	
	/**
	 * Returns false only for XML_READ_FAILED and XML_WRITE_FAILED. Both success states and the
	 * backup read return true, and XML_WRITE_SUCCESS does so through the default branch.
	 */
	private static boolean isSuccessXmlReadWrite() {
		boolean dataLost = true;
		switch (status) {
		case XML_READ_SUCCESS:
			dataLost = true;
			break;
		case XML_READ_SUCCESS_FROM_BACKUP:
			dataLost = true;
			break;
		case XML_READ_FAILED:
			dataLost = false;
			break;
		case XML_WRITE_FAILED:
			dataLost = false;
			break;
		default:
			dataLost = true;
		}
		return dataLost;
	}
	
	/**
	 * A read from backup and a write failure show a dismissible warning. A read failure shows
	 * TerminateDialogFragment, whose button ends the app, and the success states show nothing. The
	 * context is cast to FragmentActivity to reach its fragment manager.
	 */
	public static boolean isSuccessXmlReadWrite(Context context) {
		boolean ret = isSuccessXmlReadWrite();
		SimpleAlertDialogFragment alert = null;
		switch (status) {
		case XML_READ_SUCCESS:
			break;
		case XML_READ_SUCCESS_FROM_BACKUP:
			alert = SimpleAlertDialogFragment.newInstance(context,
					context.getString(R.string.warning),
					context.getString(R.string.xml_load_from_backup));
			alert.setSimpleAlertDialogFragmentListener(null);
			alert.show(((FragmentActivity)context).getSupportFragmentManager(), "AlertDialogFragment");
			break;
		case XML_READ_FAILED:
			alert = new TerminateDialogFragment(context);
			alert.setSimpleAlertDialogFragmentListener(null);
			alert.show(((FragmentActivity)context).getSupportFragmentManager(), "AlertDialogFragment");
			break;
		case XML_WRITE_SUCCESS:
			break;
		case XML_WRITE_FAILED:
			alert = SimpleAlertDialogFragment.newInstance(context,
					context.getString(R.string.warning),
					context.getString(R.string.xml_write_error));
			alert.setSimpleAlertDialogFragmentListener(null);
			alert.show(((FragmentActivity)context).getSupportFragmentManager(), "AlertDialogFragment");
			break;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * These getters return folders under the internal files directory with a trailing slash, ready
	 * for a file name to be appended as getFileOutputStream expects.
	 */
	public static String getGuideWitDataFolder(Context context) {
		return context.getFilesDir() + "/";
	}

	public static String getGuideWitCalendarDataFolder(Context context) {
		return context.getFilesDir() + "/calendar/";
	}
	
	public static String getGuideWitCloudDataFolder(Context context) {
		return context.getFilesDir() + "/Azure/";
	}

	public static String getGuideWitZipAppStartUpFolder(Context context) {
		return context.getFilesDir() + "/Zip/AppStartUp/";
	}

	public static String getGuideWitZipSmartInfoFolder(Context context) {
		return context.getFilesDir() + "/Zip/SmartInfo/";
	}

	public static String getGuideWitZipSmartInfoDetailFolder(Context context) {
		return context.getFilesDir() + "/Zip/SmartInfoDetail/";
	}

	public static String getGuideWitZipSmartInfoLinkFolder(Context context) {
		return context.getFilesDir() + "/Zip/SmartInfoLink/";
	}

	public static String getGuideWitSmartInfoDataFolder(Context context) {
		return context.getFilesDir() + "/smartInfo/";
	}
	
	/**
	 * e.g. a 200x100 bitmap at width 50 gives a factor of 0.25 and a height of 25. The source is
	 * recycled, as with all four scaling helpers.
	 */
	public static Bitmap scaleToFitWidth(Bitmap b, int width) {
		float factor = width / (float) b.getWidth();
		return createScaledBitmap(b, width, (int) (b.getHeight() * factor), false);
	}

	public static Bitmap scaleToFitHeight(Bitmap b, int height) {
		float factor = height / (float) b.getHeight();
		return createScaledBitmap(b, (int) (b.getWidth() * factor), height, false);
	}

	/**
	 * The smaller factor keeps the aspect ratio and fits inside both bounds. For example, 200x100
	 * into 100x100 gives factorW 0.5 and factorH 1, so the result is 100x50.
	 */
	public static Bitmap scaleToFill(Bitmap b, int width, int height) {
		float factorH = height / (float) b.getHeight();
		float factorW = width / (float) b.getWidth();
		float factorToUse = (factorH > factorW) ? factorW : factorH;
		return createScaledBitmap(b, (int) (b.getWidth() * factorToUse), (int) (b.getHeight() * factorToUse), false);
	}

	/**
	 * Each axis gets its own factor, so the aspect ratio changes. For example, 200x100 into
	 * 100x100 yields 100x100.
	 */
	public static Bitmap strechToFill(Bitmap b, int width, int height) {
		float factorH = height / (float) b.getHeight();
		float factorW = width / (float) b.getWidth();
		return createScaledBitmap(b, (int) (b.getWidth() * factorW), (int) (b.getHeight() * factorH), false);
	}
	
	/**
	 * On success src is recycled unless it is itself the result, so callers must not use it afterwards. After a second
	 * OutOfMemoryError the unscaled, unrecycled src is returned instead.
	 */
	private static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
		Bitmap dst;
		try {
			dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
			if (src != null && src != dst && !src.isRecycled()) {
				src.recycle();
			}
		} catch (OutOfMemoryError e) {
			// A single retry is made after requesting garbage collection.
			System.gc();
			try {
				dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
				if (src != null && src != dst && !src.isRecycled()) {
					src.recycle();
				}
			} catch (OutOfMemoryError ie) {
				dst = src;
			}
		}
		return dst;
	}
	
	/**
	 * Returns false, having copied nothing, unless the source is a readable regular file, and
	 * false when reading or writing fails. Missing parent folders of the destination are created.
	 */
	public static boolean copyFile(String fromFileName, String toFileName, Boolean rewrite) {
		File fromFile = new File(fromFileName);
		File toFile = new File(toFileName);

		// 存在チェック
		if (!fromFile.exists()) {
			return false;
		}

		if (!fromFile.isFile()) {
			return false;
		}
		if (!fromFile.canRead()) {
			return false;
		}
		// コピー先ディレクトリチェック
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}

		// 既存ファイルチェック
		if (toFile.exists() && rewrite) {
			// 強制上書き
			toFile.delete();
		}

		java.io.FileInputStream fosfrom = null;
		java.io.FileOutputStream fosto = null;
		try {
			fosfrom = new java.io.FileInputStream(
					fromFile);
			// When rewrite is false, an existing destination is still replaced, because opening
			// the FileOutputStream truncates it.
			fosto = new java.io.FileOutputStream(toFile);
			byte bt[] = new byte[1024];
			int c;
			// Copies in 1 KB chunks until read returns -1 at end of file.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); 
			}
			// Streams are closed before reporting success. The finally block closes them again,
			// and errors there are ignored.
			fosfrom.close();
			fosto.close();
			return true;
		} catch (FileNotFoundException fe) {
		} catch (IOException ie) {
		} finally {
			try {
				if (fosfrom != null) {
					fosfrom.close();
				}
			} catch (IOException e) {
			}
			try {
				if (fosto != null) {
					fosto.close();
				}
			} catch (IOException e) {
			}
		}
		return false;
	}
	
	/**
	 * Does nothing if the source is missing, not a regular file or unreadable. Without overwrite,
	 * an existing destination makes Commons IO throw an IOException, which is only logged, as are
	 * all failures.
	 */
	public static void moveFile(String srcPath, String dstPath, Boolean overwrite) {
		File srcFile = new File(srcPath);
		File dstFile = new File(dstPath);

		// 存在チェック
		if (!srcFile.exists()) {
			return;
		}

		if (!srcFile.isFile()) {
			return;
		}
		if (!srcFile.canRead()) {
			return;
		}
		
		// コピー先ディレクトリチェック
		createFolderWhenNotExist(dstFile.getParent());

		// 既存ファイルチェック
		if (overwrite) {
			deleteFileWhenExist(dstFile.getPath());
		}

		try {
			FileUtils.moveFile(srcFile, dstFile);
		} catch (NullPointerException e) {
			Log.e(TAG, "move file error", e);
		} catch (IOException e) {
			Log.e(TAG, "move file error", e);
		}
	}
	
	/**
	 * The move happens only when the destination does not exist yet; otherwise nothing is moved
	 * and nothing is logged.
	 */
	public static void moveDirectory(String srcDirPath, String dstDirPath) {
		File srcDir = new File(srcDirPath);
		File dstDir = new File(dstDirPath);

		// 存在チェック
		if (!srcDir.exists() || !srcDir.isDirectory()) {
			return;
		}

		// コピー先ディレクトリチェック
		if (!dstDir.exists()) {
			try {
				FileUtils.moveDirectory(srcDir, dstDir);
			} catch (IOException e) {
				Log.e(TAG, "move directory error", e);
			}
		}
	}
	
	/**
	 * Formats as "yyyy-MM-dd HH:mm:ss" in GMT whatever the device zone is, using a new formatter
	 * on each call.
	 */
	public static String getCurrentDateTimeGMT() {
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String time = dateFormatGmt.format(new Date());
		return time;
	}

	/**
	 * A server URL that the code names, or the same URL on the server that the system property
	 * "babycal.server" (e.g. http://127.0.0.1:8080) names, when it is set.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("babycal.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		return url.replaceFirst("^https?://[^/]+", server);
	}
	

	/**
	 * The send intent for a mailto link: the address before '?', and the decoded subject and body
	 * parameters after it. A link may come without either.
	 */
	public static Intent mailtoIntent(String url) {
		// For example, "mailto:x?subject=Hi%20there&body=ok" gives destination "x", subject "Hi
		// there" and body "ok". A repeated parameter keeps its last value, and decoding also turns
		// '+' into a space.
		String clean = url.replaceFirst("mailto:", "").trim();
		int index = clean.indexOf("?");
		String destination = index < 0 ? clean : clean.substring(0, index);
		String tempTitle = "";
		String tempBody = "";
		if (index >= 0) {
			for (String param : clean.substring(index + 1).split("&")) {
				if (param.startsWith("subject=")) {
					tempTitle = param.substring("subject=".length());
				} else if (param.startsWith("body=")) {
					tempBody = param.substring("body=".length());
				}
			}
		}
		return new Intent(Intent.ACTION_SEND).setType("plain/text")
				.putExtra(Intent.EXTRA_EMAIL, new String[]{destination})
				.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode(tempTitle))
				.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(tempBody));
	}
}
