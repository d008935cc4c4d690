/*
 * Shows a message in a dialog with dial and cancel buttons and reports each button press to a
 * statically registered listener. newInstance stores the message in a static field that
 * onCreateDialog reads, so the latest newInstance call decides the text shown by any instance.
 */
package com.daldavia.base.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.co.daldavia.fw.R;

/**
 * 病院の電話番号を表示するダイアログ
 *
 */
public class DoctorHospitalTelDialogFragment extends DialogFragment {
	public static String TAG = "DoctorHospitalTelDialogFragment";

	/**
	 * リスナーを登録
	 */
	static DoctorHospitalTelDialogFragmentListener sListener;
	/**
	 * メッセージ
	 */
	static String sMessage;


	/**
	 * コンストラクタ
	 */
	public DoctorHospitalTelDialogFragment() {
	}

	/**
	 * 外部からインスタンス生成をしてもらうためのスタティックメソッド
	 * @param context コンテキスト
	 * @param message メッセージ
	 * @return このクラスのインスタンス
	 */
	public static DoctorHospitalTelDialogFragment newInstance(Context context, String message) {
		DoctorHospitalTelDialogFragment dialog = new DoctorHospitalTelDialogFragment();
		sMessage = message;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// AlertDialogの作成と表示
		final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
		LayoutInflater layoutInflater = (LayoutInflater)alert.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.babycal_doctor_dialog, null);



		TextView mDoctorTel = (TextView) view.findViewById(R.id.doctorTel);
		// The message is placed in the doctorTel text view of the inflated layout.
		mDoctorTel.setText(sMessage);

		// The returned dialog uses the current host activity as its context.
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setView(view)
				.setPositiveButton(R.string.dial, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The listener is called with no null check, so it must be registered
						// before either button is pressed; the dial button only notifies, and the
						// listener decides what happens next.
						sListener.positiveButtonClicked();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						sListener.negativeButtonClicked();
					}
				}).create();
		alertDialog.show();

		return alertDialog;
	}
	/**
	 * リスナーを登録するためだけのメソッド
	 * @param listener リスナ
	 */
	public void setDoctorHospitalTelDialogFragmentListener(DoctorHospitalTelDialogFragmentListener listener) {
		sListener = listener;
	}
	/**
	 * ボタンを押された時のイベント通知を行うリスナ
	 */
	public interface DoctorHospitalTelDialogFragmentListener {
		public void positiveButtonClicked();
		public void negativeButtonClicked();

	}


}
