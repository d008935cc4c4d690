/*
 * Builds the mother's home menu. onCreateView inflates the layout, wires eight image buttons to
 * one click listener that pushes the matching screen, and starts the ad SDK, whose callback shows
 * the inline ad only when the app's country index is 0. On each onResume the weekly message is
 * recomputed from the current fetus's due date. The child and doctor badge counts are refreshed, a
 * daily 8:00 broadcast alarm to AlarmReceiver is registered, and the action bar is restyled. The
 * view fields are bound in setupViews during onCreateView, so the methods called on resume rely on
 * that having run first.
 */
package com.daldavia.apps.babycal.mama;

import android.annotation.SuppressLint;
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
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.baby.BabyEdit;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.apps.babycal.baby.ChildrenProfile;
import com.daldavia.apps.babycal.camera.CameraPhotosList;
import com.daldavia.apps.babycal.mama.backup.MomBackupEdit;
import com.daldavia.apps.babycal.mama.birth.BirthEdit;
import com.daldavia.apps.babycal.mama.diary.DiaryMamaEdit;
import com.daldavia.apps.babycal.mama.doctor.DoctorMamaEdit;
import com.daldavia.apps.babycal.mama.fetusManage.FetusManageEdit;
import com.daldavia.apps.babycal.mama.focus.FocusMamaEdit;
import com.daldavia.apps.babycal.service.AlarmReceiver;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.apps.babycal.ui.MainMenu;
import com.daldavia.base.util.UIUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.daldavia.fw.R;
import jp.ne.telrabex.atadkit.InitSdkCallback;
import jp.ne.telrabex.atadkit.SdkController;
import jp.ne.telrabex.atadkit.view.InlineView;

/**
 * 妈妈菜单类
 * 
 */
public class MamaMenu extends BabyCalBaseFragment {

	/**
	 * Badge over the baby menu button; setupDate fills it with the summed child alert count on
	 * every resume and hides it when the sum is zero.
	 */
	private TextView childAlert; // 宝宝菜单提示
	private TextView doctorAlert;// 医生通知提示
	private InlineView mamaAtad; // 广告View
	private TextView messView;// 精彩一句话，显示文字的TextView

	public MamaMenu() {
		Log.v(TAG, "constructor");
	}

	/**
	 * 妈妈菜单初始化
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		View view = inflater.inflate(R.layout.babycal_mamamenu, container,
				false);
		setupMenus(view);
		setupViews(view);

		// The SDK reports its result through this callback; only INIT_OK touches the ad view, and
		// the manifest and server errors are only logged.
		SdkController.init(getActivity().getApplicationContext(),
				new InitSdkCallback() {
					@Override
					public void onSdkInitialized(int initStatus,
							int manifestStatus) {
						// 显示广告
						switch (initStatus) {
						case SdkController.INIT_OK:
							// SDKの初期化に成功
							Log.d("ATADSDK", "OK");
							// Ad view changes are posted to the main looper so they run on the UI
							// thread whatever thread delivers the callback.
							Handler handler = new Handler(Looper.getMainLooper());
							handler.post(new Runnable() {
								public void run() {
									// The fragment may be detached by the time the runnable runs,
									// and getActivity() would then be null.
									if (getActivity() == null) {
										return;
									}
									// Country index 0 refreshes and shows the ad; any other index
									// stops it and makes it INVISIBLE, which keeps its layout
									// space.
									if (((BabyCalApplication) getActivity()
											.getApplication())
											.getCurrentCountryIndex() == 0) {
										mamaAtad.refreshAd();
										mamaAtad.setVisibility(View.VISIBLE);
									} else {
										mamaAtad.stopAd();
										mamaAtad.setVisibility(View.INVISIBLE);
									}

								}
							});

							break;
						case SdkController.INIT_MANIFEST_ERROR:
							// AndroidManifest.xmlの設定に従ってください。
							Log.d("ATADSDK", "Manifest error");
							break;
						case SdkController.INIT_SERVER_ERROR:
							// AndroidManifest.xmlに設定したappkeyが正しいかご確認ください。
							Log.d("ATADSDK", "Server error");
							break;
						}
					}
				});
		return view;
	}

	/**
	 * 在onResume()中更新
	 */
	private void setupDate() {

		// 没有临时胎儿资料时创建
		if (!((MainActivity) getActivity()).ishaveTempFetus()) {
			((MainActivity) getActivity()).createFetus();
		}

		// 取得宝宝通知的数
		List<String> childAlertList = ((MainActivity) getActivity())
				.getChildAlert();
		if (childAlertList.size() != 0) {

			int count = 0;

			// Sums every entry except the last one, since the loop stops at size - 1; e.g. ["2",
			// "3", "5"] gives 5, and a one-entry list gives 0. Each summed entry must be a decimal
			// integer or parseInt throws NumberFormatException.
			for (int i = 0; i < childAlertList.size() - 1; i++) {

				// 计算子账号提示的总和
				int temp = Integer.parseInt(childAlertList.get(i));
				// 加法运算
				count = count + temp;
			}

			if (count == 0) {
				childAlert.setVisibility(View.INVISIBLE);
			} else {
				childAlert.setVisibility(View.VISIBLE);
				childAlert.setText(String.valueOf(count));
			}

		} else {
			childAlert.setVisibility(View.INVISIBLE);
		}
		String momCount = ((MainActivity) getActivity()).getMomAlert();
		// Only a count equal to "0" hides the doctor badge; any other string is shown as the badge
		// text.
		if ("0".equalsIgnoreCase(momCount)) {
			doctorAlert.setVisibility(View.INVISIBLE);
		} else {
			doctorAlert.setVisibility(View.VISIBLE);
			doctorAlert.setText(momCount);
		}

		((MainActivity) getActivity()).setSmartInfoCount();

		// 获取存储空间的对象
		SharedPreferences sharedForFacebook = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// 读取闹钟标志位的值
		sharedForFacebook.getBoolean("alarmFlg", false);

		// Builds today's 08:00:00.000 in the device's default time zone as the first trigger time.
		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(System.currentTimeMillis());
		/*
		 * 设置在几点提醒,设置的为8点
		 */
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		/*
		 * 设置在几分提醒，设置的为0分
		 */
		calendar.set(Calendar.MINUTE, 0);
		// 下面的这两个看字面意思也知道
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// 获取AlarmManager系统服务
		AlarmManager alarmManager = (AlarmManager) getActivity()
				.getSystemService(Context.ALARM_SERVICE);
		// 包装需要发送广播的Intent
		Intent intentAlarm = new Intent(getActivity(), AlarmReceiver.class);
		// Request code 0 with the same Intent yields a matching PendingIntent on every resume, so
		// setRepeating replaces the earlier registration instead of adding a second alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getActivity(), 0, intentAlarm, 0);

		// RTC_WAKEUP wakes the device, and 24 * 60 * 60 * 1000 = 86,400,000 ms repeats the alarm
		// daily. When today's 8:00 has already passed, the first trigger time lies in the past and
		// the alarm is delivered right away.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Records that the daily alarm has been registered; commit() writes the preference
		// synchronously.
		prefs.edit().putBoolean("alarmFlg", true).commit();

	}

	/**
	 * 妈妈菜单界面的画面更新
	 * 
	 * @param view
	 */
	private void setupViews(View view) {
		childAlert = (TextView) view.findViewById(R.id.Mama_menu_message_count8);
		doctorAlert = (TextView) view
				.findViewById(R.id.Mama_menu_message_count2);
		mamaAtad = (InlineView) view.findViewById(R.id.MamaMenuAtadkit);
		messView = (TextView) view.findViewById(R.id.MamaMenuMessageLbl);
		// The "MomID_001" record gets an empty message; any other record gets a scrolling message
		// chosen by pregnancy week.
		if ("MomID_001".equalsIgnoreCase(getCurrentFetus().getBabyId())) {
			messView.setText("");
		} else {
			messView.setMovementMethod(ScrollingMovementMethod.getInstance());
			if (((BabyCalApplication) getActivity().getApplication())
					.getCurrentFetus() != null) {
				String[] messageArray = getActivity().getResources()
						.getStringArray(R.array.babycal_mama_message);
				// The birthday is used as the due date; its first ten characters must form a
				// yyyy-MM-dd date.
				String dateEnd = ((BabyCalApplication) getActivity()
						.getApplication()).getCurrentFetus().getBirthday()
						.substring(0, 10);
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date date1;
				Date date2;
				Date date3;
				try {
					date1 = df.parse(dateEnd);
					date2 = new Date(System.currentTimeMillis());
					// Formatting and reparsing today drops the time of day, so both dates sit at
					// midnight and the difference divides into whole days.
					date3 = df.parse(df.format(date2));
					long betweenTime = (date1.getTime() - date3.getTime())
							/ 1000 / 60 / 60 / 24;
					if (betweenTime >= 0) {
						long totalDay = 280;
						// The week number is the day count rounded up to whole weeks. Due in 100
						// days gives betweenDay 179 and week 26, which is array index 24. Due
						// today gives 279 and week 40. Due in 280 days gives -1, which is clamped
						// to week 0, so no message is shown.
						long betweenDay = totalDay - betweenTime - 1;
						int between;
						if (betweenDay >= 0) {
							if (betweenDay % 7 == 0) {
								between = (int) betweenDay / 7;
							} else {
								between = (int) (betweenDay / 7 + 1);
							}
						} else {
							between = 0;
						}

						// Week 2 maps to the first array entry; weeks 0 and 1 clear the text.
						if (between <= 45 && between >= 2) {
							messView.setText(messageArray[between - 2]);
						} else {
							messView.setText("");
						}
					} else {
						messView.setText("");
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Repeats the weekly message computation of setupViews on every resume, so the shown week
	 * advances while the fragment instance is kept. The week text is only updated while messView
	 * is bound.
	 */
	private void refreshView() {
		if ("MomID_001".equalsIgnoreCase(getCurrentFetus().getBabyId())) {
			messView.setText("");
		} else {
			if (messView != null) {
				messView.setMovementMethod(ScrollingMovementMethod
						.getInstance());
				if (((BabyCalApplication) getActivity().getApplication())
						.getCurrentFetus() != null) {
					String[] messageArray = getActivity().getResources()
							.getStringArray(R.array.babycal_mama_message);
					String dateEnd = ((BabyCalApplication) getActivity()
							.getApplication()).getCurrentFetus().getBirthday()
							.substring(0, 10);
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					Date date1;
					Date date2;
					Date date3;
					try {
						date1 = df.parse(dateEnd);
						date2 = new Date(System.currentTimeMillis());
						date3 = df.parse(df.format(date2));
						long betweenTime = (date1.getTime() - date3.getTime())
								/ 1000 / 60 / 60 / 24;
						if (betweenTime >= 0) {
							long totalDay = 280;
							long betweenDay = totalDay - betweenTime - 1;
							int between;
							if (betweenDay >= 0) {
								if (betweenDay % 7 == 0) {
									between = (int) betweenDay / 7;
								} else {
									between = (int) (betweenDay / 7 + 1);
								}
							} else {
								between = 0;
							}

							if (between <= 45 && between >= 2) {
								messView.setText(messageArray[between - 2]);
							} else {
								messView.setText("");
							}
						} else {
							messView.setText("");
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Each id set up here must also have a case in menuClicked for a press to open a screen.
	 */
	private void setupMenus(View view) {
		setupMenuItem(view, R.id.MamaMenu1, R.drawable.cbtn_diary_f,
				R.string.babycal_mama_menu_diary);
		setupMenuItem(view, R.id.MamaMenu2, R.drawable.cbtn_doctor_f,
				R.string.babycal_mama_menu_doctor);
		setupMenuItem(view, R.id.MamaMenu4, R.drawable.cbtn_focus3_f,
				R.string.babycal_mama_menu_focus);
		setupMenuItem(view, R.id.MamaMenu5, R.drawable.cbtn_pre_mom,
				R.string.babycal_mama_menu_pre);
		setupMenuItem(view, R.id.MamaMenu6, R.drawable.cbtn_birth_f,
				R.string.babycal_mama_menu_birth);
		setupMenuItem(view, R.id.MamaMenu7, R.drawable.cbtn_backup_f,
				R.string.babycal_backup);
		setupMenuItem(view, R.id.MamaMenu8, R.drawable.cbtn_baby_f,
				R.string.babycal_mama_menu_baby_menu);
		setupMenuItem(view, R.id.MamaMenu9, R.drawable.cbtn_dummy_menu,
				R.string.babycal_mama_menu_blank);
	}

	/**
	 * Draws the string resource onto the drawable with UIUtils.bitmapWithText, so the label is
	 * part of the button image rather than separate text.
	 */
	private void setupMenuItem(View container, int itemId, int drawableId,
			int stringId) {
		ImageButton item = (ImageButton) container.findViewById(itemId);
		BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(),
				drawableId, getString(stringId));
		item.setImageDrawable(combinedBitmap);
		// menuClicked is assigned by its field initializer when the fragment is constructed,
		// before onCreateView runs, so it is already set here.
		item.setOnClickListener(menuClicked);
	}

	private static final String TAG = "MamaMenu";

	private static final String BABYCAL_MAINMENU_TAG = "BABYCAL_MAINMENU_FRAGMENT";

	/**
	 * Dispatches on the pressed view's id; each case pushes its screen into the same content
	 * container. The diary, doctor and fetus screens are created through newInstance with null and
	 * -1 plus the caller string "mamamenu".
	 */
	private View.OnClickListener menuClicked = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.MamaMenu1:
				pushFragment(R.id.babycal_content_fragment,
						DiaryMamaEdit.newInstance(null, -1, "mamamenu"));
				break;
			case R.id.MamaMenu2:
				pushFragment(R.id.babycal_content_fragment,
						DoctorMamaEdit.newInstance(null, -1, "mamamenu"));
				break;
			case R.id.MamaMenu4:
				pushFragment(R.id.babycal_content_fragment,
						new FocusMamaEdit());
				break;
			case R.id.MamaMenu5:
				pushFragment(R.id.babycal_content_fragment, FetusManageEdit
						.newInstance(null, null, -1, 1, "mamamenu"));
				break;
			case R.id.MamaMenu6:
				pushFragment(R.id.babycal_content_fragment, new BirthEdit());
				break;
			case R.id.MamaMenu7:
				pushFragment(R.id.babycal_content_fragment, new MomBackupEdit());
				break;
			case R.id.MamaMenu8:
				// 已有宝宝时回到宝宝菜单，否则新建宝宝

				if (((MainActivity) getActivity()).getChild()) {
					// When children exist but none is current, the first child from the stored
					// profile is made current before the baby menu opens.
					if (((BabyCalApplication) getActivity().getApplication())
							.getCurrentChild() == null) {
						ChildrenDao cDao = new ChildrenDao(getActivity());
						ChildrenProfile cP = cDao.getChildrenProfile();

						((BabyCalApplication) getActivity().getApplication())
								.setCurrentChild(cP.getFirstChild());
					}

					// With an empty back stack nothing can be popped, so a fresh MainMenu is
					// pushed directly.
					if (getFragmentManager().getBackStackEntryCount() == 0) {
						pushFragment(R.id.babycal_content_fragment,
								new MainMenu());
					} else {
						// Pops the back stack one entry at a time until a MainMenu is on screen,
						// checking the top again after the last pop, and pushes a new MainMenu if
						// none was found.
						boolean flgTemp = true;
						// held here: once this menu is popped, getFragmentManager() is null
						android.support.v4.app.FragmentManager fm = getFragmentManager();
						int size = fm
								.getBackStackEntryCount();
						// With size 2 the steps are: check, pop, check, pop, check. A MainMenu
						// left showing after the last pop is therefore still found.
						for (int i = 0; i <= size; i++) {
							if (fm.findFragmentById(
									R.id.babycal_content_fragment) instanceof MainMenu) {

								flgTemp = false;
								break;
							}
							fm.popBackStackImmediate();
						}
						if (flgTemp) {
							pushFragment(R.id.babycal_content_fragment,
									new MainMenu());
						}

					}

				} else {
					// Without any child, a BabyEdit for a new Child is pushed under the tag
					// "new_menu_baby".
					pushFragmentWithTag(R.id.babycal_content_fragment,
							BabyEdit.newInstance("new_child_menu",
									new Child(), null), "new_menu_baby");
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 页面显示时设置ActionBar的左右两侧
	 */
	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		// The steps run in this order: message text, then badges, temporary fetus and alarm, then
		// the action bar.
		super.onResume();
		refreshView();
		setupDate();
		setupActionBar(); // 更新 ActionBar
	}

	@SuppressLint("SimpleDateFormat")
	private void setupActionBar() {
		// Reapplied on every resume: mama style, select control hidden, orange logo on the left,
		// camera button on the right.
		BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
		actionBar.setMamaStyle();
		actionBar.hideSelect();
		// Left action,
		setActionBarLeftAsImage(actionBar, R.drawable.babycal_logo_orange);

		// Right Compose action
		setActionBarRightAsImageButton(actionBar, R.drawable.icon_camera,
				CameraClicked);
	}

	/**
	 * Opens the camera photo list on top of the current content fragment.
	 */
	private View.OnClickListener CameraClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pushFragment(R.id.babycal_content_fragment, new CameraPhotosList());
		}
	};
}
