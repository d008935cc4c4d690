/*
 * Shows a title and message with no buttons, for display while work is in progress. Both texts
 * come from static fields set by newInstance, so the last call decides what every instance shows.
 */
package com.daldavia.base.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * ボタンを持たない処理中表示用の{@link DialogFragment}
 *
 */
public class SimpleProgressDialogFragment extends DialogFragment {
	public static String TAG = "SimpleProgressDialogFragment";
	/**
	 * タイトル
	 */
	static String sTitle;
	/**
	 * メッセージ
	 */
	static String sMessage;

	/**
	 * コンストラクタ
	 */
	public SimpleProgressDialogFragment() {
	}

	/**
	 * 外部からインスタンス生成をしてもらうためのスタティックメソッド
	 * @param context コンテキスト
	 * @param title タイトル
	 * @param message メッセージ
	 * @return このクラスのインスタンス
	 */
	public static SimpleProgressDialogFragment newInstance(Context context, String title, String message) {
		SimpleProgressDialogFragment dialog = new SimpleProgressDialogFragment();
		sTitle = title;
		sMessage = message;
		return dialog;
	}

	/**
	 * ダイアログを生成
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// AlertDialogの作成
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
								.setTitle(sTitle)
								.setMessage(sMessage)
								.create();

		// With no buttons, the dialog goes away only when the user cancels it or the caller
		// dismisses the fragment.
		return alertDialog;
	}

}
