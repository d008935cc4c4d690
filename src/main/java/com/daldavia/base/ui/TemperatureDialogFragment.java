/*
 * Shows a dialog with two groups of scroll wheels, a left group and a right group, in which each
 * wheel lists one string array and starts at one default index. newInstance stores the arrays and
 * defaults in static fields, and the caller registers a listener through
 * setTemperatrueDialogFragmentListener. onCreateDialog then builds the wheels from those statics
 * when the dialog is shown. Scroll listeners record each wheel's position when its scroll ends,
 * and the set button hands both recorded index arrays to the listener. Every instance shares the
 * static state, so whichever newInstance call and listener registration came last decides what any
 * instance shows and notifies.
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

public class TemperatureDialogFragment extends DialogFragment {

    /**
     * fragment TAG
     */
    public static String TAG = "TemperatureDialogFragment";

    /**
     * 左ホイール配列
     */
    static List<String[]> sLeftArrays;

    /**
     * 右側ホイール配列
     */
    static List<String[]> sRightArrays;

    /**
     * 左ホイール初期値
     */
    static int[] sLeftDefaults;

    /**
     * 右ホイール初期値
     */
    static int[] sRightDefaults;

    /**
     * リスナー
     */
    static TemperatrueDialogFragmentListener sListener;

    /**
     * 左スクロール状態
     */
    private boolean[] leftScrolling;

    /**
     * 右スクロール状態
     */
    private boolean[] rightScrolling;

    /**
     * 選択経過状態
     */
    private int[] mLeftSelected;
    /**
     * Entry i of each selection array holds the current item of the wheel whose view id is i in
     * that group, so the arrays always have one slot per wheel in wheel order.
     */
    private int[] mRightSelected;

    /**
     * インタフェース定義
     */
    public interface TemperatrueDialogFragmentListener {
        /**
         * Called only from the set button, with one index per left wheel and one per right wheel.
         */
        void dataLeftIsSelected(int[] leftSelected,int[] rightSelected);
    }

    /**
     * コンストラクタ
     */
    public static TemperatureDialogFragment newInstance(Context context,
            List<String[]> leftArrays,List<String[]> rightArrays,
            int[] leftDefaults, int[] rightDefaults) {
        // The arrays and defaults go only into static fields, not into fragment arguments, so they
        // must be set before onCreateDialog runs and they are shared by all instances.
        TemperatureDialogFragment dialog = new TemperatureDialogFragment();
        sLeftArrays = leftArrays;
        sRightArrays = rightArrays;
        sLeftDefaults = leftDefaults;
        sRightDefaults = rightDefaults;
        return dialog;
    }

    /*
     * ダイアログ生成
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 選択項目の初期化
        mLeftSelected = sLeftDefaults;
        // Both selection arrays are the default arrays themselves, not copies, so every finished
        // scroll also writes into the arrays the caller passed as defaults.
        mRightSelected = sRightDefaults;
        // There is one scrolling flag per default entry, and sLeftDefaults[i] and
        // sRightDefaults[i] are read for every wheel, so each default array needs at least as many
        // entries as its group has wheels.
        leftScrolling = new boolean[sLeftDefaults.length];
        rightScrolling = new boolean[sRightDefaults.length];

        Context context = getActivity();
        AlertDialog.Builder builder;
        // The two-argument Builder constructor exists only from Honeycomb on, which is why
        // @TargetApi is set; older releases fall back to the default dialog theme.
        if (ConfigUtils.hasHoneycomb()) {
            builder = new AlertDialog.Builder(context,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        builder.setPositiveButton(R.string.set,new DialogInterface.OnClickListener() {
                    // The listener gets the live selection arrays, and a listener must have been
                    // registered before this button is pressed.
                    public void onClick(DialogInterface dialog, int which) {
                        // 設定ボタン押下時にリスナへ選択項目を返す
                        sListener.dataLeftIsSelected(mLeftSelected,mRightSelected);
                    }
                })
        .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                    // Cancelling dismisses the dialog without calling the listener.
                    public void onClick(DialogInterface dialog, int id) {
                        // Canceled.
                        dialog.cancel();
                    }
                });

        // The dialog is created before its content view exists so that the inflater comes from the
        // dialog's themed context and the layout picks up the dialog theme.
        AlertDialog alert = builder.create();

        // ダイアログための画面作成
        // common_temperature_dialog.xmlをViewとして扱う
        LayoutInflater inflater = (LayoutInflater) alert.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.common_temperature_dialog,
                null);
        // 左側のwheelLinearLayoutを取得
        LinearLayout temperatureLefts = (LinearLayout) view.findViewById(R.id.temperatureLeftPicker);
        // 右側のwheelLinearLayoutを取得
        LinearLayout temperatureRights = (LinearLayout) view.findViewById(R.id.temperatureRightPicker);

        // ディスプレイのサイズを取得
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // wheelの幅を0.4/wheel数としてパラメータを作成
        int leftwidth = (int) Math.round((metrics.widthPixels * 0.4) / sLeftArrays.size());
        // Each group gets 40% of the screen width, split evenly over its wheels. For example, at
        // 1080 pixels wide, three left wheels get round(432 / 3) = 144 pixels each and two right
        // wheels get 216 each.
        int rightwidth = (int) Math.round((metrics.widthPixels * 0.4) / sRightArrays.size());
        // One LayoutParams object is shared by every wheel in a group, so all wheels of a group
        // have the same width and the content height.
        LinearLayout.LayoutParams leftparams = new LinearLayout.LayoutParams(leftwidth,LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams rightparams = new LinearLayout.LayoutParams(rightwidth,LinearLayout.LayoutParams.WRAP_CONTENT);

        // Builds one wheel per left array, in list order. The view id i is what the left listeners
        // use to find the wheel's slot in leftScrolling and mLeftSelected.
        for(int i=0;i<sLeftArrays.size();i++) {
            // wheelを作成
            WheelView wv = new WheelView(context);

            // Wheelのidにwheelの順番を登録
            wv.setId(i);

            // 幅のパラメータを追加
            wv.setLayoutParams(leftparams);

            // アダプタへの文字設定
            String[] values = sLeftArrays.get(i);
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, values);
            wv.setViewAdapter(adapter);
            // The start position is set before any listener is attached, so this initial move
            // reaches no listener; mLeftSelected already starts from the same defaults.
            wv.setCurrentItem(sLeftDefaults[i]);
            //　Wheelをループするように設定
            wv.setCyclic(true);
            //　dataの変更を探知するリスナーを追加
            wv.addChangingListener(changedLeftListener);
            //　スクロールを探知するリスナーを追加
            wv.addScrollingListener(scrolledLeftListener);
            //　Wheelをループしないようにして選択可能な時の設定
            wv.setCyclic(false);

            //　登録
            temperatureLefts.addView(wv);

            // スクロール中のステータスを初期化
            leftScrolling[i] = false;
        }

        // Builds the right wheels the same way, from the right arrays, defaults and listeners.
        // Right wheel ids also start at 0, and that works because the right listeners index only
        // the right-hand arrays.
        for(int i=0;i<sRightArrays.size();i++) {
            // wheelを作成
            WheelView wv = new WheelView(context);

            // Wheelのidにwheelの順番を登録
            wv.setId(i);

            // 幅のパラメータを追加
            wv.setLayoutParams(rightparams);

            // アダプタへの文字設定
            String[] values = sRightArrays.get(i);
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, values);
            wv.setViewAdapter(adapter);
            wv.setCurrentItem(sRightDefaults[i]);
            //　Wheelをループするように設定
            wv.setCyclic(true);
            //　dataの変更を探知するリスナーを追加
            wv.addChangingListener(changedRightListener);
            //　スクロールを探知するリスナーを追加
            wv.addScrollingListener(scrolledRightListener);
            //　Wheelをループしないようにして選択可能な時の設定
            wv.setCyclic(false);

            //　登録
            temperatureRights.addView(wv);

            // スクロール中のステータスを初期化
            rightScrolling[i] = false;
        }

        // ダイアログへViewを設定
        alert.setView(view);

        return alert;
    }

    /**
     * Any change of a left wheel's current item clears that wheel's scrolling flag.
     */
    private OnWheelChangedListener changedLeftListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel,int oldValue,int newValue) {
            int i = wheel.getId();
            leftScrolling[i] = false;
        }
    };

    private OnWheelChangedListener changedRightListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel,int oldValue,int newValue) {
            int i = wheel.getId();
            rightScrolling[i] = false;
        }
    };

    /** 左スクロールリスナー */
    private OnWheelScrollListener scrolledLeftListener =
        new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                // Marks left wheel i as scrolling until its scroll finishes or its item changes.
                int i = wheel.getId();
                leftScrolling[i] = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int i = wheel.getId();
                leftScrolling[i] = false;

                // A new position is recorded only here, so the set button reports each wheel's
                // item as of its last finished scroll. For example, a left wheel with id 1 that
                // stops on item 4 sets mLeftSelected[1] = 4.
                mLeftSelected[i] = wheel.getCurrentItem();
            }
        };

        /** 右スクロールリスナー */
        private OnWheelScrollListener scrolledRightListener =
            new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                    // Marks right wheel i as scrolling until its scroll finishes or its item
                    // changes.
                    int i = wheel.getId();
                    rightScrolling[i] = true;
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    int i = wheel.getId();
                    rightScrolling[i] = false;

                    // Records right wheel i's final position in mRightSelected, the array the set
                    // button passes on as its second argument.
                    mRightSelected[i] = wheel.getCurrentItem();
                }
            };

        /**
         * リスナー登録する
         */
        public void setTemperatrueDialogFragmentListener(TemperatrueDialogFragmentListener temperatrueDialogFragmentListener) {
            // リスナ登録
            sListener = temperatrueDialogFragmentListener;
        }

}
