package jp.ne.telrabex.atadkit.view;

/**
 * 広告ビュー。AdViewStateChangeListenerに渡される
 * 
 */
public interface AdView {

	/**
	 * 同じ枠の広告を読み込み直す
	 */
	void refreshAd();

	/**
	 * 同じ枠の広告のローテーションを止める
	 */
	void stopAd();
}
