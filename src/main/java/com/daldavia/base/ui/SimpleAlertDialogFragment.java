/*
 * Builds an alert dialog with a title, a message and a single confirm button whose press is
 * reported to an optional static listener. newInstance puts the title and message into static
 * fields that onCreateDialog reads, so they are shared by all instances and the most recent call
 * decides what is shown.
 */
package com.daldavia.base.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.co.daldavia.fw.R;

/**
 * 確認ボタンのみを持つ簡易アラートダイアログ
 *
 */
public class SimpleAlertDialogFragment extends DialogFragment {
	public static String TAG = "AlertDialogFragment";
	/**
	 * リスナーを登録
	 */
	static SimpleAlertDialogFragmentListener sListener;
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
	public SimpleAlertDialogFragment() {
	}

	/**
	 * 外部からインスタンス生成をしてもらうためのスタティックメソッド
	 * @param context コンテキスト
	 * @param title タイトル
	 * @param message メッセージ
	 * @return このクラスのインスタンス
	 */
	public static SimpleAlertDialogFragment newInstance(Context context, String title, String message) {
		SimpleAlertDialogFragment dialog = new SimpleAlertDialogFragment();
		sTitle = title;
		sMessage = message;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// AlertDialogの作成
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
								.setTitle(sTitle)
								.setMessage(sMessage)
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The null check lets the dialog be used with no listener
										// registered; the button press then only closes the
										// dialog.
										if(sListener!=null)sListener.positiveButtonClicked();
									}
								}).create();

		return alertDialog;
	}
	/**
	 * リスナーを登録するためだけのメソッド
	 * @param listener リスナ
	 */
	public void setSimpleAlertDialogFragmentListener(SimpleAlertDialogFragmentListener listener) {
		sListener = listener;
	}
	/**
	 * ボタンを押された時のイベント通知を行うリスナ
	 */
	public interface SimpleAlertDialogFragmentListener {
		public void positiveButtonClicked();
	}
}
