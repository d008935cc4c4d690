/*
 * Validates the host app's manifest and, if it passes, starts the SDK's background work once per
 * process, then reports an init status and a manifest status to callers. init runs checkManifest,
 * which checks meta-data, permissions and receiver registrations in a fixed order and returns the
 * code of the first check that fails. On success it starts the term-id and tracking tasks and asks
 * ClientSchemeSync for a result. That result's callback stores both statuses and notifies the
 * queued callbacks. Callbacks passed before that result are queued in initCallbacks, and later
 * ones are called at once.
 */
package jp.ne.telrabex.atadkit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.ne.telrabex.atadkit.tool.AppMetaData;
import jp.ne.telrabex.atadkit.tool.ClientSchemeSync;
import jp.ne.telrabex.atadkit.tool.DebugLog;
import jp.ne.telrabex.atadkit.tool.TermIdManager;
import jp.ne.telrabex.atadkit.tool.TrackingSender;
import jp.ne.telrabex.atadkit.tool.receiver.PackageAddedReceiver;
import jp.ne.telrabex.atadkit.tool.receiver.PowerConnectedReceiver;
import jp.ne.telrabex.atadkit.tool.receiver.TearmIdReceiver;

/**
 * SDK起動制御用クラス
 * 
 */
public final class SdkController {
	/**
	 * These are the values initStatus takes once init has a result; its start value 0 is none of
	 * them and means the result is still pending.
	 */
	public static final int INIT_OK = 100;
	public static final int INIT_MANIFEST_ERROR = 200;
	public static final int INIT_SERVER_ERROR = 300;
	
	// IS_ATADが動作する権限があるならこの値
	public static final int MANIFEST_OK = 1200;
	// 1200系、Manifestの設定が誤っている
	// IS_ATAD_IDの未定義
	public static final int MANIFEST_ATAD_ID_ERROR = 1202;
	/**
	 * This is the start value of checkManifest's result, so an exception thrown before any
	 * specific check stores its code is reported as this value.
	 */
	public static final int MANIFEST_UNKWON_ERROR = 1201;
	// WRITE_EXTERNAL_STORAGEの未設定
	public static final int MANIFEST_WRITE_STORAGE_ERROR = 1203;
	// INTERNETの未設定
	public static final int MANIFEST_INTERNET_ERROR = 1204;

	// AccessNetworkStateの権限
	public static final int MANIFEST_NETSTATE_ERROR = 1205;
	// PACKAGE_ADDEDの受信設定なし
	public static final int MANIFEST_PACKAGE_ADDED_ERROR = 1206;
	// POWER_CONNECTEDの受信設定なし
	public static final int MANIFEST_POWER_ERROR = 1207;
	// TERM_IDの受信設定なし
	public static final int MANIFEST_TERM_ID_ERROR = 1208;

	public static final String SDK_VERSION = "1.0.3";

	private SdkController() {
	}

	private static int initStatus = 0;
	private static int manifestStatus = MANIFEST_OK;
	/**
	 * This is set before the checks run, so a second init call after a manifest failure does not
	 * check again and just receives the stored error.
	 */
	private static boolean initialized = false;

	/**
	 * The list is guarded by its own monitor rather than the class lock, because the
	 * ClientSchemeSync callback updates the statuses and empties this list without holding the
	 * class lock.
	 */
	private static final ArrayList<InitSdkCallback> initCallbacks = new ArrayList<InitSdkCallback>();

	/** このAtad仕様のSDKを初期化する工程
	 * <p/>
	 * アプリの起動時の早い段階で呼び出すこと(例えばApplication.onCreate())
	 * SDKを実行に入るごとに呼び出しても問題ない(2度目以降は初期化はされない)
	 * @param context コンテキスト
	 * @param initCallback 初期化終了時に行うコールバック
	 */
	public static synchronized void init(Context context, InitSdkCallback initCallback) {
		DebugLog.log(SdkController.class, "init():" + initialized);
		// 初期化処理
		if (!initialized) {
			initialized = true;

			manifestStatus = checkManifest(context);
			if (manifestStatus != MANIFEST_OK) {
				// Manifestの設定が間違っている
				initStatus = INIT_MANIFEST_ERROR;
			} else {
				TermIdManager.standardizeTermIdAsync(context);

				TrackingSender.startTrackingAsync(context, 1);

				ClientSchemeSync.downloadNewClient(context, new ClientSchemeSync.ResultCallback() {
					@Override
					public void onResult(int initStatusVal, int manifestStatusVal) {
						// The statuses are written under the same lock that init uses to choose
						// between queuing and calling, so a caller is either queued before this
						// loop runs or sees the status already stored.
						synchronized (initCallbacks) {
							initStatus = initStatusVal;
							manifestStatus = manifestStatusVal;
							if (initStatus == INIT_MANIFEST_ERROR) {
								// Manifestの設定値が間違っている
								Log.d("ISATAD", "SdkController#INIT_MANIFEST_ERROR");
							}
							// 初期化終了を通知
							for (InitSdkCallback callback : initCallbacks) {
								callback.onSdkInitialized(initStatus, manifestStatus);
							}
							// Clearing the list stops a later result from notifying the same
							// callbacks again.
							initCallbacks.clear();
						}
					}
				});
			}
		}
		// 初期化が終了しているかによってコールバックを呼び出すか
		// 初期化が終わるまで待機するか判定する
		synchronized (initCallbacks) {
			if (initCallback != null) {
				// A value of 0 means the manifest passed and the async result has not arrived yet;
				// a manifest failure sets initStatus synchronously, so in that case the callback
				// runs at once with INIT_MANIFEST_ERROR.
				if (initStatus == 0) {
					initCallbacks.add(initCallback);
				} else {
					initCallback.onSdkInitialized(initStatus, manifestStatus);
				}
			}
		}
	}

	/**
	 * 必要なManifestの設定値があるか判定する
	 * @param context コンテキスト
	 * @return 間違っている設定値を返す。値はMANIFEST*系で判別する(問題なければ1200が返る)
	 */
	private static int checkManifest(Context context) {
		final String PKG_NAME = context.getPackageName();
		int result = SdkController.MANIFEST_UNKWON_ERROR;
		PackageManager pm = context.getPackageManager();
		String atadId = null;
		try {
			ApplicationInfo info = pm.getApplicationInfo(PKG_NAME, PackageManager.GET_META_DATA);
			// If the metaData bundle is null this line throws, the exception is swallowed and
			// atadId stays null, so the method returns MANIFEST_ATAD_ID_ERROR.
			atadId = info.metaData.getString("IS_ATAD_ID");

		} catch (Exception e) {
		}
		if (atadId == null) {
			// IS_ATAD_IDの未定義
			result = SdkController.MANIFEST_ATAD_ID_ERROR;
			return result;
		}

		try {
			// テスト用フラグがあれば外部ストレージの権限はチェックしない
			if (!AppMetaData.isIgnoreExternalStorage(context)) {
				if (pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PKG_NAME) != PackageManager.PERMISSION_GRANTED) {
					result = SdkController.MANIFEST_WRITE_STORAGE_ERROR;
					// Throwing jumps to the catch below, which returns the code just stored; for
					// example, INTERNET granted but ACCESS_NETWORK_STATE missing returns 1205.
					throw new Exception();
				}
			} else {
				Log.d("ISATAD", "IS_ATAD_IGNORE_EXTERNAL_STORAGE_PERMISSION=1");
			}

			if (pm.checkPermission(Manifest.permission.INTERNET, PKG_NAME) != PackageManager.PERMISSION_GRANTED) {
				result = SdkController.MANIFEST_INTERNET_ERROR;
				throw new Exception();
			}
			if (pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, PKG_NAME) != PackageManager.PERMISSION_GRANTED) {
				result = SdkController.MANIFEST_NETSTATE_ERROR;
				throw new Exception();
			}

			// 遅延フラグが0ならPACKAGE_ADDEDの受信設定もチェック
			if (AppMetaData.getDelay(context) == 0) {
				boolean receiverEnable = false;
				String receiverName = PackageAddedReceiver.class.getName();
				Intent trackBoot = new Intent();
				trackBoot.setAction(Intent.ACTION_PACKAGE_ADDED);
				// The package-scheme data is set so that receivers whose PACKAGE_ADDED filter
				// requires that scheme match this query.
				trackBoot.setData((new Uri.Builder()).scheme("package").build());
				List<ResolveInfo> resInfos = pm.queryBroadcastReceivers(trackBoot, 0);
				for (ResolveInfo resInfo : resInfos) {
					ActivityInfo actInfo = resInfo.activityInfo;
					// Only a receiver of this SDK class declared in the host package counts;
					// receivers with the same name in other apps are ignored.
					if (PKG_NAME.equals(actInfo.packageName) && receiverName.equals(actInfo.name)) {
						receiverEnable = true;
						break;
					}
				}
				if (!receiverEnable) {
					result = SdkController.MANIFEST_PACKAGE_ADDED_ERROR;
					throw new Exception();
				}
			}

			boolean receiverEnable = false;
			String receiverName = PowerConnectedReceiver.class.getName();
			Intent trackBoot = new Intent();
			trackBoot.setAction(Intent.ACTION_POWER_CONNECTED);
			List<ResolveInfo> resInfos = pm.queryBroadcastReceivers(trackBoot, 0);
			for (ResolveInfo resInfo : resInfos) {
				ActivityInfo actInfo = resInfo.activityInfo;
				if (PKG_NAME.equals(actInfo.packageName) && receiverName.equals(actInfo.name)) {
					receiverEnable = true;
					break;
				}
			}
			if (!receiverEnable) {
				result = SdkController.MANIFEST_POWER_ERROR;
				throw new Exception();
			}

			receiverEnable = false;
			receiverName = TearmIdReceiver.class.getName();
			trackBoot = new Intent();
			trackBoot.setAction(TearmIdReceiver.ACTION_TERM_ID);
			resInfos = pm.queryBroadcastReceivers(trackBoot, 0);
			for (ResolveInfo resInfo : resInfos) {
				ActivityInfo actInfo = resInfo.activityInfo;
				if (PKG_NAME.equals(actInfo.packageName) && receiverName.equals(actInfo.name)) {
					receiverEnable = true;
					break;
				}
			}
			if (!receiverEnable) {
				result = SdkController.MANIFEST_TERM_ID_ERROR;
				throw new Exception();
			}

			// This is reached only when every check above has passed.
			return SdkController.MANIFEST_OK;
		} catch (Exception e) {
		}
		return result;
	}

}
