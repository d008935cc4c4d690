package jp.ne.telrabex.atadkit;

/**
 * SDK初期化終了時のコールバック
 * 
 */
public interface InitSdkCallback {

	/**
	 * 初期化終了時に呼ばれる
	 * @param initStatus SdkController.INIT_OK(100)、INIT_MANIFEST_ERROR(200)、INIT_SERVER_ERROR(300)
	 * @param manifestStatus SdkController.MANIFEST_OK(1200)、またはMANIFEST_*_ERROR(1201-1208)
	 */
	void onSdkInitialized(int initStatus, int manifestStatus);
}
