/*
 * Persists a baby's whole diary as one XML file, DiaryEvent.xml, in a per-child directory, using
 * XStream with fixed element names. Every write replaces the file with the full list. addDiary
 * reads the stored list, appends, sorts and writes it back, while saveDiaryEvent writes a list the
 * caller has already edited. Lists are sorted newest first both when read and before writing, so
 * the indexes callers use match that order.
 */
package com.daldavia.apps.babycal.diary;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

import java.util.Collections;
import java.util.Comparator;

/**
 * 育児日記DAOクラス DiaryDao
 */
public class DiaryDao {
	/** ログ用タグ　TAG */
	private static final String TAG = "DiaryDao"; // ログ

	private XStream xstream;// xstream

	private String path;// ファイルを保存またはファイルを読み込むディレクトリのパス

	private String fileName;// ファイルの名称

	private Context context;// コンテキスト

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            　コンテキスト
	 * @param path
	 *            ファイルを保存またはファイルを読み込むディレクトリのパス
	 */
	public DiaryDao(Context context, String path) {
		this.context = context;
		xstream = setupXStreamObject();
		this.path = path;
		this.fileName = "DiaryEvent.xml";
	}

	/**
	 * この日記情報を取得し
	 * 
	 * @return 日記情報を返す DiaryEvent
	 */
	public DiaryEvent getDiaryEvent() {
		DiaryEvent de = null;
		// Reads from path + fileName joined directly, so path must end with a separator. A null
		// result from the read is passed on as null, which callers treat as an empty diary.
		Object obj = Utils.readFromXML(context, getFileFullPath(), xstream);
		if (obj != null) {
			de = (DiaryEvent) obj;
			sortDiaryList(de);
		}
		return de;
	}

	/**
	 * 日記情報を保存
	 * 
	 * @param diary
	 *            日記 Diary
	 * @return 保存した成否　boolean
	 */
	public boolean addDiary(Diary diary) {
		DiaryEvent de = getDiaryEvent();
		// 保存済みの日記がない場合は新規作成
		if (de == null) {
			de = new DiaryEvent();
		}
		de.addDiary(diary);
		Log.v(TAG, xstream.toXML(de));
		// リストをソーティング
		sortDiaryList(de);
		return Utils.writeXMLFile(context, path, fileName, xstream, de);
	}

	/**
	 * DiaryEvents クラスを参照し、該日記情報を保存
	 * 
	 * @param de
	 *            日記情報
	 * @return 保存した成否　boolean
	 */
	public boolean saveDiaryEvent(DiaryEvent de) {
		Log.v(TAG, xstream.toXML(de));
		// リストをソーティング
		sortDiaryList(de);
		return Utils.writeXMLFile(context, path, fileName, xstream, de);
	}

	/**
	 * XStreamオブジェクトを設定
	 * 
	 * @return 設定した後、XStreamオブジェクト XStream
	 */
	private XStream setupXStreamObject() {
		XStream xstream = new XStream();
		xstream.alias("DiaryEvent", DiaryEvent.class);
		xstream.alias("Record", Diary.class);
		// These element names are the on-disk format; changing any of them stops earlier files
		// from mapping back onto the fields.
		xstream.aliasField("RecordArray", DiaryEvent.class, "diaryList");
		xstream.aliasField("BabyName", Diary.class, "babyName");
		xstream.aliasField("Mind", Diary.class, "mind");
		xstream.aliasField("RegisteDateTime", Diary.class, "registeDateTime");
		xstream.aliasField("Memo", Diary.class, "memo");
		xstream.aliasField("ImageName", Diary.class, "imageName");

		return xstream;
	}

	/**
	 * フルパスを取得
	 * 
	 * @return フルパス　String
	 */
	private String getFileFullPath() {
		return path + fileName;
	}

	/**
	 * リストを登録日時の降順にソート
	 * 
	 */
	private void sortDiaryList(DiaryEvent de) {
		Collections.sort(de.getDiaryList(),
				new DiaryDao.DiaryComparator(DiaryComparator.DESC));
	}

	/*
	 * 日記比較クラス
	 */
	public class DiaryComparator implements Comparator<Diary> {
		public static final int DESC = -1;
		public static final int ASC = 1;

		private int sort = ASC;

		public DiaryComparator(int sort) {
			this.sort = sort;
		}

		@Override
		public int compare(Diary a, Diary b) {
			String aDateTime = a.getRegisteDateTime();
			String bDateTime = b.getRegisteDateTime();

			// With DESC the sign flips: if a's string is greater, say "12:30" against "09:15", the
			// result is -1 and a sorts first, giving newest first. Both registration strings must
			// be non-null.
			return (aDateTime.compareTo(bDateTime) > 0) ? sort * 1
					: (aDateTime.compareTo(bDateTime) == 0) ? 0 : sort * -1;
		}
	}

}
