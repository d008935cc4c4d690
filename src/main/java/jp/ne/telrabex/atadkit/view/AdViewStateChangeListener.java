package jp.ne.telrabex.atadkit.view;

/**
 * 広告が表示できなかった時の通知を受けるリスナー
 * 
 */
public interface AdViewStateChangeListener {

	/**
	 * 広告が表示できなかった時に呼ばれる
	 * @param reason 2：ネットワーク未接続、3：その他
	 * @param view 通知元の広告ビュー
	 */
	void onStateChange(int reason, AdView view);
}
