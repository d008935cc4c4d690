/*
 * Runs a backup and restore screen. Backup zips the app's data folder, uploads it with the first
 * stored user's id and a random five-digit restore key, then shows that key and saves the backup
 * time. Restore takes two requests: the first looks up the backup date for a typed user id and key
 * and enables the recover button, and the second gets a download location, downloads the zip on an
 * AsyncTask and replaces the data folder with its contents. Button handlers only set mTaskFlag. A
 * Timer polls that flag every 300 ms while the fragment is resumed and turns each request into a
 * Handler message, and state 0 starts a version check that can show an update popup. Temporary
 * zips live under LOCAL_ZIP_FOLDER, and that folder is deleted once an upload or download has a
 * result.
 */
package com.daldavia.apps.babycal.mama.backup;

import android.content.Intent;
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
import com.daldavia.base.cloud.data.UserInfoDao;
import com.daldavia.base.cloud.data.UserInfoEvent;
import com.daldavia.base.settings.language.LanguageDao;
import com.daldavia.base.ui.ConfirmDialogFragment.ConfirmDialogFragmentListener;
import com.daldavia.base.util.UIUtils;
import com.daldavia.base.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.co.daldavia.fw.R;

import org.json.JSONObject;

/**
 * Fragment whose work is driven by the mTaskFlag state machine, so views must exist (onCreateView)
 * before onResume starts the polling Timer.
 */
public class MomBackupEdit extends BabyCalBaseFragment {
	private static final String TAG = "MomBackupEdit";
    public static final String ACTION_MODE_NEW = "new_user";

	/**
	 * Path relative to the external storage root. It holds upload zips, downloaded zips and the
	 * "check/" extraction folder, and is deleted as a whole after each transfer.
	 */
	private String LOCAL_ZIP_FOLDER="/GuideWit/zip/";	
	

	private ImageButton mBackupMenu1;
	private ImageButton mBackupMenu2;
    private ImageButton mBackupMenu3;
    private ImageButton mBackupMenu4;
    private LinearLayout mBabycalBackupInputSection;
    private TextView mBabycalBackupTimeInput;
    private Button mBabycalBackupRun;
    private TextView mBabycalBackupRecoveryCodeInput;
    private TextView mBabycalBackupUserName;
    
    private LinearLayout mBabycalRestoreInputSection;
    private EditText mBabycalRestoreUserNameInput;
    private EditText mBabycalRestoreRecoveryCodeInput;
    private Button mBabycalRestoreConfirm;
    private TextView mBabycalRestoreTimeInput;
    private Button mBabycalRestoreRecover;
	private MomSendInfoEvent mSendInfoEvent;
	
	/**
	 * Update prompt, built in onActivityCreated from popupView and shown only when the version
	 * check answers "1".
	 */
	private PopupWindow popupWindow;
	private View popupView;
	/**
	 * Task state read by the Timer thread and written from the UI thread: 0 = version check due, 7
	 * = check sent, 1/3/5 = backup, date query or recover requested, 2/4/6 = that task started.
	 * States 2, 4, 6 and 7 are idle for the poller, so nothing runs until a button sets 1, 3 or 5
	 * again.
	 */
	private volatile int mTaskFlag;
	/**
	 * Created in onResume and cancelled in onPause, so polling only happens while the fragment is
	 * resumed.
	 */
	private Timer mTimer;

    public MomBackupEdit() {
        super();
        Log.v(TAG, "constructor");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        // setupMenus looks up its buttons itself, so it does not depend on setupViews running
        // first.
        View view = inflater.inflate(R.layout.babycal_mom_backup_edit, container, false);
        
    	setupMenus(view);
        setupViews(view);
        // popupView must be inflated here because onActivityCreated, which runs later, builds the
        // PopupWindow around it.
        initPopup(inflater, view);

        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);

        //初始化提示标签弹出窗口
        popupWindow = new PopupWindow(getActivity());
        // popupView comes from initPopup in onCreateView, which runs before this method.
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        // 获取分辨率   
        int screenHeight = dm.heightPixels;
        // Popup height is 90 percent of the screen, e.g. 1920 px high gives 1920*9/10 = 1728 px.
        popupWindow.setHeight(screenHeight*9/10);
        // Alpha is on a 0–255 scale, so 100 makes the default popup background mostly transparent.
        popupWindow.getBackground().setAlpha(100);
        // Not focusable, so the popup does not take key focus from the screen behind it.
        popupWindow.setFocusable(false);

        ImageButton imagebutton_versionupdatewit = (ImageButton)popupWindow.getContentView().findViewById(R.id.imagebutton_versionupdatewit);
        imagebutton_versionupdatewit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the store page for this package through a VIEW intent, then closes the
				// popup.
				Uri uri = Uri.parse("https://market.android.com/details?id=jp.co.daldavia.fw");//url
				Intent intent = new Intent("android.intent.action.VIEW",uri);//action
				startActivity(intent);
		    	popupWindow.dismiss();
			}
		});
        
        // Any touch while the popup is showing dismisses it shortly afterwards
        popupWindow.setTouchInterceptor(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.setOutsideTouchable(true);
					popupWindow.setTouchable(true);
			        // initPopupWindow is a TimerTask, but here it is only posted as a Runnable on
			        // mHandler, so dismiss runs on the handler's thread 200 ms after the touch.
			        // Returning false lets the touch continue to the popup's views, so the update
			        // button still receives its click.
			        mHandler.postDelayed(new initPopupWindow(), 200);
				}
				return false;
			}
		});

    }

    private void initPopup(LayoutInflater inflater, View view) {
		/**
		 * 初始化提示标签弹出窗口 
		 */  
    	popupView = inflater.inflate(R.layout.versionupdatewit_menu_help_popup, null);
    	// Inflated with no parent, so the layout params are set by hand.
    	popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	TextView tv_versionupdatewit_menu_content = (TextView)popupView.findViewById(R.id.tv_versionupdatewit_menu_backup_content);
    	// The shared popup layout holds several content texts, and this screen makes the backup
    	// one visible.
    	tv_versionupdatewit_menu_content.setVisibility(View.VISIBLE);
    }
    
    private void setupViews(View view) {
    	mBackupMenu1 = (ImageButton) view.findViewById( R.id.BackupMenu1 );
        mBackupMenu2 = (ImageButton) view.findViewById( R.id.BackupMenu2 );
        mBackupMenu3 = (ImageButton) view.findViewById( R.id.BackupMenu3 );
        mBackupMenu4 = (ImageButton) view.findViewById( R.id.BackupMenu4 );
        
        mBabycalBackupInputSection = (LinearLayout) view.findViewById( R.id.babycalBackupInputSection );
        mBabycalBackupTimeInput = (TextView) view.findViewById( R.id.babycalBackupTimeInput );
        mBabycalBackupRun = (Button) view.findViewById( R.id.babycalBackupRun );
        mBabycalBackupRecoveryCodeInput = (TextView) view.findViewById( R.id.babycalBackupRecoveryCodeInput );
        
        mBabycalRestoreInputSection = (LinearLayout) view.findViewById( R.id.babycalRestoreInputSection );
        mBabycalBackupUserName = (TextView) view.findViewById( R.id.babycalBackupUserName );
        mBabycalRestoreUserNameInput = (EditText) view.findViewById( R.id.babycalRestoreUserNameInput );
        mBabycalRestoreRecoveryCodeInput = (EditText) view.findViewById( R.id.babycalRestoreRecoveryCodeInput );
        mBabycalRestoreConfirm = (Button) view.findViewById( R.id.babycalRestoreConfirm );
        mBabycalRestoreTimeInput = (TextView) view.findViewById( R.id.babycalRestoreTimeInput );
        mBabycalRestoreRecover = (Button) view.findViewById( R.id.babycalRestoreRecover );

        LanguageDao dao = new LanguageDao( getActivity() );
        float textsize = 0;
        // getDimension returns pixels, which is why setTextSize below uses COMPLEX_UNIT_PX. Only
        // the "zh-Hans" language setting (case-insensitive) gets the regular label size, and every
        // other language gets the small one.
        if( "zh-Hans".equalsIgnoreCase( dao.getLanguageConfig().getConfig().getLanguage() ) ){
        	textsize = getResources().getDimension(R.dimen.babycal_label_text_size);
        } else{
        	textsize = getResources().getDimension(R.dimen.babycal_label_small_text_size);
        }  
        mBabycalBackupUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        
        mBabycalBackupRun.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Backup asks for confirmation first, and backupConfirmListener sets flag 1 only
            	// on the positive button.
            	showConfirm( R.string.babycal_backup_confirm, backupConfirmListener );           	
            }
        });

        mBabycalRestoreConfirm.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The date lookup needs no confirmation and sets flag 3 directly. The Timer picks
            	// it up within about 300 ms, and the progress message stays up until
            	// doRestore("1") dismisses it.
            	setTaskFlag(3);
            	showModalProgressMessage(R.string.operating);
            }
        });
        
        mBabycalRestoreRecover.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Recovering overwrites local data, so it goes through restoreConfirmListener,
            	// which sets flag 5.
            	showConfirm( R.string.babycal_restore_confirm, restoreConfirmListener );
            }
        });

        // Any touch on the screen root hides the soft keyboard. Returning false leaves normal
        // touch handling in place.
        view.findViewById( R.id.babycalBackup ).setOnTouchListener( new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
    			UIUtils.hideSoftKeyboard( getActivity() );
				return false;
			}
		});
    }

    private void setupMenus(View view) {
    	// Only the first two menu buttons get images and backupMenuClicked, so the switch there
    	// handles only those two ids.
    	setupMenuItem( view, R.id.BackupMenu1, R.drawable.cbtn_backup_f, R.string.babycal_backup );
    	setupMenuItem( view, R.id.BackupMenu2, R.drawable.cbtn_restore_f, R.string.babycal_restore );
    }

    private void setupMenuItem(View view, int menuId, int imageId, int textId) {
    	ImageButton menuItem = (ImageButton) view.findViewById(menuId);

    	// The button image is the drawable with the localized label drawn onto it.
    	BitmapDrawable bitmap = UIUtils.bitmapWithText(getActivity(), imageId, getString( textId ) );
    	menuItem.setImageDrawable( bitmap );

    	menuItem.setOnClickListener( backupMenuClicked );
    }
    
	private OnClickListener backupMenuClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Switches between the backup and restore panels by toggling their visibility and the
			// selected state of the menu buttons.
			switch( v.getId() ){
			case R.id.BackupMenu1:
				mBackupMenu1.setSelected(true);
				mBackupMenu2.setSelected(false);
				mBackupMenu3.setSelected(false);
				mBackupMenu4.setSelected(false);
				
				mBabycalBackupInputSection.setVisibility(View.VISIBLE);
				mBabycalRestoreInputSection.setVisibility(View.INVISIBLE);
				// Shows the last saved backup time. The recovery code is cleared because it is
				// only shown right after a successful upload.
				mBabycalBackupTimeInput.setText(mSendInfoEvent.getSendInfo().getSendDate());
				mBabycalBackupRecoveryCodeInput.setText("");
				break;
			case R.id.BackupMenu2:
				mBackupMenu1.setSelected(false);
				mBackupMenu2.setSelected(true);
				mBackupMenu3.setSelected(false);
				mBackupMenu4.setSelected(false);
				mBabycalBackupInputSection.setVisibility(View.INVISIBLE);
				mBabycalRestoreInputSection.setVisibility(View.VISIBLE);
				mBabycalRestoreUserNameInput.setText("");
				mBabycalRestoreRecoveryCodeInput.setText("");
				mBabycalRestoreTimeInput.setText("");
				// Recover stays disabled until a date lookup returns status "0".
				mBabycalRestoreRecover.setClickable(false);
				break;
			}
		}
	};
	
	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the
	 * fragment. The Timer thread sends messages here so that doBackup and doRestore run on that
	 * thread and not on the Timer thread.
	 */
	private Handler mHandler = new Handler() {   
        public void handleMessage(Message msg) {   
            switch (msg.what) {   
            case 1:   
            	doBackup();
            	// The poller already moved the flag to 2 before sending; setting it again keeps
            	// the task in its started state.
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
            case 8:
            	popupWindow.showAtLocation(MomBackupEdit.this.getView(), Gravity.CENTER, 0, 0);
            	// Moves 7 to 2 only if no button changed the flag while the version check was
            	// pending, so a requested backup or restore (1/3/5) is not lost.
            	switchTaskFlag(7, 2);
            	break;
            }   
        }   
    };
    
    private ConfirmDialogFragmentListener backupConfirmListener = new ConfirmDialogFragmentListener() {
		@Override
		public void positiveButtonClicked() {
			// Flag 1 is picked up by the next Timer tick. The progress message stays until
			// doBackup or its upload callbacks dismiss it.
			setTaskFlag(1);
		    showModalProgressMessage(R.string.operating);
		}
		
		@Override
		public void negativeButtonClicked() {
			return;
		}
		
	};
	
    private ConfirmDialogFragmentListener restoreConfirmListener = new ConfirmDialogFragmentListener() {
		@Override
		public void positiveButtonClicked() {
			// Flag 5 leads to doRestore("2"), which downloads and replaces the data.
			setTaskFlag(5);
		    showModalProgressMessage(R.string.operating);
		}
		
		@Override
		public void negativeButtonClicked() {
			return;
		}
		
	};

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();

        setupActionBar();
        setupData();
    	mTimer = new Timer();
    	mTimer.schedule(new showPopupWindow(),0, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private synchronized void setTaskFlag(int flag) {
        // A plain assignment made synchronized so it is ordered with switchTaskFlag on the Timer
        // thread.
        mTaskFlag = flag;
    }

    /**
     * Compare-and-set on the task state: it returns true and stores `to` only when the state still
     * equals `from`. Because of this, each request state starts its task at most once, even when
     * ticks overlap.
     */
    private synchronized boolean switchTaskFlag(int from, int to) {
        if (mTaskFlag != from) {
            return false;
        }
        mTaskFlag = to;
        return true;
    }
    
    private class showPopupWindow extends TimerTask {   
        @Override   
        public void run() {
            // A fresh Message is built on each tick, but it is only sent when a request state is
            // consumed.
            Message message = new Message();
            
            switch (mTaskFlag) {
            case 0:
            	// State 0 becomes 7 before checkVersion runs, so the version check happens once
            	// per onResume (setupData resets the flag to 0 there). checkVersion runs on the
            	// Timer thread.
            	if (switchTaskFlag(0, 7)) {
            		checkVersion();
            	}
            	break;
            case 1:
            	if (switchTaskFlag(1, 2)) {
            		message.what = 1;
            		mHandler.sendMessage(message);
            	}
            	break;
            case 3:
            	if (switchTaskFlag(3, 4)) {
            		message.what = 3;
            		mHandler.sendMessage(message);
            	}
            	break;
            case 5:
            	if (switchTaskFlag(5, 6)) {
            		message.what = 5;
            		mHandler.sendMessage(message);
            	}
            	break;
            default: 
            	break;
            }
        }   
    }  
    
    private void setupActionBar() {
        BabyCalActionBar actionBar = (BabyCalActionBar)getActionBarFragment();
        actionBar.setMamaStyle();
        setActionBarLeftAsImageButton(actionBar, R.drawable.tb_babycal_b );
        setActionBarRightHidden(actionBar);     
    }
    
    /**
     * Resets the state to 0 so that a version check runs on this resume. An empty MomSendInfoEvent
     * stands in when nothing has been saved yet.
     */
    private void setupData() {
    	mTaskFlag = 0;
    	
    	MomSendInfoDao dao = new MomSendInfoDao(getActivity());
    	mSendInfoEvent = dao.getSendInfoEvent();
    	if( mSendInfoEvent == null ){
    		mSendInfoEvent = new MomSendInfoEvent();
    	}
        resetForm();       
    }

    private void resetForm() {
    	
       // Opens on the backup panel with menu 1 selected, and leaves recover disabled until a
       // lookup succeeds.
       mBackupMenu1.setSelected(true);
       mBackupMenu2.setSelected(false);
       mBackupMenu3.setSelected(false);
       mBackupMenu4.setSelected(false);
       
       mBabycalBackupInputSection.setVisibility(View.VISIBLE);
	   mBabycalRestoreInputSection.setVisibility(View.INVISIBLE);
	   mBabycalBackupTimeInput.setText(mSendInfoEvent.getSendInfo().getSendDate());
       mBabycalBackupRun.setText( R.string.run );
       
       mBabycalRestoreConfirm.setText( R.string.confirm );

       mBabycalRestoreRecover.setText( R.string.recover );
       mBabycalRestoreRecover.setClickable(false);
    }

    public void doBackup() {
       	// The ANDROID_ID key is read through Settings.System. A null result falls back to a random
       	// UUID, so the zip name still gets an identifier, though it is not stable across runs.
       	String ANDROID_ID = Settings.System.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 
       	if(ANDROID_ID == null) {
                ANDROID_ID = UUID.randomUUID().toString();
       	}
       	// A 17-digit millisecond timestamp is appended to the id, so successive zips from one
       	// device get different names.
       	DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
       	String timeString = df.format(new Date());
		File fLocalZipFolder = new File(Environment.getExternalStorageDirectory() + LOCAL_ZIP_FOLDER);
		if(!fLocalZipFolder.exists()) {
			fLocalZipFolder.mkdirs();
		}
		// For example, id "abc" plus the timestamp gives <external root>/GuideWit/zip/abc<17
		// digits>.zip.
		String localZipFile = Environment.getExternalStorageDirectory() + LOCAL_ZIP_FOLDER + ANDROID_ID + timeString + ".zip";
		
       	try {
	       	MomUserBackupParam param = new MomUserBackupParam();
	       	
			UserInfoDao userInfodao = new UserInfoDao(getActivity());
			UserInfoEvent userInfoEvent = userInfodao.getUserInfoEvent();
			
			// The backup needs at least one stored user. Only the first user's AppUserId is sent,
			// and with no users the progress message is dismissed and a user id warning is shown.
			if (userInfoEvent!=null&&userInfoEvent.getUsersCount()>0) {
		 		param.setAppUserId(userInfoEvent.getUsers().get(0).getAppUserId());
		 		param.setBabyName("0");
				param.setCarrierID(ANDROID_ID);
				// Restore key is a random 0–99999 padded to five digits, e.g. 42 becomes "00042".
				// The user needs it later to restore.
				param.setRestoreKey(String.format( "%05d", new SecureRandom().nextInt(100000) ) );
				
				// Zipping the data folder and uploading happen only after all params are set. Any
				// exception here, including from zipping, ends in the generic backup warning.
				MomZipUtils.ZipFolder(BabyCalUtils.getBabyCalDataFolder(getActivity()), localZipFile);
				param.setZipFile(localZipFile);

				uploadFile(param);
			} else {
				dismissModalProgressMessage();
				showWarning( R.string.babycal_backup_alert_useriderror);
			}
       	} catch(Exception e) {
       		dismissModalProgressMessage();
       		showWarning(R.string.babycal_backup_alert_error_1);
       	}
    }

    private void uploadFile(final MomUserBackupParam param) {
    	
		// The zip is attached only if it exists. Otherwise the request carries only the four text
		// fields.
		File file = new File(param.getZipFile());

	    AsyncHttpClient client;
		try {
			client = new AsyncHttpClient();
		    String restapi = Utils.serverUrl("http://backup-api.example/api/UserBackup");
	
		    RequestParams values = new RequestParams();
		    values.put("AppUserId", param.getAppUserId());
		    values.put("CarrierId", param.getCarrierID());
		    values.put("RestoreKey", param.getRestoreKey());
		    values.put("BabyName", param.getBabyName());
		    
	        if (file.exists())
	            values.put("ZipFile", file);
	        
		    // The response body is compared as text: "0" means success, "1" means the user id was
		    // refused, and anything else is a generic error.
		    client.post(restapi, values, new AsyncHttpResponseHandler(){
	    		@Override
	    		public void onFailure(Throwable error, String retVar){
	    			// On failure the whole zip folder is deleted, not just this upload's file.
	    			Utils.deleteFolderWhenExist(Environment.getExternalStorageDirectory() + LOCAL_ZIP_FOLDER);
	    			dismissModalProgressMessage();
	    			showWarning(R.string.babycal_backup_alert_error_1);
	    		}
	    		@Override
	    		public void onSuccess(String retVar) {
	    			try {
	    				dismissModalProgressMessage();
	    				if( "0".equals( retVar ) ) {
	    					// The key is shown only after the server accepts the upload. It is the
	    					// same value that was sent as RestoreKey.
	    					mBabycalBackupRecoveryCodeInput.setText(param.getRestoreKey());
	    					
	    					DateFormat dfBackupTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    					// Backup time is recorded in device local time as yyyy-MM-dd HH:mm:ss,
	    					// persisted through MomSendInfoDao and kept in mSendInfoEvent for the
	    					// backup panel.
	    					MomSendInfo info = new MomSendInfo(dfBackupTime.format(new Date()));
	    					MomSendInfoEvent SendInfoEvent = new MomSendInfoEvent(info);
			
	    					MomSendInfoDao dao = new MomSendInfoDao(getActivity());
	    					dao.saveSendInfoEvent(SendInfoEvent);
	    					mSendInfoEvent = SendInfoEvent;
	    					mBabycalBackupTimeInput.setText(mSendInfoEvent.getSendInfo().getSendDate());
	    					
	    					showMessage( R.string.babycal_backup_msg_ok );
	    				} else if( "1".equals( retVar ) ) {
	    					showWarning( R.string.babycal_backup_alert_useriderror );
	    				} else {
	    					showWarning( R.string.babycal_backup_alert_error_1 );
	    				}
	    			} catch (Exception e) {
	    				dismissModalProgressMessage();
	    				showWarning(R.string.babycal_backup_alert_error_1);
	    			} finally {
		    			// Runs after every outcome of onSuccess, including the error branches, so
		    			// the uploaded zip is removed whatever the server answered.
		    			Utils.deleteFolderWhenExist(Environment.getExternalStorageDirectory() + LOCAL_ZIP_FOLDER);
	    			}
	    		}
	    	});
		} catch (IOException e) {
			dismissModalProgressMessage();
			showWarning(R.string.babycal_backup_alert_error_1);
		} catch (Exception e) {
			dismissModalProgressMessage();
			showWarning(R.string.babycal_backup_alert_error_1);
		}
    }

    private void doRestore(final String kbn) {
    	// Inputs are trimmed, so input made only of spaces counts as empty and gets the matching
    	// warning without any request.
    	final String AppUserId = mBabycalRestoreUserNameInput.getText().toString().trim();
    	final String RestoreKey = mBabycalRestoreRecoveryCodeInput.getText().toString().trim();
    	
		if ("".equals(AppUserId)) {
			dismissModalProgressMessage();
			showWarning( R.string.babycal_restore_alertuserid );
		} else if ("".equals(RestoreKey)) {
			dismissModalProgressMessage();
			showWarning( R.string.babycal_restore_alertrestorecode );
		} else {
			try {
				AsyncHttpClient client = new AsyncHttpClient();
				String restapi = Utils.serverUrl("http://backup-api.example/api/UserRestore");
		
				RequestParams values = new RequestParams();
				// Kbn selects the call: "1" looks up the backup date, and "2" asks for the
				// backup's download location.
				values.put("Kbn", kbn);
				values.put("AppUserId", AppUserId);
				values.put("RestoreKey", RestoreKey);
				client.post(restapi, values, new JsonHttpResponseHandler() {
		    		@Override
		    		public void onFailure(Throwable error, String requestInfo) {
		    			dismissModalProgressMessage();
		    			showWarning( R.string.babycal_backup_alert_error_1 );
		    			error.printStackTrace();
		    		}
		    		@Override
		    		public void onSuccess(JSONObject retVar) {
		    			try {
		    				// For "1", status "0" fills in the converted BackupDate and enables
		    				// recover. Any other status clears the date, disables recover and
		    				// warns that no backup exists.
		    				if ("1".equals(kbn)) {
		    					String status = retVar.getString("status");
		    					if ("0".equals(status)) {
		    						dismissModalProgressMessage();
		        					mBabycalRestoreTimeInput.setText( getLocalTime( retVar.getString("BackupDate")) );
		        					mBabycalRestoreRecover.setClickable(true);
		        				}
		    					else {
		    						dismissModalProgressMessage();
		    						mBabycalRestoreTimeInput.setText("");
		        					mBabycalRestoreRecover.setClickable(false);
		        					showWarning( R.string.babycal_restore_alertnobackupdata );
		    					}		    						
		    				} else if ("2".equals(kbn)) {
		    					// For "2", the progress message is not dismissed here. It stays up
		    					// until FileDownloadTask.onPostExecute.
		    					String downloadfile = retVar.getString("ZipFile");
		
		    					String ANDROID_ID = Settings.System.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 
		    			       	if(ANDROID_ID == null) {
		    			                ANDROID_ID = UUID.randomUUID().toString();
		    			       	}
		    			       	DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		    			       	String timeString = df.format(new Date());
		    					File fLocalZipFolder = new File(Environment.getExternalStorageDirectory() + LOCAL_ZIP_FOLDER);
		    					if(!fLocalZipFolder.exists()) {
		    						fLocalZipFolder.mkdirs();
		    					}
		    					// Local target name is built the same way as in doBackup: device
		    					// id, then millisecond timestamp, then .zip.
		    					String localZipFile = Environment.getExternalStorageDirectory() + LOCAL_ZIP_FOLDER + ANDROID_ID + timeString + ".zip";
		    					
		    					FileDownloadTask downloadtask = new FileDownloadTask();
		    					downloadtask.execute(downloadfile, localZipFile);
		    				}
		    			} catch (Exception e) {
		    				// Covers a missing JSON key (getString throws) as well as other
		    				// failures. It shows both the exception text and the generic warning.
		    				dismissModalProgressMessage();
		    				showToast( e.getMessage() );
		    				showWarning( R.string.babycal_backup_alert_error_1 );
		    				e.printStackTrace();
		    			}
		    		}		
		    	});
			} catch (Exception e) {
				dismissModalProgressMessage();
				showWarning( R.string.babycal_backup_alert_error_1 );
			}
		}
    }
    
    /**
     * Converts the server's BackupDate text for display, and returns the input unchanged if it
     * cannot be parsed.
     */
    private String getLocalTime( String utcString ){
    	String res = utcString;
    	
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	try {
			TimeZone zone = TimeZone.getTimeZone("UTC");
			Calendar cal = Calendar.getInstance(zone);
			// df parses and formats in the device's default zone, so the UTC Calendar only carries
			// the instant. The net effect is that the digits move forward by the default zone's
			// offset, e.g. at +9 hours "10:00:00" becomes "19:00:00".
			cal.setTime(df.parse(utcString));
			long utcTime = cal.getTimeInMillis();

			// localtime
			zone = TimeZone.getDefault();
			// Offset at that instant, so daylight saving time is included.
			long offset = zone.getOffset(utcTime);

			cal.setTimeInMillis(utcTime + offset);
    		res = df.format(cal.getTime());
    	} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
    }

    private class initPopupWindow extends TimerTask {   
        @Override   
        public void run() {
            // Run through mHandler.postDelayed, not through a Timer, so it dismisses the popup on
            // the handler's thread.
            popupWindow.dismiss();
        }   
    }

	/**
	 * Params are [download URL, local zip path]. The result is "0" when download and restore both
	 * succeed, and "1" otherwise.
	 */
	public class FileDownloadTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... Url) {
			
			String res = "0";
			String address = Url[0];
			String fn = Url[1];
			
			URL url = null;
		    InputStream is = null;
		    FileOutputStream wr = null;
			try {
				url = new URL(address);
			    is = url.openConnection().getInputStream();
			    File file = new File(fn);
			    wr = new FileOutputStream(file, false);
				
			    int c;
			    // Copies one byte at a time. FileOutputStream is unbuffered, so every byte is
			    // already in the file when doAfterFileDownload reads it, even though the stream is
			    // closed later in finally.
			    while ((c = is.read()) != -1) {
			        wr.write(c);
			    }
			    // Restoring runs here on the background thread, so an exception from it turns the
			    // result into "1", the same as a download error.
			    doAfterFileDownload(fn);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				res = "1";
			} catch (IOException e) {
				e.printStackTrace();
				res = "1";
			} catch (Exception e) {
				e.printStackTrace();
				res = "1";
			} finally {
				try {
		        	if(wr!=null){
		        		wr.close();
		        	}
		            if(is!=null){
		            	is.close();
		            }
				} catch(IOException e) {
				}
			}
		    
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// Deletes the downloaded zip and the check folder whatever the outcome. On success,
			// MainActivity is notified before the success message is shown.
			Utils.deleteFolderWhenExist(Environment.getExternalStorageDirectory() + LOCAL_ZIP_FOLDER);
			if( "0".equals( result ) ){
                ((MainActivity)getActivity()).notifyChildAfterRestore();
				dismissModalProgressMessage();
                showMessage( R.string.babycal_restore_msg_ok );
            } else {
    			dismissModalProgressMessage();
            	showWarning( R.string.babycal_backup_alert_error_1 );
            }
		}
	}
	
	private void doAfterFileDownload(String filePath) throws IOException {
		
		// Opening the archive as a ZipFile throws if the download is not a valid zip. This happens
		// before the live data folder is touched.
		new java.util.zip.ZipFile(filePath).close();
		String checkFolder = Environment.getExternalStorageDirectory() + LOCAL_ZIP_FOLDER + "check/";
		new File(checkFolder).mkdirs();
		// A trial extraction into check/ must also succeed before anything is deleted. That folder
		// is removed later with the zip folder.
		MomZipUtils.releaseZipToFile(filePath, checkFolder);

		// The existing data folder is removed and recreated, so the restored data contains only
		// what the zip holds.
		Utils.deleteFolderWhenExist(BabyCalUtils.getBabyCalDataFolder(getActivity()));
		
		File fBackupFolder = new File(BabyCalUtils.getBabyCalDataFolder(getActivity()));
		if(!fBackupFolder.exists()) {
			fBackupFolder.mkdirs();
		}
		MomZipUtils.releaseZipToFile(filePath, BabyCalUtils.getBabyCalDataFolder(getActivity()));

		AppsDao appdao = new AppsDao(getActivity());
		// Both app lists are initialized again with true after the files change.
		appdao.initApps(true);

		SelectedAppsDao sappdao = new SelectedAppsDao(getActivity());
		sappdao.initApps(true);
		
		// The three MainActivity calls run only when ishaveTempFetus returns false.
		boolean tempFetusFlg = ((MainActivity)getActivity()).ishaveTempFetus();
		if(!tempFetusFlg){
			((MainActivity)getActivity()).changeXml();
			((MainActivity)getActivity()).changeBabyAndFetus();
			((MainActivity)getActivity()).createFetus();
		}
	}

	private void checkVersion() {
		try {
			String url = Utils.serverUrl("http://backup-api.example/api/AppVersionUp");
			// Sends the app id, OS and the installed versionName. The reply "1" leads to handler
			// message 8, which shows the update popup.
			String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		    RequestParams values = new RequestParams();
		    values.put("AppId", "BabyCale");
		    values.put("Os", "Android");
		    values.put("AppVersion", version);
			AsyncHttpClient client = new AsyncHttpClient();
		    client.post(url, values, new AsyncHttpResponseHandler() {
		    	@Override
		    	public void onFailure(Throwable error, String content) {
		    		// Failures are ignored. The flag stays at 7, so no new check runs until the
		    		// next onResume resets it to 0.
		    		return;
		    	}

		    	@Override
		    	public void onSuccess(String content) {
		    		try {
		    			if( "1".equals(content) ){
		    				
		    	            Message message = new Message();
		    	            message.what = 8;
		    	            mHandler.sendMessage(message);  
		    			}
		    		} catch(Exception e) {
		    		}
		    	}
		    });
		} catch(Exception e) {
		}
		
	}

}
