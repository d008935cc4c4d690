/*
 * Shows the home grid of image buttons, each opening an editor or menu fragment in the
 * babycal_content_fragment container, along with badge counts and an ad banner. onCreateView
 * inflates the layout, decorates every button and wires it to one shared click listener, caches
 * the badge and ad views, and starts the ad SDK, whose callback shows or hides the banner by
 * country. Each onResume then rebuilds the action bar, refreshes the badges from the activity's
 * alert list and reschedules a daily alarm. The views cached in onCreateView are shared state that
 * the SDK callback and onResume rely on.
 */
package com.daldavia.apps.babycal.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.backup.BackupEdit;
import com.daldavia.apps.babycal.bath.BathEdit;
import com.daldavia.apps.babycal.cake.CakeEdit;
import com.daldavia.apps.babycal.camera.CameraPhotosList;
import com.daldavia.apps.babycal.diary.DiaryEdit;
import com.daldavia.apps.babycal.diner.DinerEdit;
import com.daldavia.apps.babycal.doctor.DoctorEdit;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.fetus.FetusProfile;
import com.daldavia.apps.babycal.focus.FocusEdit;
import com.daldavia.apps.babycal.heightWeight.HeightWeightEdit;
import com.daldavia.apps.babycal.lesson.LessonEdit;
import com.daldavia.apps.babycal.mama.MamaMenu;
import com.daldavia.apps.babycal.play.PlayEdit;
import com.daldavia.apps.babycal.service.AlarmReceiver;
import com.daldavia.apps.babycal.sleep.SleepEdit;
import com.daldavia.apps.babycal.temperature.TemperatureEdit;
import com.daldavia.apps.babycal.toilet.ToiletEdit;
import com.daldavia.apps.babycal.vaccinate.VaccinateEdit;
import com.daldavia.base.util.UIUtils;

import java.util.Calendar;
import java.util.List;

import jp.co.daldavia.fw.R;
import jp.ne.telrabex.atadkit.InitSdkCallback;
import jp.ne.telrabex.atadkit.SdkController;
import jp.ne.telrabex.atadkit.view.InlineView;

/**
 * Requires a MainActivity host whose application is a BabyCalApplication, since the click handler
 * and setupDate cast getActivity() and getApplication() to those types.
 */
public class MainMenu extends BabyCalBaseFragment {

	private static final String TAG = "MainMenu";
	private static final String BABYCAL_MAMAMENU_TAG = "BABYCAL_MAMAMENU_FRAGMENT";
	
	/**
	 * Badge labels, assigned in setupViews and filled by setupDate from alert list entries 0 to 4,
	 * in field order.
	 */
	private TextView hospitalAlert, vaccinateAlert, schoolAlert, cakeAlert,
	momAlert;
	/**
	 * Its visibility is set only from the SDK init callback, according to the current country
	 * index.
	 */
	private InlineView menuAtad;
	public MainMenu() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		View view = inflater.inflate(R.layout.babycal_mainmenu, container,
				false);

		// Both helpers search the freshly inflated view, because getView() still returns null
		// until onCreateView returns.
		setupMenus(view);
		setupViews(view);

		// Runs on every view creation and uses the application context, which outlives this
		// activity; only INIT_OK changes the banner, and the error codes are only logged.
		SdkController.init(getActivity().getApplicationContext(),
				new InitSdkCallback() {
					@Override
					public void onSdkInitialized(int statusIf, int statusMf) {
						switch (statusIf) {
						case SdkController.INIT_OK:
							// initialization succeeded
							Log.d("ATADSDK", "OK");
							
							// Posting to the main looper keeps the view updates on the UI thread,
							// whatever thread delivers the callback; by the time the runnable runs
							// the fragment may be detached, hence the null check.
							new Handler(Looper.getMainLooper())
							.post(new Runnable() {
								@Override
								public void run() {
									if (getActivity() == null) {
										return;
									}
									// the ad is shown only for the first country
									if (((BabyCalApplication)getActivity().getApplication()).getCurrentCountryIndex()==0) {
										menuAtad.refreshAd();
										menuAtad
										.setVisibility(View.VISIBLE);
									}else {
										menuAtad.stopAd();
										menuAtad
										.setVisibility(View.INVISIBLE);
									}
								}
							});
							
							break;
						case SdkController.INIT_MANIFEST_ERROR:
							Log.d("ATADSDK", "Manifest error");
							break;
						case SdkController.INIT_SERVER_ERROR:
							Log.d("ATADSDK", "Server error");
							break;
						default:
							break;
						}

					}
				});

		return view;
	}

	/*
	 * Menu Mehod
	 */

	private void setupMenus(View view) {
		// Each call is independent, so their order does not matter; all of them share menuClicked,
		// which dispatches by view id.
		setupMenuItem(view, R.id.MainMenu1, R.drawable.cbtn_diner_f,
				R.string.babycal_diner);
		setupMenuItem(view, R.id.MainMenu2, R.drawable.cbtn_toilet_f,
				R.string.babycal_toilet);
		setupMenuItem(view, R.id.MainMenu3, R.drawable.cbtn_bath_f,
				R.string.babycal_bath);
		setupMenuItem(view, R.id.MainMenu4, R.drawable.cbtn_diary_f,
				R.string.babycal_diary);
		setupMenuItem(view, R.id.MainMenu5, R.drawable.cbtn_sleep_f,
				R.string.babycal_sleep);
		setupMenuItem(view, R.id.MainMenu6, R.drawable.cbtn_temperature_f,
				R.string.babycal_temperature);
		setupMenuItem(view, R.id.MainMenu7, R.drawable.cbtn_doctor_f,
				R.string.babycal_doctor);
		setupMenuItem(view, R.id.MainMenu8, R.drawable.cbtn_body_f,
				R.string.babycal_heightWeight);
		setupMenuItem(view, R.id.MainMenu9, R.drawable.cbtn_play_f,
				R.string.babycal_play);
		setupMenuItem(view, R.id.MainMenu10, R.drawable.cbtn_inject_f,
				R.string.babycal_vaccinate);
		setupMenuItem(view, R.id.MainMenu11, R.drawable.cbtn_lesson_f,
				R.string.babycal_lesson);
		setupMenuItem(view, R.id.MainMenu12, R.drawable.cbtn_focus3_f,
				R.string.babycal_focus);
		setupMenuItem(view, R.id.MainMenu13, R.drawable.cbtn_cake_f,
				R.string.babycal_cake);
		setupMenuItem(view, R.id.MainMenu15, R.drawable.cbtn_backup_f,
				R.string.babycal_backup);
		setupMenuItem(view, R.id.MainMenu16, R.drawable.cbtn_mama_f,
				R.string.babycal_mama_menu);

	}

	private void setupViews(View v) {
		hospitalAlert = (TextView) v
				.findViewById(R.id.Main_menu_message_count7);
		vaccinateAlert = (TextView) v
				.findViewById(R.id.Main_menu_message_count10);
		schoolAlert = (TextView) v.findViewById(R.id.Main_menu_message_count11);
		cakeAlert = (TextView) v.findViewById(R.id.Main_menu_message_count13);
		momAlert = (TextView) v.findViewById(R.id.Main_menu_message_count16);
		menuAtad = (InlineView ) v.findViewById(R.id.MainMenuAtadkit);
	}

	/**
	 * Looks the button up inside container, replaces its image with the drawable combined with its
	 * label by UIUtils.bitmapWithText, and attaches the shared listener; an id missing from the
	 * layout makes setImageDrawable throw a NullPointerException.
	 */
	private void setupMenuItem(View container, int itemId, int drawableId,
			int stringId) {
		ImageButton item = (ImageButton) container.findViewById(itemId);
		BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(),
				drawableId, getString(stringId));
		item.setImageDrawable(combinedBitmap);
		item.setOnClickListener(menuClicked);
	}

	/**
	 * Dispatches on the clicked view's id, and each case pushes a new fragment into
	 * babycal_content_fragment; most are built by newInstance with null, -1 and "mainmenu" (diner
	 * adds a leading 1), while focus and backup are constructed directly.
	 */
	private View.OnClickListener menuClicked = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.MainMenu1:
				pushFragment(R.id.babycal_content_fragment,
						DinerEdit.newInstance(1 ,  null , -1 , "mainmenu"));
				break;
			case R.id.MainMenu2:
				pushFragment(R.id.babycal_content_fragment,
						ToiletEdit.newInstance( null, -1 , "mainmenu"));
				break;
			case R.id.MainMenu3:
				pushFragment(R.id.babycal_content_fragment,
						BathEdit.newInstance( null , -1 , "mainmenu"));
				break;
			case R.id.MainMenu4:
				pushFragment(R.id.babycal_content_fragment,
						DiaryEdit.newInstance( null , -1 , "mainmenu"));
				break;
			case R.id.MainMenu5:
				pushFragment(R.id.babycal_content_fragment,
						SleepEdit.newInstance( null,-1 ,"mainmenu"));
				break;
			case R.id.MainMenu6:
				pushFragment(R.id.babycal_content_fragment,
						TemperatureEdit.newInstance( null ,-1 , "mainmenu"));
				break;
			case R.id.MainMenu7:
				pushFragment(R.id.babycal_content_fragment,
						DoctorEdit.newInstance( null,-1 ,"mainmenu"));
				break;
			case R.id.MainMenu8:
				pushFragment(R.id.babycal_content_fragment,
						HeightWeightEdit.newInstance( null ,-1 , "mainmenu"));
				break;
			case R.id.MainMenu9:
				pushFragment(R.id.babycal_content_fragment,
						PlayEdit.newInstance( null, -1, "mainmenu"));
				break;
			case R.id.MainMenu10:
				pushFragment(R.id.babycal_content_fragment,
						VaccinateEdit.newInstance( null,-1 ,"mainmenu"));
				break;
			case R.id.MainMenu11:
				pushFragment(R.id.babycal_content_fragment,
						LessonEdit.newInstance( null ,-1 , "mainmenu"));
				break;
			case R.id.MainMenu12:
				pushFragment(R.id.babycal_content_fragment, new FocusEdit());
				break;
			case R.id.MainMenu13:
				pushFragment(R.id.babycal_content_fragment,
						CakeEdit.newInstance( null ,-1 , "mainmenu"));
				break;
			case R.id.MainMenu15:
				pushFragment(R.id.babycal_content_fragment,
						new BackupEdit());
				break;
			case R.id.MainMenu16:
			
				// When getFetus() is true, the app's current fetus is first filled from the stored
				// profile's first fetus if it is unset, and a temp fetus is created only if none
				// exists; otherwise createFetus runs unconditionally before MamaMenu is pushed.
				if(((MainActivity)getActivity()).getFetus()) {
			        if(((BabyCalApplication)getActivity().getApplication()).getCurrentFetus()==null){
			            FetusDao fDao=new FetusDao(getActivity());
			            FetusProfile fP=fDao.getFetusProfile();
			            ((BabyCalApplication)getActivity().getApplication()).setCurrentFetus(
			                fP.getFirstFetus());
			         }
			        
					if(((MainActivity)getActivity()).ishaveTempFetus()){
						Log.e("yes", "yess          s");
					}else {
			        	((MainActivity)getActivity()).createFetus();
					}
				
					// An empty back stack has nothing to pop back to, so MamaMenu is pushed
					// directly. Example: with three entries and MamaMenu in the entry just below
					// the top, one pop brings it to the top, the next pass finds it, and nothing
					// is pushed.
					if (getFragmentManager().getBackStackEntryCount()==0) {
						pushFragment(R.id.babycal_content_fragment, new MamaMenu());
					} else {
						// pop back until the mama menu is on top, or push it if it is not in the stack
						boolean flgTemp = true;
						// held here: once this menu is popped, getFragmentManager() is null
						android.support.v4.app.FragmentManager fm = getFragmentManager();
						int size = fm.getBackStackEntryCount();
						// Each pass checks the top fragment, then pops one entry, for at most size
						// pops; the last pass checks the top left by the last pop. If no MamaMenu
						// turned up, a new one is pushed below.
						for (int i = 0; i <= size; ++i) {
						    if (fm.findFragmentById(R.id.babycal_content_fragment) instanceof MamaMenu){
						    	flgTemp = false;
						    	break;
						    }else {
						    	fm.popBackStackImmediate();
						    }			    
						}
						if (flgTemp) {
							pushFragment(R.id.babycal_content_fragment, new MamaMenu());
						}
						
					}
					
					
			    }
			    else{
			    	((MainActivity)getActivity()).createFetus();
					pushFragment(R.id.babycal_content_fragment,
							new MamaMenu());
			    } 
				
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Installed on the action bar's right side by setupActionBar; every click pushes a new photo
	 * list.
	 */
	private View.OnClickListener CameraClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pushFragment(R.id.babycal_content_fragment,
					new CameraPhotosList());
		}
	};

	/**
	 * Called from every onResume, so the badges and the alarm are refreshed each time the menu
	 * comes back into view. A temp fetus is ensured before the activity is asked for alert counts.
	 */
	private void setupDate() {
		if (!((MainActivity)getActivity()).ishaveTempFetus()) {
			((MainActivity)getActivity()).createFetus();
			
		}
		List<String> alertList = ((MainActivity)getActivity()).getChildAlert();
		// An empty list hides all five badges. A non-empty list must hold at least five entries,
		// or get throws IndexOutOfBoundsException. Entries are compared as text, so "0" hides its
		// badge and any other string, e.g. "3", is shown as it is.
		if (alertList.size() == 0) {
			hospitalAlert.setVisibility(View.INVISIBLE);
			vaccinateAlert.setVisibility(View.INVISIBLE);
			schoolAlert.setVisibility(View.INVISIBLE);
			cakeAlert.setVisibility(View.INVISIBLE);
			momAlert.setVisibility(View.INVISIBLE);
		} else {
			if ("0".equalsIgnoreCase(alertList.get(0))) {
				hospitalAlert.setVisibility(View.INVISIBLE);
			} else {
				hospitalAlert.setVisibility(View.VISIBLE);
				hospitalAlert.setText(alertList.get(0));
			}
			if ("0".equalsIgnoreCase(alertList.get(1))) {
				vaccinateAlert.setVisibility(View.INVISIBLE);
			} else {
				vaccinateAlert.setVisibility(View.VISIBLE);
				vaccinateAlert.setText(alertList.get(1));
			}
			if ("0".equalsIgnoreCase(alertList.get(2))) {
				schoolAlert.setVisibility(View.INVISIBLE);
			} else {
				schoolAlert.setVisibility(View.VISIBLE);
				schoolAlert.setText(alertList.get(2));
			}
			if ("0".equalsIgnoreCase(alertList.get(3))) {
				cakeAlert.setVisibility(View.INVISIBLE);
			} else {
				cakeAlert.setVisibility(View.VISIBLE);
				cakeAlert.setText(alertList.get(3));
			}
			if ("0".equalsIgnoreCase(alertList.get(4))) {
				momAlert.setVisibility(View.INVISIBLE);
			} else {
				momAlert.setVisibility(View.VISIBLE);
				momAlert.setText(alertList.get(4));
			}

		}
		
		((MainActivity)getActivity()).setSmartInfoCount();

		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		preference.getBoolean("alarmFlg", false);

			// daily alarm at 8:00
			Calendar calendar = Calendar.getInstance();
			// The trigger is 8:00:00.000 of the current day even when that time has already
			// passed; at 10:30, for example, the first trigger lies 2.5 hours in the past, and
			// later ones repeat every INTERVAL_DAY.
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.HOUR_OF_DAY, 8);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			AlarmManager am = (AlarmManager) getActivity().getSystemService(
					Context.ALARM_SERVICE);
			Intent intentAlarm = new Intent(getActivity(), AlarmReceiver.class);
			// Request code 0 with an equal intent yields an equal PendingIntent on every call, so
			// setRepeating replaces the alarm scheduled before instead of adding another one on
			// each resume.
			PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 0,
					intentAlarm, 0);

			am.setRepeating(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
					sender);
			// The flag is written after every scheduling, and commit writes it synchronously.
			preference.edit().putBoolean("alarmFlg", true).commit();
		
	}

	/**
	 * Runs after onCreateView, so the views that setupDate uses are already cached.
	 */
	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();

		setupActionBar();

		setupDate();
	}

	/*
	 * actionbar
	 */

	private void setupActionBar() {
		// The cast requires the base fragment's action bar to be a BabyCalActionBar; the left side
		// shows the logo and the right a camera button wired to CameraClicked.
		BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
		actionBar.setDefaultStyle();
		actionBar.hideSelect();
		setActionBarLeftAsImage(actionBar, R.drawable.babycal_logo);
		setActionBarRightAsImageButton(actionBar, R.drawable.icon_camera,
				CameraClicked);
	}

}
