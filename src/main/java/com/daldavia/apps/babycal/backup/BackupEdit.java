/*
 * Backs up the app's data folder to a server as a zip protected by a five-digit recovery code,
 * restores it later from a user id and that code, and asks the server whether a newer app version
 * exists so it can show an update popup. UI callbacks never start network work themselves: they
 * set the integer mTaskFlag. A Timer started in onResume checks that flag every 300 ms and either
 * runs the version check or posts a message to mHandler, which runs doBackup or doRestore on the
 * main thread. Restore takes two steps: fetching the backup date (Kbn "1") enables the recover
 * button, and recovery (Kbn "2") downloads and unpacks the zip in FileDownloadTask. Temporary zips
 * live in one external-storage folder that is deleted after each upload or download.
 */
package com.daldavia.apps.babycal.backup;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.calendar.data.AppsDao;
import com.daldavia.base.calendar.data.SelectedAppsDao;
import com.daldavia.base.cloud.data.UserInfo;
import com.daldavia.base.cloud.data.UserInfoDao;
import com.daldavia.base.cloud.data.UserInfoEvent;
import com.daldavia.base.settings.language.LanguageDao;
import com.daldavia.base.ui.ConfirmDialogFragment;
import com.daldavia.base.util.UIUtils;
import com.daldavia.base.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.daldavia.fw.R;

import org.json.JSONObject;

/**
 * Fragment whose views are looked up in setupViews and whose popup is built across onCreateView
 * and onActivityCreated; the polling Timer exists only between onResume and onPause.
 */
public class BackupEdit extends BabyCalBaseFragment {
    private static final String              TAG               = "BackupEdit";
    private ImageButton                      mBackupMenu1;
    private ImageButton                      mBackupMenu2;
    private ImageButton                      mBackupMenu3;
    private ImageButton                      mBackupMenu4;

    private View                             popupView;
    private PopupWindow                      popupWindow;
    /**
     * Shared by the timer thread, the main thread and the HTTP callbacks: 0 requests a version
     * check, 1 a backup, 3 a backup-date lookup and 5 a recovery, while 2, 4, 6 and 7 are values
     * the timer ignores. Because of this each request runs once. For example, tapping confirm sets
     * 3; the next tick posts message 3 and sets 4, and nothing more happens until another button
     * sets a request value again.
     */
    private int                              mTaskFlag;
    private LinearLayout                     mBabycalBackupInputSection;
    private TextView                         mBabycalBackupTimeInput;
    private Button                           mBabycalBackupRun;
    private TextView                         mBabycalBackupRecoveryCodeInput;
    private LinearLayout                     mBabycalRestoreInputSection;
    private EditText                         mBabycalRestoreUserNameInput;
    private EditText                         mBabycalRestoreRecoveryCodeInput;
    private Button                           mBabycalRestoreConfirm;
    private TextView                         mBabycalRestoreTimeInput;
    private Button                           mBabycalRestoreRecover;
    public static final String               ACTION_MODE_NEW   = "new_user";
    /**
     * Appended to the external storage root; it only ever holds temporary zips, because the whole
     * folder is deleted after every upload and every download.
     */
    private String                           LOCAL_ZIP_FOLDER  = "/GuideWit/zip/";

    private TextView                         mBabycalBackupUserName;

    /**
     * Last recorded backup time, loaded from SendInfoDao in setupData, replaced after a successful
     * upload and shown in the backup section.
     */
    private SendInfoEvent                    mSendInfoEvent;

    /**
     * Non-null only between onResume and onPause; cancelling it in onPause stops the polling while
     * the fragment is not resumed.
     */
    private Timer                            mTaskTimer;

    // backup / restore tab menu
    private OnClickListener                  backupMenuClicked = new OnClickListener() {
                                                                   // Switches between the two visible tabs. The backup
                                                                   // tab refreshes the last backup time and blanks the
                                                                   // recovery code. The restore tab blanks every input
                                                                   // and makes the recover button unclickable, so
                                                                   // recovery needs a fresh successful date lookup to
                                                                   // re-enable it. BackupMenu3 and BackupMenu4 are only
                                                                   // deselected here, since setupMenus attaches this
                                                                   // listener to the first two buttons only.
                                                                   public void onClick(View v) {
                                                                       switch (v
                                                                               .getId()) {
                                                                           case R.id.BackupMenu1: {
                                                                               mBackupMenu1
                                                                                       .setSelected(true);
                                                                               mBackupMenu2
                                                                                       .setSelected(false);
                                                                               mBackupMenu3
                                                                                       .setSelected(false);
                                                                               mBackupMenu4
                                                                                       .setSelected(false);
                                                                               mBabycalBackupInputSection
                                                                                       .setVisibility(View.VISIBLE);
                                                                               mBabycalRestoreInputSection
                                                                                       .setVisibility(View.INVISIBLE);
                                                                               // Reads mSendInfoEvent, so setupData must have run
                                                                               // before a tab is tapped.
                                                                               mBabycalBackupTimeInput
                                                                                       .setText(mSendInfoEvent
                                                                                                       .getSendInfo()
                                                                                                       .getSendDate());
                                                                               mBabycalBackupRecoveryCodeInput
                                                                                       .setText("");
                                                                           }
                                                                               break;
                                                                           case R.id.BackupMenu2: {
                                                                               mBackupMenu1
                                                                                       .setSelected(false);
                                                                               mBackupMenu2
                                                                                       .setSelected(true);
                                                                               mBackupMenu3
                                                                                       .setSelected(false);
                                                                               mBackupMenu4
                                                                                       .setSelected(false);
                                                                               mBabycalBackupInputSection
                                                                                       .setVisibility(View.INVISIBLE);
                                                                               mBabycalRestoreInputSection
                                                                                       .setVisibility(View.VISIBLE);
                                                                               mBabycalRestoreUserNameInput
                                                                                       .setText("");
                                                                               mBabycalRestoreRecoveryCodeInput
                                                                                       .setText("");
                                                                               mBabycalRestoreTimeInput
                                                                                       .setText("");
                                                                               mBabycalRestoreRecover
                                                                                       .setClickable(false);
                                                                           }
                                                                               break;
                                                                           default:
                                                                               break;
                                                                       }
                                                                   }
                                                               };

    public BackupEdit() {
        Log.v(TAG, "constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        View view = inflater
                .inflate(R.layout.babycal_backup_edit, container, false);

        // Order matters: setupViews fills the fields that the tab listener and resetForm use, and
        // initPopup must run here because onActivityCreated reads popupView.
        setupMenus(view);
        setupViews(view);

        initPopup(inflater, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 创建一个PopupWindow
        popupWindow = new PopupWindow(getActivity());
        // 设置PopupWindow的View

        popupWindow.setContentView(popupView);
        // 设置PopupWindow弹出窗体的宽
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        // The popup gets 90 percent of the screen height; for a 1920 px tall screen that is 1920 *
        // 9 / 10 = 1728 px, and integer division drops any remainder.
        DisplayMetrics metrics = getActivity().getResources()
                .getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        // 设置PopupWindow弹出窗体的高
        popupWindow.setHeight(screenHeight * 9 / 10);
        // An alpha of 100 out of 255 makes the popup background partly transparent.
        popupWindow.getBackground().setAlpha(100);

        popupWindow.setFocusable(false);

        ImageButton imageButton = (ImageButton) popupWindow
                .getContentView().findViewById(
                        R.id.imagebutton_versionupdatewit);

        // The update button opens the fixed details URI with ACTION_VIEW and then closes the
        // popup.
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Uri uri = Uri
                        .parse("https://market.android.com/details?id=jp.co.daldavia.fw");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        // Any touch while the popup shows schedules its dismissal 200 ms later through mHandler.
        // Returning false lets the touch still reach the popup, so the update button can handle
        // its click before the dismissal runs.
        popupWindow.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setTouchable(true);
                    // initPopupWindow is a TimerTask, which implements Runnable, so postDelayed
                    // simply calls its run method on the handler's thread; no Timer is involved.
                    mHandler.postDelayed(new initPopupWindow(), 200);
                }
                return false;
            }
        });

    }

    private void initPopup(LayoutInflater inflater, View view) {
        // Inflated with a null parent, so explicit layout params are set here; the view is
        // attached to the PopupWindow later, in onActivityCreated.
        popupView = inflater.inflate(
                R.layout.versionupdatewit_menu_help_popup, null);

        popupView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tv_babycal_backup = (TextView) popupView
                .findViewById(R.id.tv_versionupdatewit_menu_backup_content);
        // Makes the backup text view in this shared popup layout visible.
        tv_babycal_backup.setVisibility(TextView.VISIBLE);
    }

    private void setupViews(View view) {
        // Menu
        mBackupMenu1 = (ImageButton) view.findViewById(R.id.BackupMenu1);
        mBackupMenu2 = (ImageButton) view.findViewById(R.id.BackupMenu2);
        mBackupMenu3 = (ImageButton) view.findViewById(R.id.BackupMenu3);
        mBackupMenu4 = (ImageButton) view.findViewById(R.id.BackupMenu4);

        mBabycalBackupInputSection = (LinearLayout) view
                .findViewById(R.id.babycalBackupInputSection);
        mBabycalBackupTimeInput = (TextView) view
                .findViewById(R.id.babycalBackupTimeInput);
        mBabycalBackupRun = (Button) view.findViewById(R.id.babycalBackupRun);

        mBabycalBackupRecoveryCodeInput = (TextView) view
                .findViewById(R.id.babycalBackupRecoveryCodeInput);

        mBabycalRestoreInputSection = (LinearLayout) view
                .findViewById(R.id.babycalRestoreInputSection);
        mBabycalBackupUserName = (TextView) view
                .findViewById(R.id.babycalBackupUserName);
        mBabycalRestoreUserNameInput = (EditText) view
                .findViewById(R.id.babycalRestoreUserNameInput);
        mBabycalRestoreRecoveryCodeInput = (EditText) view
                .findViewById(R.id.babycalRestoreRecoveryCodeInput);
        mBabycalRestoreConfirm = (Button) view
                .findViewById(R.id.babycalRestoreConfirm);
        mBabycalRestoreTimeInput = (TextView) view
                .findViewById(R.id.babycalRestoreTimeInput);
        mBabycalRestoreRecover = (Button) view
                .findViewById(R.id.babycalRestoreRecover);
        // Label size depends on the configured language: only zh-Hans, compared
        // case-insensitively, gets the regular label size, and every other language gets the
        // smaller one.
        LanguageDao ld = new LanguageDao(getActivity());
        float size = 0.0f;
        if (!"zh-Hans".equalsIgnoreCase(ld.getLanguageConfig().getConfig()
                .getLanguage())) {
            size = getResources().getDimension(
                    R.dimen.babycal_label_small_text_size);
        }
        else {
            size = getResources().getDimension(R.dimen.babycal_label_text_size);
        }
        // getDimension already returns pixels, hence COMPLEX_UNIT_PX so the size is not scaled a
        // second time.
        mBabycalBackupUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mBabycalBackupRun.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The backup request starts only from backupConfirmListener.positiveButtonClicked,
                // not from this click.
                showConfirm(R.string.babycal_backup_confirm,
                        backupConfirmListener);
            }
        });
        mBabycalRestoreConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date lookup has no dialog: flag 3 is picked up by the next timer tick while
                // the modal progress message covers the screen.
                mTaskFlag = 3;
                showModalProgressMessage(R.string.operating);
            }
        });
        mBabycalRestoreRecover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recovery replaces local data, so it is confirmed first; restoreConfirmListener
                // then sets flag 5.
                showConfirm(R.string.babycal_restore_confirm,
                        restoreConfirmListener);
            }
        });

        // Touching the root area hides the soft keyboard, and returning false lets the touch
        // continue to child views.
        view.findViewById(R.id.babycalBackup).setOnTouchListener(
                new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        UIUtils.hideSoftKeyboard(getActivity());
                        return false;
                    }
                });
    }

    // Set tab menu
    private void setupMenus(View view) {
        setupMenuItem(view, R.id.BackupMenu1, R.drawable.cbtn_backup_f,
                R.string.babycal_backup);
        setupMenuItem(view, R.id.BackupMenu2, R.drawable.cbtn_restore_f,
                R.string.babycal_restore);
    }

    /**
     * Draws the label text onto the icon bitmap and wires the shared tab listener.
     */
    private void setupMenuItem(View view, int id, int iconId, int labelId) {
        ImageButton button = (ImageButton) view.findViewById(id);
        BitmapDrawable bd = UIUtils.bitmapWithText(getActivity(), iconId,
                getString(labelId));
        button.setImageDrawable(bd);
        button.setOnClickListener(backupMenuClicked);
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // setupData runs before the timer is created, so mTaskFlag is already 0 and mSendInfoEvent
        // is set when the first tick fires at delay 0. As a result, the version check runs on
        // every resume.
        setupActionBar();
        setupData();
        mTaskTimer = new Timer();
        mTaskTimer.schedule(new showPopupWindow(), 0, 300);

    }

    @Override
    public void onPause() {
        // Cancelled and cleared because a cancelled Timer cannot be scheduled again; onResume
        // creates a fresh one.
        if (mTaskTimer != null) {
            mTaskTimer.cancel();
            mTaskTimer = null;
        }
        super.onPause();
    }

    /**
     * The handler is created when the fragment is constructed, so its messages run on that
     * thread's looper. doBackup, doRestore and showAtLocation touch views, so that thread has to
     * be the UI thread. Messages 1, 3 and 5 come from the timer, and message 8 comes from the
     * checkVersion response.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    doBackup();
                    mTaskFlag = 2;
                    break;
                case 3:
                    doRestore("1");
                    mTaskFlag = 4;
                    break;
                case 5:
                    doRestore("2");
                    mTaskFlag = 6;
                    break;
                case 8: // 显示PopupWindow
                    popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
                    // After a version check the flag sits at 7, and showing the popup moves it to
                    // the idle value 2. If the server does not answer "1", the flag stays at 7,
                    // which the timer ignores as well.
                    if (mTaskFlag == 7) {
                        mTaskFlag = 2;
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     *
     * 按任务状态分派处理的定时Task
     *
     */
    private class showPopupWindow extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread every 300 ms. checkVersion is called directly because
            // it only starts an asynchronous request; anything that touches views is posted to
            // mHandler instead. Moving the flag on right after posting keeps each request to one
            // run even though ticks keep coming.
            Message message = new Message();
            switch (mTaskFlag) {
                case 0: // version check
                    checkVersion();
                    // Without this step, every 300 ms tick would send another version request.
                    mTaskFlag = 7;
                    break;
                case 1: // backup
                    message.what = 1;
                    mHandler.sendMessage(message);
                    mTaskFlag = 2;
                    break;
                case 3: // Restore
                    message.what = 3;
                    mHandler.sendMessage(message);
                    mTaskFlag = 4;
                    break;
                case 5: // Recover
                    message.what = 5;
                    mHandler.sendMessage(message);
                    mTaskFlag = 6;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 隐藏弹窗Task
     *
     */
    private class initPopupWindow extends TimerTask {

        @Override
        public void run() {
            // Runs on the main thread via mHandler.postDelayed.
            popupWindow.dismiss();
        }
    }

    // Set ActionBar
    private void setupActionBar() {
        // The cast assumes the action bar fragment is a BabyCalActionBar. The bar gets the default
        // style with an image on the left and its right item hidden.
        BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
        actionBar.setDefaultStyle();
        setActionBarLeftAsImageButton(actionBar, R.drawable.tb_babycal_b);
        setActionBarRightHidden(actionBar);
    }

    private void setupData() {
        // Resetting to 0 queues a fresh version check for the next tick.
        mTaskFlag = 0; // version check
        SendInfoDao dao = new SendInfoDao(getActivity());
        mSendInfoEvent = dao.getSendInfoEvent();
        // Falling back to a new SendInfoEvent means mSendInfoEvent is never null after this
        // method.
        if (mSendInfoEvent == null) {
            mSendInfoEvent = new SendInfoEvent();
        }
        resetForm();
    }

    /**
     * Returns the screen to the backup tab with labels set and recover disabled until a date
     * lookup succeeds.
     */
    private void resetForm() {
        mBackupMenu1.setSelected(true);
        mBackupMenu2.setSelected(false);
        mBackupMenu3.setSelected(false);
        mBackupMenu4.setSelected(false);
        mBabycalBackupInputSection.setVisibility(View.VISIBLE);
        mBabycalRestoreInputSection.setVisibility(View.INVISIBLE);
        mBabycalBackupTimeInput.setText(mSendInfoEvent.getSendInfo()
                .getSendDate());
        mBabycalBackupRun.setText(R.string.run);
        mBabycalRestoreConfirm.setText(R.string.confirm);
        mBabycalRestoreRecover.setText(R.string.recover);
        mBabycalRestoreRecover.setClickable(false);
    }

    private ConfirmDialogFragment.ConfirmDialogFragmentListener backupConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {
        @Override
        public void positiveButtonClicked() {
            // Flag 1 hands the backup to the next timer tick. The progress message stays up until
            // doBackup or its upload callbacks dismiss it; a negative answer leaves the flag
            // unchanged.
            mTaskFlag = 1;
            showModalProgressMessage(R.string.operating);
        }

        @Override
        public void negativeButtonClicked() {

        }
    };

    private ConfirmDialogFragment.ConfirmDialogFragmentListener restoreConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {
        @Override
        public void positiveButtonClicked() {
            mTaskFlag = 5;
            showModalProgressMessage(R.string.operating);
        }

        @Override
        public void negativeButtonClicked() {

        }
    };

    /**
     * Runs on the main thread from message 1. It builds a unique temporary zip name, requires at
     * least one stored user, generates the recovery code, zips the data folder and passes
     * everything to uploadFile. Each early exit dismisses the progress message and shows a
     * warning.
     */
    public void doBackup() {
        // UUID类用于生成一个通用唯一标识符(universally unique identifier 简称UUID)
        String android_id = "";
        // Reads the device id through Settings.System using the Secure.ANDROID_ID key. A null
        // result falls back to a random UUID so the file name is still built.
        android_id = Settings.System.getString(getActivity()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        if (android_id == null) {
            android_id = UUID.randomUUID().toString();
        }
        String codeId = "";
        // A 17-digit timestamp down to milliseconds, appended to the device id so two backups on
        // one device get different zip names.
        codeId = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        File file = new File(Environment.getExternalStorageDirectory()
                + LOCAL_ZIP_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }

        String LOCAL_ZIP_FILE = Environment.getExternalStorageDirectory()
                + LOCAL_ZIP_FOLDER + android_id + codeId + ".zip";
        try {
            UserBackupParam param = new UserBackupParam();
            UserInfoDao dao = new UserInfoDao(getActivity());
            UserInfoEvent event = dao.getUserInfoEvent();
            // Without a stored user there is no AppUserId to send, so the backup stops before
            // anything is zipped.
            if (event == null || event.getUsersCount() <= 0) {
                dismissModalProgressMessage();
                showWarning(R.string.babycal_backup_alert_useriderror);
                return;
            }
            // Only the first stored user's AppUserId is sent with the backup.
            UserInfo ui = event.getUsers().get(0);
            param.setAppUserId(ui.getAppUserId());
            param.setBabyName("0");
            param.setCarrierID(android_id);
            // The recovery code is a SecureRandom value from 0 to 99999, padded to five digits;
            // for example, 42 becomes "00042". The user needs it, together with the user id, to
            // restore.
            param.setRestoreKey(String.format("%05d", (new SecureRandom())
                    .nextInt(100000)));
            // The whole data folder is zipped before upload; any failure here lands in the catch
            // below, and nothing is sent.
            ZipUtils.ZipFolder(BabyCalUtils.getBabyCalDataFolder(getActivity()),
                    LOCAL_ZIP_FILE);
            param.setZipFile(LOCAL_ZIP_FILE);
            uploadFile(param);
            return;
        } catch (Exception e) {
            dismissModalProgressMessage();
            showWarning(R.string.babycal_backup_alert_error_1);
        }
    }

    /**
     * Posts the ids, recovery code and baby name as form fields, plus the zip as a file part when
     * it exists on disk. The response body is a plain status string handled in onSuccess.
     */
    private void uploadFile(final UserBackupParam param) {
        File file = new File(param.getZipFile());
        AsyncHttpClient client;
        try {
            client = new AsyncHttpClient();
            String url = Utils.serverUrl("http://api.example/api/UserBackup");
            RequestParams params = new RequestParams();
            params.put("AppUserId", param.getAppUserId());
            params.put("CarrierId", param.getCarrierID());
            params.put("RestoreKey", param.getRestoreKey());
            params.put("BabyName", param.getBabyName());
            if (file.exists()) {
                params.put("ZipFile", file);
            }
            client.post(url, params, new AsyncHttpResponseHandler() {
                public void onSuccess(String response) {
                    try {
                        dismissModalProgressMessage();
                        // Only "0" counts as success. In that case the recovery code is shown, and
                        // the current local time is saved through SendInfoDao as the new last
                        // backup time and displayed. "1" means the server found no user id, and
                        // anything else is treated as a failed upload.
                        if ("0".equals(response)) {
                            // 备份成功
                            mBabycalBackupRecoveryCodeInput.setText(param
                                    .getRestoreKey());
                            SimpleDateFormat dfBackupTime = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            SendInfo send_info = new SendInfo(
                                    dfBackupTime.format(new Date()));
                            SendInfoEvent send_info_event = new SendInfoEvent(
                                    send_info);
                            SendInfoDao dao = new SendInfoDao(getActivity());
                            dao.saveSendInfoEvent(send_info_event);
                            mSendInfoEvent = send_info_event;

                            mBabycalBackupTimeInput.setText(mSendInfoEvent
                                    .getSendInfo().getSendDate());

                            showMessage(R.string.babycal_backup_msg_ok);
                        }
                        else if ("1".equals(response)) {
                            // 未设置用户ID
                            showWarning(R.string.babycal_backup_alert_useriderror);
                        }
                        else {
                            // 文件上传失败
                            showWarning(R.string.babycal_backup_alert_error_1);
                        }
                    } catch (Exception e) {
                        dismissModalProgressMessage();
                        showWarning(R.string.babycal_backup_alert_error_1);
                    } finally {
                        // This finally block and onFailure both delete the whole temporary folder,
                        // so the zip is removed whatever the outcome.
                        Utils.deleteFolderWhenExist(Environment
                                .getExternalStorageDirectory()
                                + LOCAL_ZIP_FOLDER);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Utils.deleteFolderWhenExist(Environment
                            .getExternalStorageDirectory()
                            + LOCAL_ZIP_FOLDER);
                    dismissModalProgressMessage();
                    showWarning(R.string.babycal_backup_alert_error_1);

                }
            });

        } catch (IOException ioEx) {
            // Errors raised before the request starts also end the progress message.
            dismissModalProgressMessage();
            showWarning(R.string.babycal_backup_alert_error_1);
        } catch (Exception ex) {
            dismissModalProgressMessage();
            showWarning(R.string.babycal_backup_alert_error_1);
        }
    }

    /**
     * With kbn "1", asks for the date of the backup matching the user id and recovery code; with
     * kbn "2", asks for that backup's zip location and downloads it. Both inputs are trimmed, and
     * a blank one only dismisses the progress message and shows a warning, without any request.
     */
    private void doRestore(final String kbn) {
        String user_id = mBabycalRestoreUserNameInput.getText().toString()
                .trim();
        String restore_code = mBabycalRestoreRecoveryCodeInput.getText()
                .toString().trim();
        if ("".equals(user_id)) {
            dismissModalProgressMessage();
            showWarning(R.string.babycal_restore_alertuserid);
        }
        else if ("".equals(restore_code)) {
            dismissModalProgressMessage();
            showWarning(R.string.babycal_restore_alertrestorecode);
        }
        else {
            try {
                AsyncHttpClient client = new AsyncHttpClient();
                String url = Utils.serverUrl("http://api.example/api/UserRestore");
                RequestParams params = new RequestParams();
                params.put("Kbn", kbn);
                params.put("AppUserId", user_id);
                params.put("RestoreKey", restore_code);

                client.post(url, params, new JsonHttpResponseHandler() {
                    public void onSuccess(JSONObject result) {
                        try {
                            // Kbn是1则获取并显示备份日期
                            if ("1".equals(kbn)) {
                                // Status "0" means a backup exists: its BackupDate, converted by
                                // getLocalTime, is shown and the recover button becomes clickable.
                                // This is the only place in the class that enables that button.
                                if ("0".equals(result.getString("status"))) {
                                    dismissModalProgressMessage();
                                    mBabycalRestoreTimeInput
                                            .setText(getLocalTime(result
                                                    .getString("BackupDate")));
                                    mBabycalRestoreRecover.setClickable(true);
                                }
                                else {
                                    dismissModalProgressMessage();
                                    mBabycalRestoreTimeInput.setText("");
                                    mBabycalRestoreRecover.setClickable(false);
                                    showWarning(R.string.babycal_restore_alertnobackupdata);
                                }
                            }
                            // Kbn是2则下载Zip文件并解压
                            else if ("2".equals(kbn)) {
                                // ZipFile is opened as a URL by FileDownloadTask. The local name
                                // is built the same way as in doBackup, so the file lands in the
                                // temporary folder.
                                String zipFile = result.getString("ZipFile");

                                String android_id = "";
                                android_id = Settings.System.getString(
                                        getActivity().getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                                if (android_id == null) {
                                    android_id = UUID.randomUUID().toString();
                                }
                                String codeId = "";
                                codeId = new SimpleDateFormat(
                                        "yyyyMMddHHmmssSSS").format(new Date());
                                File file = new File(Environment
                                        .getExternalStorageDirectory()
                                        + LOCAL_ZIP_FOLDER);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                // 远程读取下载一个文件
                                String LOCAL_ZIP_FILE = Environment
                                        .getExternalStorageDirectory()
                                        + LOCAL_ZIP_FOLDER
                                        + android_id
                                        + codeId + ".zip";
                                // Download and unpacking run off the main thread, and the progress
                                // message stays up until onPostExecute.
                                FileDownloadTask task = new FileDownloadTask();
                                task.execute(new String[] { zipFile,
                                        LOCAL_ZIP_FILE });
                            }
                        } catch (Exception e) {
                            // Also catches a response that lacks status, BackupDate or ZipFile,
                            // since JSONObject.getString throws for a missing key.
                            dismissModalProgressMessage();
                            showToast(e.getMessage());
                            showWarning(R.string.babycal_backup_alert_error_1);
                            e.printStackTrace();
                        }
                    }

                    public void onFailure(Throwable error, String content) {
                        dismissModalProgressMessage();
                        showWarning(R.string.babycal_backup_alert_error_1);
                        error.printStackTrace();
                    }
                });
            } catch (Exception ex) {
                dismissModalProgressMessage();
                showWarning(R.string.babycal_backup_alert_error_1);
                return;
            }
        }
    }

    /**
     * Takes two parameters, the source URL and the local zip path, and returns "0" on success or
     * "1" on any failure, including failures while unpacking.
     */
    public class FileDownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... downloadFile) {
            String downloadUrl = downloadFile[0];
            String filename = downloadFile[1];
            String result = "0";
            InputStream in = null;
            FileOutputStream out = null;
            try {
                URL url = new URL(downloadUrl);
                in = url.openConnection().getInputStream();
                File file = new File(filename);
                out = new FileOutputStream(file, false);
                int c;
                // Copies one byte at a time until read returns -1 at the end of the stream.
                while ((c = in.read()) != -1) {
                    out.write(c);
                }
                // Unpacking happens here on the worker thread, so an exception from it also turns
                // the result into "1".
                doAfterFileDownload(filename);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                result = "1";
            } catch (IOException e) {
                e.printStackTrace();
                result = "1";
            } catch (Exception e) {
                e.printStackTrace();
                result = "1";
            } finally {
                // Errors while closing are ignored because the result has already been decided.
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The temporary folder is removed for both results, before the UI is updated.
            Utils.deleteFolderWhenExist(Environment
                    .getExternalStorageDirectory() + LOCAL_ZIP_FOLDER);

            if ("0".equals(result)) {
                ((MainActivity) getActivity()).notifyChildAfterRestore();
                dismissModalProgressMessage();
                showMessage(R.string.babycal_restore_msg_ok);
            }
            else {
                dismissModalProgressMessage();
                showWarning(R.string.babycal_backup_alert_error_1);
            }
        }

    }

    /**
     * Treats the server time as UTC and rewrites it in the device's zone. The string is parsed in
     * the default zone, the default zone's offset at that instant is added, and the result is
     * formatted in the default zone again, so in a UTC+9 zone "… 10:00:00" becomes "… 19:00:00". A
     * string that cannot be parsed is returned unchanged.
     */
    private String getLocalTime(String dateStr) {
        String localDateStr = dateStr;
        SimpleDateFormat dfRegTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            TimeZone tz = TimeZone.getTimeZone("UTC");
            java.util.Calendar cal = java.util.Calendar.getInstance(tz);
            cal.setTime(dfRegTime.parse(dateStr));
            tz = TimeZone.getDefault();
            tz.getRawOffset();

            long timeMillis = cal.getTimeInMillis();
            timeMillis += tz.getOffset(timeMillis);
            cal.setTimeInMillis(timeMillis);

            localDateStr = df.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return localDateStr;
    }

    /**
     * Reads every entry to its end into a discarded 8 KB buffer, so a corrupt or truncated archive
     * raises an IOException here (ZipException is one). The finally blocks close each entry stream
     * and the ZipFile even when reading fails.
     */
    private void checkZipReadable(String zipFilePath) throws IOException {
        ZipFile zip = new ZipFile(zipFilePath);
        try {
            byte[] buf = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                InputStream in = zip.getInputStream(entries.nextElement());
                try {
                    while (in.read(buf) != -1) {
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    private void doAfterFileDownload(String zipFilePath) throws IOException {
        // This check runs first: if the download is damaged, the exception propagates before the
        // existing data folder is deleted, which leaves the old data in place.
        checkZipReadable(zipFilePath);
        // The data folder is removed and recreated empty so the extracted files do not mix with
        // the old ones.
        Utils.deleteFolderWhenExist(BabyCalUtils
                .getBabyCalDataFolder(getActivity()));
        File file = new File(BabyCalUtils.getBabyCalDataFolder(getActivity()));
        if (!file.exists()) {
            file.mkdirs();
        }

        ZipUtils.releaseZipToFile(zipFilePath,
                BabyCalUtils.getBabyCalDataFolder(getActivity()));

        // 判断是否有临时Fetus
        AppsDao appdao = new AppsDao(getActivity());
        // Both app lists are re-initialised with true after the restored files are in place.
        appdao.initApps(true);
        SelectedAppsDao sappdao = new SelectedAppsDao(getActivity());
        sappdao.initApps(true);
        boolean tempFetusFlg = ((MainActivity) getActivity())
                .ishaveTempFetus();
        // Only when ishaveTempFetus returns false are changeXml, changeBabyAndFetus and
        // createFetus called, in that order. These calls run on the FileDownloadTask worker
        // thread.
        if (!tempFetusFlg) {
            ((MainActivity) getActivity()).changeXml();
            ((MainActivity) getActivity()).changeBabyAndFetus();
            ((MainActivity) getActivity()).createFetus();
        }

    }

    /**
     * Called from the timer thread when the flag is 0. Posts the app id, the OS and the installed
     * versionName; a response of "1" sends message 8 so that mHandler shows the update popup on
     * the main thread. Any other response, a failed request or an exception leaves the popup
     * hidden.
     */
    private void checkVersion() {
        try {
            String url = Utils.serverUrl("http://api.example/api/AppVersionUp");
            String versionName = "";
            // 获取packagemanager的实例
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    getActivity().getPackageName(), 0);
            versionName = packInfo.versionName;

            RequestParams params = new RequestParams();
            params.put("AppId", "BabyCale");
            params.put("Os", "Android");
            params.put("AppVersion", versionName);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    try {
                        if ("1".equals(response)) {
                            Message message = new Message();
                            message.what = 8;
                            mHandler.sendMessage(message);
                        }

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                }
            });
        } catch (Exception ex) {
        }
    }

}
