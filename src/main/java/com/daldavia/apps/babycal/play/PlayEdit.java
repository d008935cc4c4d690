/*
 * Runs an Android form screen for creating or editing one outdoor entry: its time, place, memo,
 * photo, a three-way choice kept in mMind, and an optional map position. newInstance packs the
 * entry, its list index and an action mode into the arguments, which onCreateView reads before it
 * builds the views and starts location listeners. Each onResume reloads the entry and location
 * lists through the DAOs in setupData, and fills the form from storage, from a photo snapshot, or
 * with blanks. saveOutDoor copies the form back into mOutDoor and its paired OutDoorLocation and
 * writes both lists, to the calendar child's folder or to the current child's folder. A Timer task
 * and a Handler hand map re-centering from a background thread to the main thread.
 */
package com.daldavia.apps.babycal.play;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.calendar.CalendarActionBar;
import com.daldavia.base.calendar.CalendarDataManager;
import com.daldavia.base.calendar.adapter.CalendarEvent;
import com.daldavia.base.ui.BabycalBabyPhotosDialogFragment;
import com.daldavia.base.ui.DateTimeDialogFragment;
import com.daldavia.base.util.UIUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.daldavia.fw.R;

public class PlayEdit extends BabyCalBaseFragment {

	private final static String TAG = "PlayEdit";

	/**
	 * Argument keys that newInstance writes and onCreateView reads; both sides must use the same
	 * keys.
	 */
	private static final String PLAY_KEY = "play_key";

	private static final String PLAY_INDEX = "play_index";

	private static final String PLAY_ACTION_MODE = "action_mode";
	
	/**
	 * Entry being edited; it is null or has an empty baby name for a new entry (see isNewOutDoor),
	 * and saveOutDoor overwrites its fields from the form.
	 */
	private OutDoor mOutDoor;

	/**
	 * Position of the entry in the OutDoorEvent list, passed to updateOutDoor; -1 marks a new
	 * entry.
	 */
	private int mOutDoorIndex;

	private LocationManager mLocationManager;

	/**
	 * Best enabled fine-accuracy provider chosen by getLocation; it stays empty while GPS is off,
	 * and onResume re-registers the GPS listener only when it is set.
	 */
	private String mProvider;

	/**
	 * Choice stored with the entry: "0", "1" or "2" for bottom menus 1, 2 and 3; the click handler
	 * and both form fillers keep this and the button selection in step.
	 */
	private String mMind = "0";

	/**
	 * Set by a successful address search or by turning on the GPS menu; at save it decides whether
	 * the location keeps its coordinates with gps flag "1" or is reset with initOutDoorLocation.
	 */
	private boolean isGps = false;

	/**
	 * Image file name saved with the entry; empty means no photo. It comes from the stored entry
	 * in setFormData, or from the application's temp name after a photo.
	 */
	private String imgOutDoorName = "";

	/**
	 * Entry list of the current child's folder, reloaded on every resume; the list button hands it
	 * to PlayList.
	 */
	private OutDoorEvent mOutDoorEvent;

	/**
	 * Position paired with the entry by equal registration time; setupWebView's page callback
	 * writes six-decimal coordinate strings into it.
	 */
	private OutDoorLocation mOutDoorLocation;

	/**
	 * Index of mOutDoorLocation in mOutDoorLocationEvent, set only when setFormData finds a
	 * matching time; otherwise it keeps its current value, 0 at start.
	 */
	private int mOutDoorLocationIndex;

	/**
	 * Location list, loaded from the calId child's folder in calendar mode and from the current
	 * child's folder otherwise.
	 */
	private OutDoorLocationEvent mOutDoorLocationEvent;

	/**
	 * Top menu buttons; setupMenus gives only menus 1 and 4 an image and a click listener, and
	 * menus 1 to 3 only get selection states.
	 */
	private ImageButton mPlayMenu1, 
						mPlayMenu2, 
						mPlayMenu3, 
						mPlayMenu4;

	/**
	 * Bottom choice buttons that act like radio buttons; exactly one is selected after each click.
	 */
	private ImageButton mPlayBottomMenu1, 
						mPlayBottomMenu2, 
						mPlayBottomMenu3;

	private TextView mBabycalPlayTimeInput;
	
	private EditText mBabycalPlayAddressInput, 
					 mBabycalPlayMemoInput;
	
	private WebView mBabycalPlayMapShow;
	
	private Button mBabycalPlayAddressSearch, 
					mBabycalPlayFormSubmit;
	
	private ImageButton mBabycalPlayPhoto;

	/*******for getting a user's current location*******/
	private LocationListener mLocationListener = null;
	/**
	 * The network listener runs beside the GPS one so the map can still be centered from a network
	 * fix when there is no GPS fix.
	 */
	private LocationListener mLocationListenerNetwork = null;

	private LocationManager mLocationManagerNetwork;

	/**
	 * Fallback position for setupWebView(), used only when mostRecentLocation is null.
	 */
	private Location locationFromNetwork;
	
	/**
	 * Latest GPS-side fix, seeded from the last known location and then updated by
	 * mLocationListener.
	 */
	private Location mostRecentLocation;

	/**
	 * Set when the photo dialog reports a photo, so the next setupData restores
	 * mOutDoorForPhotoTake instead of reloading the stored entry; cleared on view creation and
	 * after each save.
	 */
	private boolean mIsTakingPhoto;
	/**
	 * Snapshot of the form's text fields and choice taken before the photo dialog takes over.
	 */
	private OutDoor mOutDoorForPhotoTake;
	/**
	 * True after the first setupData for this view, so later resumes do not overwrite unsaved
	 * edits with stored data.
	 */
	private boolean mFormFilled;
	
	/**
	 * When it equals "calendar", ignoring case, the entry was opened from the calendar: calId
	 * comes from the entry and saves go to that child's folder.
	 */
	private String mActionMode;
	private final static String CALENDAR = "calendar";
	private String calId;
	
	public PlayEdit() {
		super();
		Log.v(TAG, "constructor");
	}
	
	/**
	 * Stores the entry, its index (-1 for a new entry) and the action mode in the fragment
	 * arguments, which onCreateView reads back with the same keys.
	 */
	public static PlayEdit newInstance(OutDoor outDoor, int index, String actionMode) {
		PlayEdit fragment = new PlayEdit();
		Bundle bundle = new Bundle();
		bundle.putSerializable(PLAY_KEY, outDoor);
		bundle.putSerializable(PLAY_INDEX, index);
		bundle.putSerializable(PLAY_ACTION_MODE, actionMode);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		mOutDoor = (OutDoor)getArguments().getSerializable(PLAY_KEY);
		Log.v(TAG, "onCreateView" + mOutDoor);
		// The cast to Integer unboxes, so the arguments must contain the index that newInstance
		// stores.
		mOutDoorIndex = (Integer)(getArguments().getSerializable(PLAY_INDEX));
		mActionMode = (String)(getArguments().getSerializable(PLAY_ACTION_MODE));

		// In calendar mode the entry's baby name field holds the child id that selects the data
		// folder, so this mode needs a non-null entry.
		if(CALENDAR.equalsIgnoreCase(mActionMode)) {
			calId = mOutDoor.getBabyName();
		}
		
		Log.v(TAG, "onCreateView" + mOutDoorIndex);
		
		// Cleared when the view is created and after a save. A photo round trip resumes the fragment without
		// recreating the view, so the flag survives until setupData reads it.
		mIsTakingPhoto = false; 
		mOutDoorForPhotoTake = null;
		mFormFilled = false;
		
		View view = inflater.inflate(R.layout.babycal_play_edit, container, false);

		setupMenus(view);
		
		setupViews(view);
		
		// Starts GPS and network listeners early, so a fix may already exist when the user turns
		// on the GPS menu.
		getLocation();

		return view;
	}

	private void setupViews(View view) {
		mPlayMenu1 = (ImageButton)view.findViewById(R.id.PlayMenu1);
		mPlayMenu2 = (ImageButton)view.findViewById(R.id.PlayMenu2);
		mPlayMenu3 = (ImageButton)view.findViewById(R.id.PlayMenu3);
		mPlayMenu4 = (ImageButton)view.findViewById(R.id.PlayMenu4);

		mBabycalPlayTimeInput = (TextView)view.findViewById(R.id.babycalPlayTimeInput);
		
		mBabycalPlayMapShow = (WebView)view.findViewById(R.id.babycalPlayMapShow);
		mBabycalPlayAddressInput = (EditText)view.findViewById(R.id.babycalPlayAddressInput);
		mBabycalPlayAddressSearch = (Button)view.findViewById(R.id.babycalPlayAddressSearch);
		
		mBabycalPlayMemoInput = (EditText)view.findViewById(R.id.babycalPlayMemoInput);
		
		mBabycalPlayPhoto = (ImageButton)view.findViewById(R.id.babycalPlayPhotoInput);

		mPlayBottomMenu1 = (ImageButton)view.findViewById(R.id.PlayBottomMenu1);
		mPlayBottomMenu2 = (ImageButton)view.findViewById(R.id.PlayBottomMenu2);
		mPlayBottomMenu3 = (ImageButton)view.findViewById(R.id.PlayBottomMenu3);
		
		mBabycalPlayFormSubmit = (Button)view.findViewById(R.id.babycalPalyFormSubmit);
		
		mBabycalPlayTimeInput.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		    	// Seeds the picker with the time currently shown, parsed by getDatetime.
		    	String timeString = mBabycalPlayTimeInput.getText().toString();
		    	Calendar calendar = getDatetime(timeString);
		    	showDateTimePicker(calendar);
			}
		});
		
		// 이벤트 발생 위치 에디트텍스의 특성을 변경한다
		mBabycalPlayAddressInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (mBabycalPlayAddressInput.hasFocus()) {
					mBabycalPlayAddressInput.setGravity(Gravity.LEFT);
				}
			}
		});
		
		// 위치정보를 검색하여 지도에 지정된 위치를 보여준다
		mBabycalPlayAddressSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A blank address only warns. Otherwise the first geocoder match centers the map,
				// and a miss makes setupWebView(Address) show a warning and leaves the map and
				// isGps unchanged.
				String locationName = mBabycalPlayAddressInput.getText().toString();
				if (locationName.trim().length() == 0) {
					showWarning(R.string.babycal_play_alertNoAddress);
				} else {
					Address addr = getAddressFromLocationName(locationName);
					setupWebView(addr);
					if (addr != null) {
						mBabycalPlayMapShow.setVisibility(View.VISIBLE);
						isGps = true;
					}
				}
			}
		});
		
		// 설명입력 에디트 텍스트의 특성을 변경한다
		mBabycalPlayMemoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						
						public void onFocusChange(View v, boolean hasFocus) {
							if (mBabycalPlayMemoInput.hasFocus()) {
								mBabycalPlayMemoInput.setGravity(Gravity.LEFT);
							}
						}
					});
		
		mBabycalPlayPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPhotosDialogPicker();
			}
		});
		
		mBabycalPlayFormSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				saveOutDoor();
			}
		});
		
		view.findViewById(R.id.babycalBabyPlay).setOnTouchListener(
				new View.OnTouchListener() {
					// Hides the soft keyboard on any touch of the root view; returning false lets
					// the touch still reach the views underneath.
					public boolean onTouch(View v, MotionEvent event) {
						if (UIUtils.class.equals(null)) {
							return false;
						}
						UIUtils.hideSoftKeyboard(getActivity());
						return false;
					}
				}
		);
		
	}
	
	/**
	 * Prefers the GPS-side fix over the network fix, and does nothing when neither exists.
	 */
	private void setupWebView() {
		if (mostRecentLocation != null) {
			setupWebView(mostRecentLocation.getLatitude(), 
					mostRecentLocation.getLongitude());
		} else if (locationFromNetwork != null) {
			setupWebView(locationFromNetwork.getLatitude(), 
					locationFromNetwork.getLongitude());
		}
	}
	
	private void setupWebView(Address addr) {
		if (addr == null) {
			showWarning(R.string.babycal_focus_alertResult);
		} else {
			setupWebView(addr.getLatitude(), addr.getLongitude());
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(final double latitude, final double longitude) {
        mBabycalPlayMapShow.getSettings().setJavaScriptEnabled(true);
        mBabycalPlayMapShow.setHorizontalScrollBarEnabled(true);
        mBabycalPlayMapShow.setVerticalScrollBarEnabled(false);

        // Center the map on the given position once the page has loaded
        mBabycalPlayMapShow.setWebViewClient(new WebViewClient() {
        	public void onPageFinished(WebView view, String url) {
				String centerURL = "javascript:centerAt("+ formatDouble(latitude) +"," + formatDouble(longitude) + ")";
				if (mOutDoorLocation == null) {
					mOutDoorLocation = new OutDoorLocation();
				}
				mOutDoorLocation.setLatitude(formatDouble(latitude));
				mOutDoorLocation.setLongitude(formatDouble(longitude));
				mBabycalPlayMapShow.loadUrl(centerURL);
			}
        });
        final String MAP_URL = "file:///android_asset/www/simple-android-map.html";
		mBabycalPlayMapShow.loadUrl(MAP_URL);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebViewForUpdate() {
		mBabycalPlayMapShow.invalidate();
		mBabycalPlayMapShow.getSettings().setJavaScriptEnabled(true);
		mBabycalPlayMapShow.setHorizontalScrollBarEnabled(true);
		mBabycalPlayMapShow.setVerticalScrollBarEnabled(false);
		mBabycalPlayMapShow.setWebViewClient(new WebViewClient() {
        	public void onPageFinished(WebView view, String url) {
				String centerURL = null;
				if(mOutDoorLocation != null) {
					centerURL = "javascript:centerAt(" + mOutDoorLocation.getLatitude()
										+","+mOutDoorLocation.getLongitude() + ")";	
				}
				mBabycalPlayMapShow.loadUrl(centerURL);
				mBabycalPlayMapShow.invalidate();
			}
        });
        final String MAP_URL = "file:///android_asset/www/simple-android-map.html";
		mBabycalPlayMapShow.loadUrl(MAP_URL);
	}
	
	private void showDateTimePicker(Calendar date) {
		DateTimeDialogFragment dtdf = 
				DateTimeDialogFragment.newInstance(date, null);
		dtdf.setDateTimeDialogFragmentListener(new DateTimeDialogFragment.DateTimeDialogFragmentListener() {
			public void dateDialogFragmentDateSet(Calendar date) {
		    	// Uses the same "yyyy-MM-dd HH:mm" pattern as resetForm, because entries and
		    	// locations are paired by exact equality of this string.
		    	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		    	mBabycalPlayTimeInput.setText(df.format(date.getTime()));
			}
		});
		dtdf.show(getFragmentManager(), "DateTimePickerDialogFragment");
	}

	/**
	 * 把数值转换成字符串 (six fraction digits)
	 * @param num
	 * @return 转换后的字符串
	 **/
	private static String formatDouble(double num) {
		String result = "0.0";
		try {
			DecimalFormat df = new DecimalFormat();
			df.applyPattern("0");
			df.setMaximumFractionDigits(6);
			df.setMinimumFractionDigits(6);
			Double objnum = new Double(num);
			result = df.format(objnum);
		} catch (Exception ex) {
		}
		return result;
	}
	
	/**
	 * Opens the photo dialog; its callback snapshots the form before the photo flow, and tells the
	 * application whether to create a new image name or to reuse the current entry's image name.
	 */
	private void showPhotosDialogPicker() {
		BabycalBabyPhotosDialogFragment bbpdf = 
				BabycalBabyPhotosDialogFragment.newInstance(
						BabycalBabyPhotosDialogFragment.ActionMode.BABYCAL_PHOTO_MODE);
		bbpdf.setBabycalBabyPhotosDialogFragmentListener(new BabycalBabyPhotosDialogFragment.BabycalBabyPhotosDialogFragmentListener() {
			@Override
			public void babycalBabyPhotosDialogFragmentSet() {
				mIsTakingPhoto = true;
				mOutDoorForPhotoTake = new OutDoor();
				mOutDoorForPhotoTake.setRegisteDateTime(mBabycalPlayTimeInput.getText().toString().trim());
				mOutDoorForPhotoTake.setMemo(mBabycalPlayMemoInput.getText().toString().trim());
				mOutDoorForPhotoTake.setPlaceName(mBabycalPlayAddressInput.getText().toString().trim());
				mOutDoorForPhotoTake.setMind(mMind);
				
				// A new entry, or an edited entry without an image, asks for a new name
				// (setGetName true); an entry that already has an image keeps its name through
				// setTmpImgName.
				if(isNewOutDoor()) {
					((BabyCalApplication) getActivity().getApplication()).setGetName(true);
				} else {//修改
					if(!"".equalsIgnoreCase(mOutDoor.getImageName()) && mOutDoor.getImageName() != null) {//原来带有照片
						((BabyCalApplication) getActivity().getApplication()).
						setGetName(false);
						((BabyCalApplication) getActivity().getApplication()).
						setTmpImgName(mOutDoor.getImageName());
					} else {//原来无照片
						((BabyCalApplication) getActivity().getApplication()).
						setGetName(true);
					}
				}
			}
		});
		bbpdf.show(getFragmentManager(), "BabycalPlayPhotosDialogFragment");
	}
	
	/**
	 * Top menus get images with text beside them and bottom menus get images with text below;
	 * every one of them shares playMenuClicked.
	 */
	private void setupMenus(View view) {
		setupMenuItem(view, R.id.PlayMenu1, 
						R.drawable.cbtn_play_f, R.string.babycal_play);
		setupMenuItem(view, R.id.PlayMenu4,
						R.drawable.gps_f, R.string.babycal_play_gps);
		setdownMenuItem(view, R.id.PlayBottomMenu1, 
				R.drawable.cbtn_focus1_f, R.string.babycal_focus_button1_text);
		setdownMenuItem(view, R.id.PlayBottomMenu2, 
				R.drawable.cbtn_focus2_f, R.string.babycal_focus_button2_text);
		setdownMenuItem(view, R.id.PlayBottomMenu3, 
				R.drawable.cbtn_focus3_f, R.string.babycal_focus_button3_text);
	}

	private void setupMenuItem(View container, int itemId, int drawableId, int stringId) {
		ImageButton item = (ImageButton)container.findViewById(itemId);
		BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(), drawableId, getString(stringId));
		item.setImageDrawable(combinedBitmap);
		item.setOnClickListener(playMenuClicked);		
	}
	
	private void setdownMenuItem(View container,int itemId, int drawableId, int stringId) {
		ImageButton downItem = (ImageButton)container.findViewById(itemId);
		BitmapDrawable combinedBitmap = UIUtils.bitmapDownWithText(getActivity(), drawableId, getString(stringId));
		downItem.setImageDrawable(combinedBitmap);
		downItem.setOnClickListener(playMenuClicked);
		
	}

	/**
	 * Dispatches on view id. PlayMenu4 toggles GPS mode, and the three bottom menus select the
	 * choice; other ids do nothing.
	 */
	private View.OnClickListener playMenuClicked = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.PlayMenu4:
				// Turning GPS off hides the map and clears isGps. Turning it on needs the GPS
				// provider enabled and at least one fix before it selects the menu, shows the map
				// and centers it.
				if(mPlayMenu4.isSelected()) {
					mPlayMenu4.setSelected(false);
					isGps = false;
					mBabycalPlayMapShow.setVisibility(View.INVISIBLE);
				} else if(checkGps()) {
					// getLocation reloads the last known fixes synchronously, so the null check
					// right after it can pass without waiting for a listener callback.
					getLocation();
					if (mostRecentLocation == null && locationFromNetwork == null) {
						showWarning(R.string.babycal_play_gps_alertlocationnull);
					} else {
						mPlayMenu4.setSelected(true);
						isGps = true;
						mBabycalPlayMapShow.setVisibility(View.VISIBLE);
						setupWebView();
					}
					
				}
				break;
			case R.id.PlayBottomMenu1:
				mPlayBottomMenu1.setSelected(true);
				mPlayBottomMenu2.setSelected(false);
				mPlayBottomMenu3.setSelected(false);
				mMind = "0";
				break;
			case R.id.PlayBottomMenu2:
				mPlayBottomMenu1.setSelected(false);
				mPlayBottomMenu2.setSelected(true);
				mPlayBottomMenu3.setSelected(false);
				mMind = "1";
				break;
			case R.id.PlayBottomMenu3:
				mPlayBottomMenu1.setSelected(false);
				mPlayBottomMenu2.setSelected(false);
				mPlayBottomMenu3.setSelected(true);
				mMind = "2";
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		setupActionBar();
		// The form is filled from storage only on the first resume of each view, so unsaved
		// edits survive a later pause; a photo round trip restores its own copy.
		setupData();

		// Registers only when getLocation has chosen a provider, which also means
		// mLocationListener exists.
		if (!TextUtils.isEmpty(mProvider)) {
			mLocationManager.requestLocationUpdates(mProvider, 0, 0, mLocationListener, Looper.getMainLooper());
		}

		if (mLocationManagerNetwork != null && mLocationListenerNetwork != null) {
			// Register the 'listener' with the Location Manager to receive location updates
			mLocationManagerNetwork.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListenerNetwork, Looper.getMainLooper());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();

		// Unregister the listener
		if (mLocationManager != null && mLocationListener != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}

		// Unregister the listener
		if (mLocationManagerNetwork != null && mLocationListenerNetwork != null) {
			mLocationManagerNetwork.removeUpdates(mLocationListenerNetwork);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	
	/**
	 * Calendar mode gets a detail style with a back button. Otherwise a new entry shows a list
	 * button and an image button, and an edited entry shows a back button with the right button
	 * hidden.
	 */
	private void setupActionBar() {
		if(CALENDAR.equalsIgnoreCase(mActionMode)) {
			CalendarActionBar actionBar = (CalendarActionBar)getActionBarFragment();
			actionBar.setDetailChildStyle();
			setActionBarLeftAsButton(actionBar, 
					R.string.guidewit_actionbar_button_back);
			setActionBarRightHidden(actionBar);
		} else {
			BabyCalActionBar actionBar = (BabyCalActionBar)getActionBarFragment();
			actionBar.setDefaultStyle();
			if(isNewOutDoor()) {//新建
				setActionBarRightAsButton(actionBar,
						R.string.guidewit_actionbar_button_list,
						PlayListButtonClicked);
				setActionBarLeftAsImageButton(actionBar, R.drawable.tb_babycal_b);
			} else {//修改
				setActionBarLeftAsButton(actionBar, 
						R.string.guidewit_actionbar_button_back);
				setActionBarRightHidden(actionBar);
			}
		}
	}

	private View.OnClickListener PlayListButtonClicked = new View.OnClickListener() {
		public void onClick(View v) {
			// Passes the entry list loaded by the latest setupData to PlayList.
			pushFragment(R.id.babycal_content_fragment, PlayList.newInstance(mOutDoorEvent));
		}
	};
	
	
	private void setupData() {
		// Both lists are reloaded on every resume. Entries always come from the current child's
		// folder, while locations come from the calId folder in calendar mode.
		String path = getCurrentChildFolder();
		OutDoorDao outDoorDao = new OutDoorDao(getActivity(), path);		
		mOutDoorEvent = outDoorDao.getOutDoorEvent();
		if (mOutDoorEvent == null) {
			mOutDoorEvent = new OutDoorEvent();
		}
		
		if(CALENDAR.equalsIgnoreCase(mActionMode)) {
			String tempPath = BabyCalUtils.getBabyCalDataFolderOfChild(getActivity(), calId);
			OutDoorLocationDao outDoorLocationDao = new OutDoorLocationDao(getActivity(), tempPath);
			mOutDoorLocationEvent = outDoorLocationDao.getOutDoorLocationEvent();
			if (mOutDoorLocationEvent == null) {
				mOutDoorLocationEvent = new OutDoorLocationEvent();
			}
		} else {
			OutDoorLocationDao outDoorLocationDao = new OutDoorLocationDao(getActivity(), path);
			mOutDoorLocationEvent = outDoorLocationDao.getOutDoorLocationEvent();
			if (mOutDoorLocationEvent == null) {
				mOutDoorLocationEvent = new OutDoorLocationEvent();
			}
		}
		
		// The photo snapshot wins even when the form was already filled; stored data or blanks are
		// used only on the first fill of the view.
		if(mIsTakingPhoto) {
			setFormDataAfterTakePhoto();
		} else if(!mFormFilled && isNewOutDoor()) {
			resetForm();
		} else if(!mFormFilled) {
			setFormData();
		}
		mFormFilled = true;
	}
	
	/**
	 * New when the index is -1, there is no entry, or the entry has a null or empty baby name;
	 * saved entries carry a baby name set by saveOutDoor.
	 */
	private boolean isNewOutDoor() {
		return (mOutDoorIndex == -1 || mOutDoor == null || mOutDoor.getBabyName() == null || 
				"".equals(mOutDoor.getBabyName()));
	}
	
	/**
	 * Blank form: current time, empty place and memo with hints, no photo, no GPS, first choice
	 * selected, and the save label on the submit button.
	 */
	private void resetForm() {
		mPlayMenu1.setSelected(true);
		mPlayMenu2.setSelected(false);
		mPlayMenu3.setSelected(false);
		mPlayMenu4.setSelected(false);
		Date nowTime = new Date();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
    	String nowTimeStr = sdf.format(nowTime);
    	mBabycalPlayTimeInput.setText(nowTimeStr);
		mBabycalPlayAddressInput.setText("");
		mBabycalPlayAddressInput.setHint(R.string.babycal_play_place);
		isGps = false;
		mBabycalPlayMemoInput.setText("");
		mBabycalPlayMemoInput.setHint(R.string.babycal_memo);
		mBabycalPlayPhoto.setImageBitmap(null);
		imgOutDoorName = "";
		mMind = "0";
		mPlayBottomMenu1.setSelected(true);
		mPlayBottomMenu2.setSelected(false);
		mPlayBottomMenu3.setSelected(false);
		mBabycalPlayFormSubmit.setText(R.string.save);
	}

	/**
	 * Copies the stored entry into the form; it is reached only for an existing entry, so mOutDoor
	 * is non-null here.
	 */
	private void setFormData() {
		mPlayMenu1.setSelected(true);
		mPlayMenu2.setSelected(false);
		mPlayMenu3.setSelected(false);
		mPlayMenu4.setSelected(false);

		mBabycalPlayTimeInput.setText(mOutDoor.getRegisteDateTime());
		if("".equals(mOutDoor.getPlaceName())){
			mBabycalPlayAddressInput.setText("");
			mBabycalPlayAddressInput.setHint(R.string.babycal_play_place);
		}else{
			mBabycalPlayAddressInput.setText(mOutDoor.getPlaceName());
		}
		if("".equals(mOutDoor.getMemo())){
			mBabycalPlayMemoInput.setText("");
			mBabycalPlayMemoInput.setHint(R.string.babycal_memo);
		}
		else{
			mBabycalPlayMemoInput.setText(mOutDoor.getMemo());
			mBabycalPlayMemoInput.setGravity(Gravity.LEFT);
		}

		if("".equalsIgnoreCase(mOutDoor.getImageName())) {
			mBabycalPlayPhoto.setImageBitmap(null);
		} else {
			// The image name is kept even when decoding the small picture fails, so a later save
			// still stores the name.
			imgOutDoorName = mOutDoor.getImageName();
			String path = BabyCalUtils.getPicturesSmallFolder() + mOutDoor.getImageName();			
			Bitmap bitmap = BitmapFactory.decodeFile(path, null);
			if (bitmap != null) {
				mBabycalPlayPhoto.setImageBitmap(bitmap);
			} else {
				mBabycalPlayPhoto.setImageBitmap(null);
			}
		}

		// mMind takes the stored value even when it is not "0" to "2"; in that case the bottom
		// selection stays as it was.
		mMind = mOutDoor.getMind();
		if ("0".equals(mOutDoor.getMind())) {
			mPlayBottomMenu1.setSelected(true);
			mPlayBottomMenu2.setSelected(false);
			mPlayBottomMenu3.setSelected(false);
		} else if ("1".equals(mOutDoor.getMind())) {
			mPlayBottomMenu1.setSelected(false);
			mPlayBottomMenu2.setSelected(true);
			mPlayBottomMenu3.setSelected(false);
		} else if ("2".equals(mOutDoor.getMind())) {
			mPlayBottomMenu1.setSelected(false);
			mPlayBottomMenu2.setSelected(false);
			mPlayBottomMenu3.setSelected(true);
		}
		
		// Find the stored location matching this entry's time
		for (int i = 0; i < mOutDoorLocationEvent.getOutDoorLocationList().size(); i++) {
			OutDoorLocation tempLoc = mOutDoorLocationEvent.getOutDoorLocationList().get(i);
			if (mOutDoor.getRegisteDateTime().equals(tempLoc.getRegisteDateTime())) {
				mOutDoorLocation = tempLoc;
				mOutDoorLocationIndex = i;
				break;
			}
		}
		
		if (mOutDoorLocation != null && "1".equals(mOutDoorLocation.getGpsFlag())) {
			mPlayMenu4.setSelected(true);
			mBabycalPlayMapShow.setVisibility(View.VISIBLE);
			// 新启线程,每次都重新生成一次
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			// Runs every 500 ms starting now; with mTaskFlag at 1, only the first run posts a
			// centering message.
			mTimer.schedule(new centerMarker(), 0, 500);
			// Arms centerMarker: its first run sends a message and sets the flag to 2, so later
			// ticks do nothing until the flag is set to 1 again.
			mTaskFlag = 1;
		} else {
			mPlayMenu4.setSelected(false);
			mBabycalPlayMapShow.setVisibility(View.INVISIBLE);
		}
			
		mBabycalPlayFormSubmit.setText(R.string.modify);
	}

	/**
	 * Restores the snapshot taken before the photo; the GPS menu follows isGps, which keeps its
	 * value across the photo round trip.
	 */
	private void setFormDataAfterTakePhoto() {
		mPlayMenu1.setSelected(true);
		mPlayMenu2.setSelected(false);
		mPlayMenu3.setSelected(false);
		mPlayMenu4.setSelected(isGps);

		mBabycalPlayTimeInput.setText(mOutDoorForPhotoTake.getRegisteDateTime());
		if("".equals(mOutDoorForPhotoTake.getPlaceName())){
			mBabycalPlayAddressInput.setText("");
			mBabycalPlayAddressInput.setHint(R.string.babycal_play_place);
		}else{
			mBabycalPlayAddressInput.setText(mOutDoorForPhotoTake.getPlaceName());
		}
		if("".equals(mOutDoorForPhotoTake.getMemo())){
			mBabycalPlayMemoInput.setText("");
			mBabycalPlayMemoInput.setHint(R.string.babycal_memo);
		}
		else{
			mBabycalPlayMemoInput.setText(mOutDoorForPhotoTake.getMemo());
			mBabycalPlayMemoInput.setGravity(Gravity.LEFT);
		}

		if("".equalsIgnoreCase(mOutDoorForPhotoTake.getImageName())) {
			mBabycalPlayPhoto.setImageBitmap(null);
		} else {
			// The application's temp name is read once and then cleared, so a later restore cannot
			// reuse it.
			imgOutDoorName = ((BabyCalApplication) 
					getActivity().getApplication()).getTmpImgName();
			((BabyCalApplication) getActivity().getApplication()).
					setTmpImgName("");
			String path = BabyCalUtils.getPicturesSmallFolder() + imgOutDoorName;			
			Bitmap bitmap = BitmapFactory.decodeFile(path, null);
			if (bitmap != null) {
				mBabycalPlayPhoto.setImageBitmap(bitmap);
			} else {
				mBabycalPlayPhoto.setImageBitmap(null);
			}
		}

		mMind = mOutDoorForPhotoTake.getMind();
		if ("0".equals(mMind)) {
			mPlayBottomMenu1.setSelected(true);
			mPlayBottomMenu2.setSelected(false);
			mPlayBottomMenu3.setSelected(false);
		} else if ("1".equals(mMind)) {
			mPlayBottomMenu1.setSelected(false);
			mPlayBottomMenu2.setSelected(true);
			mPlayBottomMenu3.setSelected(false);
		} else if ("2".equals(mMind)) {
			mPlayBottomMenu1.setSelected(false);
			mPlayBottomMenu2.setSelected(false);
			mPlayBottomMenu3.setSelected(true);
		}
			
		mBabycalPlayFormSubmit.setText(R.string.modify);
	}

	/**
	 * Save or update the OutDoor Event to the data storage.
	 * It is called when the user click the Save/Update button.
	 */
	private void saveOutDoor() {
		if(CALENDAR.equalsIgnoreCase(mActionMode)) {
			String path = BabyCalUtils.getBabyCalDataFolderOfChild(getActivity(), calId);

			OutDoorDao calDao = new OutDoorDao(getActivity(), path);
			OutDoorEvent calEvent = calDao.getOutDoorEvent();
			if (calEvent == null) {
				calEvent = new OutDoorEvent();
			} 

			// Always retrieve existing outdoor at beginning
			OutDoorLocationDao calLocationDao = new OutDoorLocationDao(getActivity(), path);
			OutDoorLocationEvent calLocationEvent = calLocationDao.getOutDoorLocationEvent();
			
			if (mOutDoor == null) {
				mOutDoor = new OutDoor();
			} 

			mOutDoor.setRegisteDateTime(mBabycalPlayTimeInput.getText().toString().trim());
			mOutDoor.setPlaceName(mBabycalPlayAddressInput.getText().toString().trim());
			mOutDoor.setMemo(mBabycalPlayMemoInput.getText().toString().trim());
			mOutDoor.setImageName(imgOutDoorName);
			mOutDoor.setMind(mMind);

			//initialize the location info
			if (mOutDoorLocation == null) {
				mOutDoorLocation = new OutDoorLocation();
			}
			// With GPS on, the recorded coordinates are kept and flagged "1"; otherwise the
			// location is reset and still gets the entry's time, so the two lists stay paired by
			// time.
			if(isGps) {
				mOutDoorLocation.setRegisteDateTime(mOutDoor.getRegisteDateTime());
				mOutDoorLocation.setGpsFlag("1");
			} else{
				mOutDoorLocation.initOutDoorLocation();
				mOutDoorLocation.setRegisteDateTime(mOutDoor.getRegisteDateTime());
			}
			
			mOutDoor.setBabyName(calId);
			calEvent.updateOutDoor(mOutDoor, mOutDoorIndex);
			
			// When no location file exists yet, a new list holding just this location is created
			// instead of updating at an index.
			if (calLocationEvent == null) {
				calLocationEvent = new OutDoorLocationEvent();
				calLocationEvent.addOutDoorLocation(mOutDoorLocation);
			} else {
				calLocationEvent.updateOutDoorLocation(mOutDoorLocation, mOutDoorLocationIndex);
			}

			//保存数据
			OutDoorDao dao = new OutDoorDao(getActivity(), path);
			OutDoorLocationDao locationDao = new OutDoorLocationDao(getActivity(), path);
			// Because of &&, the location list is written only after the entry list has saved.
			if (dao.saveOutDoorEvent(calEvent) && 
					locationDao.saveOutDoorLocationEvent(calLocationEvent)) {
				CalendarDataManager manager = 
						((BabyCalApplication) getActivity().getApplication()).getCalendarDataManager();
				List<CalendarEvent> listTemp = manager.getmEventsList();
				int curCalPosition = 
						((BabyCalApplication) getActivity().getApplication()).getCalPosition();
				// Patches the event at the calendar position held by the application, so that
				// position must index this entry in the manager's list.
				CalendarEvent event = listTemp.get(curCalPosition);
				String oldTime = event.getRegisteDateTime();
				
				event.setEventType("EVENT_TYPE_OUTDOOR");
				event.setRegisteDateTime(mOutDoor.getRegisteDateTime());
				event.setMemo(mOutDoor.getMemo());
				event.setImgName(mOutDoor.getImageName());
				String content = "";
				if (mOutDoor.getPlaceName() != null && 
						mOutDoor.getPlaceName().length() > 0) {
					content = mOutDoor.getPlaceName() + " ";
				}
				// Content is the place and a space, when a place exists, followed by the choice's
				// text; e.g. place "Park" and mind "1" give "Park " plus getEventFocusString("1").
				event.setContent(content + manager.getEventFocusString(mOutDoor.getMind()));
				event.setPosition(mOutDoorIndex);
				event.setObject(mOutDoor);
				listTemp.set(curCalPosition, event);
				
				// A full refresh runs only when the registration time changed; otherwise the
				// in-place patch of the event is enough.
				if(!oldTime.equalsIgnoreCase(mOutDoor.getRegisteDateTime())) {
					manager.refreshAllData();
				}
				
				showToast(getString(R.string.modify_ok));
			}
		} else {
			if (mOutDoor == null) {
				mOutDoor = new OutDoor();
			} 

			mOutDoor.setRegisteDateTime(mBabycalPlayTimeInput.getText().toString().trim());
			mOutDoor.setPlaceName(mBabycalPlayAddressInput.getText().toString().trim());
			mOutDoor.setMemo(mBabycalPlayMemoInput.getText().toString().trim());
			mOutDoor.setImageName(imgOutDoorName);
			mOutDoor.setMind(mMind);

			//initialize the location info
			if (mOutDoorLocation == null) {
				mOutDoorLocation = new OutDoorLocation();
			}
			if(isGps) {
				mOutDoorLocation.setRegisteDateTime(mOutDoor.getRegisteDateTime());
				mOutDoorLocation.setGpsFlag("1");
			} else{
				mOutDoorLocation.initOutDoorLocation();
				mOutDoorLocation.setRegisteDateTime(mOutDoor.getRegisteDateTime());
			}
			
			// judge if it is new outdoor
			boolean isNew = isNewOutDoor();	
			if (isNew) {
				// A new entry is tagged with the current child's id and appended to both lists; an
				// edit replaces the items at the stored indices.
				mOutDoor.setBabyName(getCurrentChild().getBabyId());
				mOutDoorEvent.addOutDoor(mOutDoor);
				mOutDoorLocationEvent.addOutDoorLocation(mOutDoorLocation);
			} else {
				mOutDoorEvent.updateOutDoor(mOutDoor, mOutDoorIndex);
				mOutDoorLocationEvent.updateOutDoorLocation(mOutDoorLocation, mOutDoorLocationIndex);
			}
			
			//保存数据
			String path = getCurrentChildFolder();
			OutDoorDao dao = new OutDoorDao(getActivity(), path);
			OutDoorLocationDao locationDao = new OutDoorLocationDao(getActivity(), path);
			// The location list is written only if the entry list saved, and a toast shows only
			// when both succeed.
			if (dao.saveOutDoorEvent(mOutDoorEvent)) {
				if (locationDao.saveOutDoorLocationEvent(mOutDoorLocationEvent)) {
					if (isNew) {
						showToast(getString(R.string.save_ok));
						// Fresh objects after a new save keep later edits from changing the
						// objects just added to the lists.
						resetForm();// new
						mOutDoor = new OutDoor();
						mOutDoorLocation = new OutDoorLocation();
						mBabycalPlayMapShow.setVisibility(View.INVISIBLE);
					} else {
						showToast(getString(R.string.modify_ok));
					}
				} 
			} 
		}
		// Cleared so a later resume does not restore the photo snapshot over the saved data.
		mIsTakingPhoto = false;
		Log.v(TAG, "OutDoor=" + mOutDoor);
	}
	
	/**
	 * Check if the user has turned on its GPS function
	 * @return
	 */
	private boolean checkGps() {
		boolean ret = true;
		if (mLocationManager == null) {
		   	mLocationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		}

		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showWarning(R.string.babycal_play_gps_alertgpsoff);
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Works only while the GPS provider is enabled; otherwise it returns false without starting
	 * the network listener. It picks the best enabled fine-accuracy provider, replaces any earlier
	 * listener, registers the new one, seeds the fix from the last known location, and then starts
	 * the network side.
	 */
	private boolean getLocation() {
		boolean isSuccess = false;
		if (mLocationManager == null) {
		   	mLocationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		}

		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			isSuccess = false;
		} else {
		  	Criteria criteria = new Criteria();
		   	criteria.setAccuracy(Criteria.ACCURACY_FINE);
		   	mProvider = mLocationManager.getBestProvider(criteria, true);
		   	
		   	// Define a listener that responds to location updates
	   	    	if (mLocationListener != null) {
	   	    		mLocationManager.removeUpdates(mLocationListener);
	   	    	}
	   	    	mLocationListener = new LocationListener() {
	   	        public void onLocationChanged(Location location) {
	   	        	// Called when a new location is found by the location provider.
	   	        	if (location != null) {
	   		   	     Log.d("Latitude", new StringBuilder().append(location.getLatitude()).toString());
	   	    		 Log.d("Longitude", new StringBuilder().append(location.getLongitude()).toString());
	   	         	mostRecentLocation = location;
	   	        	}
	   	        }

	   	        public void onStatusChanged(String provider, int status, Bundle extras) {}

	   	        public void onProviderEnabled(String provider) {}

	   	        public void onProviderDisabled(String provider) {}
	   	    };
	   	    
	        mLocationManager.requestLocationUpdates(mProvider, 0, 0, mLocationListener, Looper.getMainLooper());
	        // The last known fix can be null, which replaces any earlier fix held in
	        // mostRecentLocation.
	        mostRecentLocation = mLocationManager.getLastKnownLocation(mProvider);
	        
	        getLocationByNetwork();	        
	        isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Same pattern for the network provider: replace any earlier listener, register the new one,
	 * and seed locationFromNetwork from the last known network location; returns false when that
	 * provider is disabled.
	 */
	private boolean getLocationByNetwork() {
		boolean isSuccess = false;
		if (mLocationManagerNetwork == null) {
		   	mLocationManagerNetwork = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		}

		if (!mLocationManagerNetwork.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			isSuccess = false;
        } else {
		   	// Define a listener that responds to location updates
		   	if (mLocationListenerNetwork != null) {
		   		mLocationManagerNetwork.removeUpdates(mLocationListenerNetwork);
		   	}
		   	mLocationListenerNetwork = new LocationListener() {
		        public void onLocationChanged(Location location) {
		        	// Called when a new location is found by the network location provider.
		        	if (location != null) {
		         	locationFromNetwork = location;
		        	}
		        }

		        public void onStatusChanged(String provider, int status, Bundle extras) {}

		        public void onProviderEnabled(String provider) {}

		        public void onProviderDisabled(String provider) {}
		    };
	        
	    	// Register the 'listener' with the Location Manager to receive location updates
	    	mLocationManagerNetwork.requestLocationUpdates(
	    			LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListenerNetwork, Looper.getMainLooper());
	    	locationFromNetwork = mLocationManagerNetwork.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    	isSuccess = true;
        }
        
		return isSuccess;
	}
	
	/**
	 * Get the approximate location for the given location name   获取相应的的地址信息
	 * @param locationName
	 * @return
	 */
	private Address getAddressFromLocationName(String locationName) {
		Address result = null;
		if (locationName != null && !locationName.equals("")) { 
        	try {
        		Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        		List<Address> listAddress = geocoder.getFromLocationName(locationName, 1);
                if (listAddress != null && listAddress.size() > 0) {
                    Address address = listAddress.get(0);
	                Log.d("Geocoder Latitude", new StringBuilder().append(address.getLatitude()).toString());
	                Log.d("Geocoder Longitude", new StringBuilder().append(address.getLongitude()).toString());

                    result = address;
                }
            } catch (IOException e) {
            	Log.w(TAG, e);
            	result = null;
            }
		}
		return result;
	}

	/**
	 * Centering state shared by the timer thread and the main thread: 0 idle, 1 armed, 2 message
	 * sent.
	 */
	private int mTaskFlag = 0;

	private Timer mTimer;

	/**
	 * Runs on the Timer's background thread, which cannot touch the WebView, so it only posts a
	 * message to mHandler.
	 */
	private class centerMarker extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			switch (mTaskFlag) {
			case 1:
				message.what = 1;
				mHandler.sendMessage(message);
				mTaskFlag = 2;
				break;

			default:
				break;
			}

		}
	}

	// 控制UI界面线程
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Resets the flag to idle before re-centering the map on the stored coordinates.
				mTaskFlag = 0;
				setupWebViewForUpdate();
				break;
			default:
				break;
			}
		}
	};
}
