/*
 * Shows a dialog with one row of scroll wheels, one per string array, each starting at its default
 * index with the library's default item styling. newInstance keeps the arrays and defaults only in
 * static fields shared by every instance, and onCreateDialog builds the wheels from them when the
 * dialog is shown. Scroll listeners record each wheel's position when its scroll ends, and the set
 * button passes the recorded index array to the listener set through
 * setWheelDialogFragmentListener.
 */
package com.daldavia.base.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.daldavia.base.util.ConfigUtils;

import java.util.List;

import jp.co.daldavia.fw.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelDialogFragment extends DialogFragment {

	/**
	 * fragment TAG
	 */
	public static String TAG = "WheelDialogFragment";

	/**
	 * コンテキスト
	 */
	static Context sContext;

	/**
	 * ホイール配列
	 */
	static List<String[]> sArrays;

	/**
	 * 初期値
	 */
	static int[] sDefaults;

	/**
	 * リスナー
	 */
	static WheelDialogFragmentListener sListener;

	/**
	 * スクロール状態
	 */
	private boolean[] scrolling;

	/**
	 * 選択経過状態
	 */
	private int[] mSelected;

	/**
	 * インタフェース定義
	 */
	public interface WheelDialogFragmentListener {
		void dataIsSelected(int[] selected);
	}

	/**
	 * コンストラクタ
	 */
	public static WheelDialogFragment newInstance(Context context,
			List<String[]> arrays, int[] defaults) {
		// Nothing is stored in fragment arguments, so the static fields must already hold the
		// arrays and defaults whenever onCreateDialog runs.
		WheelDialogFragment dialog = new WheelDialogFragment();
		sContext = context;
		sArrays = arrays;
		sDefaults = defaults;
		return dialog;
	}

	/*
	 * ダイアログ生成
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The builder, wheels and display metrics use the current activity rather than the context
		// given to newInstance.
		sContext = getActivity();
		// 選択項目の初期化
		mSelected = sDefaults;
		// mSelected is the defaults array itself, so finished scrolls write into it. sDefaults[i]
		// is read for every wheel, so it needs at least one entry per array.
		scrolling = new boolean[sDefaults.length];

		AlertDialog.Builder builder;
		if (ConfigUtils.hasHoneycomb()) {
			builder = new AlertDialog.Builder(sContext,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			builder = new AlertDialog.Builder(sContext);
		}

		builder.setPositiveButton(R.string.set,new DialogInterface.OnClickListener() {
					// The listener gets the live selection array, and it must have been registered
					// before set is pressed.
					public void onClick(DialogInterface dialog, int which) {
						// 設定ボタン押下時にリスナへ選択項目を返す
						sListener.dataIsSelected(mSelected);
					}
				})
		.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Canceled.
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();

		// ダイアログための画面作成
		// common_wheel_dialog.xmlをViewとして扱う
		LayoutInflater inflater = (LayoutInflater) alert.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(R.layout.common_wheel_dialog,
				null);
		// wheelLinearLayoutを取得
		LinearLayout wheel = (LinearLayout) view.findViewById(R.id.wheelPicker);

		// ディスプレイのサイズを取得
		DisplayMetrics metrics = sContext.getResources().getDisplayMetrics();
		// wheelの幅を0.8/wheel数としてパラメータを作成
		int width = (int) Math.round((metrics.widthPixels * 0.8) / sArrays.size());
		// Each wheel is 80% of the screen width over the wheel count. For example, at 1080 pixels
		// with four wheels that is round(864 / 4) = 216 pixels, and all wheels share this object.
		LinearLayout.LayoutParams params =
			new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);

		// The view id i is the index the listeners use into scrolling and mSelected.
		for(int i=0;i<sArrays.size();i++){
			// wheelを作成
			WheelView wv = new WheelView(sContext);

			// Wheelのidにwheelの順番を登録
			wv.setId(i);

			// 幅のパラメータを追加
			wv.setLayoutParams(params);

			// アダプタへの文字設定
			String[] values = sArrays.get(i);
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(sContext, values);
			wv.setViewAdapter(adapter);
			// The start position is set before any listener is attached, so this initial move is
			// not recorded.
			wv.setCurrentItem(sDefaults[i]);
			//　Wheelをループするように設定
			wv.setCyclic(true);
			//　dataの変更を探知するリスナーを追加
			wv.addChangingListener(changedListener);
			//　スクロールを探知するリスナーを追加
			wv.addScrollingListener(scrolledListener);
			//　Wheelをループしないようにして選択可能な時の設定
			wv.setCyclic(false);

			//　登録
			wheel.addView(wv);

			// スクロール中のステータスを初期化
			scrolling[i] = false;
		}

		// ダイアログへViewを設定
		alert.setView(view);

		return alert;
	}

	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel,int oldValue,int newValue){
			int i = wheel.getId();
			scrolling[i] = false;
		}
	};

	/** スクロールリスナー */
	private OnWheelScrollListener scrolledListener =
		new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				int i = wheel.getId();
				scrolling[i] = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int i = wheel.getId();
				scrolling[i] = false;

				// A position is recorded only when a scroll ends. For example, wheel 0 stopping on
				// item 3 sets mSelected[0] = 3 for the set button to report.
				mSelected[i] = wheel.getCurrentItem();
			}
		};

		/**
		 * リスナー登録する
		 */
		public void setWheelDialogFragmentListener(WheelDialogFragmentListener wheelDialogFragmentListener) {
			// リスナ登録
			sListener = wheelDialogFragmentListener;
		}

}
