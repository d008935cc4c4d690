/*
 * Asks the user to confirm a web upload through yes and back buttons in a custom layout, showing
 * text given to newInstance. The text and listener sit in static fields, while the alert and its
 * views are instance fields filled by onCreateDialog; both click listeners dismiss that alert, so
 * they rely on onCreateDialog having run. Yes notifies the listener, if any, and closes the
 * dialog; back only closes it.
 */
package com.daldavia.base.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldavia.base.util.ConfigUtils;

import jp.co.daldavia.fw.R;

/**
 * Webへのファイルアップロード確認ダイアログ
 *
 */
public class SmartInfoWebDailogFragment extends DialogFragment {
	public static String TAG = "SmartInfoWebDailogFragment";

	/**
	 * リスナーを登録
	 */
	static SmartInfoWebDailogFragmentListener sListener;
	private Button mSmartInfoWebYes;
	private Button mSmartInfoWebBack;

	/**
	 * 表示するテキスト
	 */
	static private String mTextValue;


	 /**
	  * Kept as a field so the button listeners can dismiss the dialog.
	  */
	 private AlertDialog alert;
	 private TextView mSmartInfoWebText;
	/**
	 * コンストラクタ
	 */
	public SmartInfoWebDailogFragment() {
	}

	/**
	 * 外部からインスタンス生成をしてもらうためのスタティックメソッド
	 * @param context コンテキスト
	 * @param value 表示するテキスト
	 * @return このクラスのインスタンス
	 */
	public static SmartInfoWebDailogFragment newInstance(Context context, String value) {
		SmartInfoWebDailogFragment dialog = new SmartInfoWebDailogFragment();
		mTextValue = value;
		return dialog;
	}
	 @TargetApi(11)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// AlertDialogの作成と表示

		AlertDialog.Builder sb;
		// The themed Builder constructor needs API 11, hence the check.
		if(ConfigUtils.hasHoneycomb()){
			sb = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		}else{
			sb = new AlertDialog.Builder(getActivity());
		}
		alert = sb.create();
		LayoutInflater layoutInflater = (LayoutInflater)alert.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.smartinfo_web_dialog, null);
		//Webファイルアップロード
		mSmartInfoWebText = (TextView) view.findViewById(R.id.SmartInfoWebText);
		mSmartInfoWebYes = (Button) view.findViewById(R.id.SmartInfoWebYes);
		mSmartInfoWebBack = (Button) view.findViewById(R.id.SmartInfoWebBack);

		mSmartInfoWebText.setText(mTextValue);

		// The layout's own buttons are used instead of AlertDialog buttons, so each listener
		// dismisses the dialog by hand.
		mSmartInfoWebYes.setOnClickListener(uploadWebYes);
		mSmartInfoWebBack.setOnClickListener(back);


		alert.setView(view);
		alert.show();

		return alert;
	}
	 /**
	  * 「はい」
	  */
	 private View.OnClickListener uploadWebYes = new View.OnClickListener(){

		 @Override
		 public void onClick(View v) {
			 // The listener is told before the dialog closes; with no listener the dialog still
			 // closes.
			 if(sListener!=null)sListener.smartInfoWebUploadYes();
			 alert.dismiss();
		 }

	 };

	 /**
	  * 「戻る」
	  */
	 private View.OnClickListener back = new View.OnClickListener(){

		 @Override
		 public void onClick(View v) {
			 alert.dismiss();
		 }

	 };
	/**
	 * リスナーを登録するためだけのメソッド
	 * @param listener リスナ
	 */
	public void setSmartInfoWebDailogFragmentListener(SmartInfoWebDailogFragmentListener listener) {
		sListener = listener;
	}
	/**
	 * ボタンを押された時のイベント通知を行うリスナ
	 */
	public interface SmartInfoWebDailogFragmentListener {
		public void smartInfoWebUploadYes();
		public void smartInfoWebUpLoadDialogFragmentSet();
	}
}
