/*
 * Fills the center of the app's action bar with a custom title that shows either the current child
 * or the current fetus, each with an avatar, a name and an info line, plus a select button.
 * onCreateView inflates that title and attaches it. Each style method (default pink, mama orange)
 * repaints the backgrounds, picks which group of views shows and reloads its data from the
 * application's current child or fetus. Tapping an avatar starts a selector activity;
 * onActivityResult stores the choice in the application, refreshes the views and tells
 * MainActivity. Any call to setTitleText switches back to the plain text title until a style
 * method runs again.
 */
package com.daldavia.apps.babycal.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.BabySelectorActivity;
import com.daldavia.apps.babycal.FetusSelectorActivity;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.fetus.FetusProfile;
import com.daldavia.apps.babycal.mama.MamaMenu;
import com.daldavia.base.settings.language.LanguageConfig;
import com.daldavia.base.settings.language.LanguageDao;
import com.daldavia.base.ui.ActionBarFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.daldavia.fw.R;

public class BabyCalActionBar extends ActionBarFragment
{

	private static final String TAG = "BabyCalActionBar";

	private ImageView mBabyAvatar;
	private TextView mBabyName;
	private TextView mBabyInfo;
	private Button mSelect;

	private ImageView mFetusAvatar;
	private TextView mFetusName;
	private TextView mFetusInfo;
	private RelativeLayout mBabyCalTitle;

	private boolean feFlg = false;

	public BabyCalActionBar()
	{

		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.v(TAG, "onCreateView");
		// getFetus reads the fetus profile before the view is built, so it needs the fragment
		// attached to an activity.
		feFlg = getFetus();

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Inflated with no parent and then added by hand to the base layout's center frame, so the
		// base class's own title view in that frame stays and is hidden below.
		mBabyCalTitle = (RelativeLayout) inflater.inflate(R.layout.babycal_actionbar_title, null);

		FrameLayout abCenter = (FrameLayout) view.findViewById(R.id.actionBarCenterItem);
		abCenter.addView(mBabyCalTitle);

		mBabyAvatar = (ImageView) mBabyCalTitle.findViewById(R.id.babycalActionBarAvatar);
		mBabyName = (TextView) mBabyCalTitle.findViewById(R.id.babycalActionBarName);
		mSelect = (Button) mBabyCalTitle.findViewById(R.id.babycalActionBarSelect);
		mBabyInfo = (TextView) mBabyCalTitle.findViewById(R.id.babycalActionBarInfo);

		mFetusAvatar = (ImageView) mBabyCalTitle.findViewById(R.id.fetuscalActionBarAvatar);
		mFetusName = (TextView) mBabyCalTitle.findViewById(R.id.fetuscalActionBarName);
		mFetusInfo = (TextView) mBabyCalTitle.findViewById(R.id.fetuscalActionBarInfo);

		// ２つのActionBar共通の箇所
		View title = abCenter.findViewById(R.id.actionBarTitle);
		title.setVisibility(View.INVISIBLE);

		// すべてのUIスタイル設定をデフォルトに戻す
		setDefaultStyle();

		return view;
	}

	/**
	 * A flag of 0 makes the three child views invisible and any other value makes them visible;
	 * INVISIBLE keeps their space in the layout.
	 */
	private void setBabyHid(int flg)
	{
		if (flg == 0)
		{
			mBabyAvatar.setVisibility(View.INVISIBLE);
			mBabyName.setVisibility(View.INVISIBLE);
			mBabyInfo.setVisibility(View.INVISIBLE);
		} else
		{
			mBabyAvatar.setVisibility(View.VISIBLE);
			mBabyName.setVisibility(View.VISIBLE);
			mBabyInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same rule as setBabyHid, applied to the fetus avatar, name and info.
	 */
	private void setFetusHid(int flg)
	{
		if (flg == 0)
		{
			mFetusAvatar.setVisibility(View.INVISIBLE);
			mFetusName.setVisibility(View.INVISIBLE);
			mFetusInfo.setVisibility(View.INVISIBLE);
		} else
		{
			mFetusAvatar.setVisibility(View.VISIBLE);
			mFetusName.setVisibility(View.VISIBLE);
			mFetusInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the prompt text, sizes it for the current language and colors it before showing the
	 * button.
	 */
	public void ShowSelect()
	{
		mSelect.setText(R.string.babycal_vaccinate_Choose_type2);
		setSelectTextSize();

		mSelect.setTextColor(getActivity().getResources().getColor(R.color.must));
		mSelect.setVisibility(View.VISIBLE);
	}

	public void hideSelect()
	{
		// GONE, unlike the avatar groups, frees the button's space in the layout.
		mSelect.setVisibility(View.GONE);
	}

	private void setSelectTextSize()
	{
		float textSize;
		LanguageDao dao = new LanguageDao(getActivity());
		LanguageConfig lc = dao.getLanguageConfig();
		// Simplified Chinese and Japanese share the normal dimension; every other language uses
		// the English one.
		if ("zh-Hans".equalsIgnoreCase(lc.getConfig().getLanguage()))
		{
			textSize = this.getResources().getDimension(R.dimen.babycal_vaccinate_header_button_text_size);
		} else if ("ja".equalsIgnoreCase(lc.getConfig().getLanguage()))
		{
			textSize = this.getResources().getDimension(R.dimen.babycal_vaccinate_header_button_text_size);
		} else
		{
			textSize = this.getResources().getDimension(R.dimen.babycal_vaccinate_header_button_text_size_english);
		}

		// getDimension already returns pixels, so the unit is given as PX to stop the value from
		// being scaled a second time.
		mSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	public void setDefaultStyle()
	{
		// 背景色などを設定
		getActionBarLayout().setBackgroundResource(R.drawable.actionbar_babycal_background);
		getLeftButtonImage().setBackgroundResource(R.drawable.ab_pink_left);
		getLeftButtonText().setBackgroundResource(R.drawable.ab_pink_left);
		getRightButtonImage().setBackgroundResource(R.drawable.ab_pink_button);
		getRightButtonText().setBackgroundResource(R.drawable.ab_pink_button);

		setLeftItemType(ITEM_TYPE_IMAGE);
		getLeftImage().setImageResource(R.drawable.babycal_logo);

		// setTitleText is overridden below to show the plain title, so the two lines after it must
		// follow it to hide that title again and show the custom one.
		setTitleText(getString(R.string.babycal_actionbar_title), 1);

		getTitle().setVisibility(View.INVISIBLE);
		mBabyCalTitle.setVisibility(View.VISIBLE);
		// The default style shows the child group and hides the fetus group.
		setBabyHid(1);
		setFetusHid(0);

		setBabyInfo();
	}

	/**
	 * Orange variant: shows the fetus group, hides the child group and fills the fetus views from
	 * the application's current fetus.
	 */
	public void setMamaStyle()
	{
		// 背景色などを設定
		getActionBarLayout().setBackgroundResource(R.drawable.actionbar_babycal_background_orange);
		getLeftButtonImage().setBackgroundResource(R.drawable.ab_orange_left);
		getLeftButtonText().setBackgroundResource(R.drawable.ab_orange_left);
		getRightButtonImage().setBackgroundResource(R.drawable.ab_orange_button);
		getRightButtonText().setBackgroundResource(R.drawable.ab_orange_button);

		setLeftItemType(ITEM_TYPE_IMAGE);
		getLeftImage().setImageResource(R.drawable.babycal_logo_orange);

		getTitle().setVisibility(View.INVISIBLE);
		mBabyCalTitle.setVisibility(View.VISIBLE);

		setBabyHid(0);
		setFetusHid(1);
		setMamaInfo();
	}

	/**
	 * Orange backgrounds with the default logo; it leaves the child and fetus visibility as it was
	 * and refreshes only the child data.
	 */
	public void setMamaBackUpStyle()
	{
		// 背景色などを設定
		getActionBarLayout().setBackgroundResource(R.drawable.actionbar_babycal_background_orange);
		getLeftButtonImage().setBackgroundResource(R.drawable.ab_orange_left);
		getLeftButtonText().setBackgroundResource(R.drawable.ab_orange_left);
		getRightButtonImage().setBackgroundResource(R.drawable.ab_orange_button);
		getRightButtonText().setBackgroundResource(R.drawable.ab_orange_button);

		setLeftItemType(ITEM_TYPE_IMAGE);

		getLeftImage().setImageResource(R.drawable.babycal_logo);

		getTitle().setVisibility(View.INVISIBLE);
		mBabyCalTitle.setVisibility(View.VISIBLE);
		setBabyInfo();
	}

	/**
	 * Shows the base class's text title in place of the custom title; the custom views keep their
	 * content.
	 */
	public void setTitleAsSimpleStyle()
	{
		getTitle().setVisibility(View.VISIBLE);
		mBabyCalTitle.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setTitleText(String text, int objType)
	{
		super.setTitleText(text, objType);
		setTitleAsSimpleStyle();
	}

	/**
	 * A null child leaves the views as they were.
	 */
	public void setBabyInfo(Child baby)
	{
		if (baby != null)
		{
			mBabyAvatar.setImageBitmap(baby.getAvatarImage(getActivity()));
			// The listener is attached here, so the avatar only reacts once a child has been
			// shown.
			mBabyAvatar.setOnClickListener(changeChild);
			mBabyName.setText(baby.getFirstName());
			mBabyInfo.setText(baby.getAgeString(this.getActivity()));
		}
	}

	public void setMamaInfo(Fetus baby)
	{
		if (baby != null)
		{
			mFetusAvatar.setImageBitmap(baby.getAvatarImage(getActivity()));
			mFetusAvatar.setOnClickListener(changeFetus);
			// The fixed id marks the mother entry: it gets the name, an empty info line and a
			// fixed drawable that replaces the avatar set just above.
			if ("MomID_001".equalsIgnoreCase(baby.getBabyId()))
			{
				mFetusName.setText(baby.getFirstName());
				mFetusInfo.setText("");

				BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(R.drawable.cbtn_mama_f);
				mFetusAvatar.setImageBitmap(bmpDraw.getBitmap());

			} else
			{
				// The due date is read from the application's current fetus, not from the
				// argument; setMamaInfo() passes that same fetus, so the two agree on that path.
				Fetus fetusObject = ((BabyCalApplication) getActivity().getApplication()).getCurrentFetus();
				String DateTime = fetusObject.getBirthday();
				// Keeps the yyyy-MM-dd prefix; a birthday string shorter than 10 characters throws
				// StringIndexOutOfBoundsException, which the catch below does not handle.
				String DueDate = DateTime.substring(0, 10);
				SimpleDateFormat sdf;
				sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = null;
				try
				{
					date = sdf.parse(DueDate);
					Date Cd = new Date(System.currentTimeMillis());
					// Today is formatted and re-parsed to drop the time of day, so the difference
					// is in whole days. A daylight-saving shift can give a value like 1.958 or 2.042,
					// which is rounded to the nearest day, 2.
					Date nD = sdf.parse(sdf.format(Cd));// 当前日期（年月日）。
					// Days until the due date: a due date ten days after today gives 10.0, and a
					// date already past gives a negative value.
					double time = Math.round((date.getTime() - nD.getTime()) / 1000.0 / 60.0 / 60.0 / 24.0);
					Log.e("time", time + "");
					if (time >= 0)
					{
						// Language index 2 puts the day count first, followed by title1, as "10 "
						// plus title1; other indexes place the count between title1 and title2.
						if (Integer.parseInt("2") == ((BabyCalApplication) getActivity().getApplication())
								.getCurrentLanguageIndex())
						{
							mFetusInfo.setText("" + getDays(time) + " " + getString(R.string.babycal_mama_menu_title1));
							mFetusName.setText(baby.getFirstName());

						} else
						{
							mFetusInfo.setText(getString(R.string.babycal_mama_menu_title1) + getDays(time)
									+ getString(R.string.babycal_mama_menu_title2));
							mFetusName.setText(baby.getFirstName());
						}

					} else
					{
						// Once the due date has passed, only the name shows.
						mFetusInfo.setText("");
						mFetusName.setText(baby.getFirstName());
					}
				} catch (ParseException e)
				{
					// On a parse failure, the name and info keep whatever text they had.
					e.printStackTrace();
				}
			}
		} else
		{
			// With no fetus, both text views are cleared while the avatar is kept.
			mFetusInfo.setText("");
			mFetusName.setText("");
		}
	}

	/**
	 * Changes only the fetus avatar image; the name, the info and the click listener stay as they
	 * were.
	 */
	public void setFetusInfo(Fetus baby)
	{
		if (baby != null)
		{
			mFetusAvatar.setImageBitmap(baby.getAvatarImage(getActivity()));
		}
	}

	public void setBabyInfo()
	{
		getFragmentManager();
		// Reads the child from the application on each call, so a change made elsewhere shows on
		// the next call.
		Child baby = getCurrentChild();
		setBabyInfo(baby);
	}

	public void setMamaInfo()
	{
		getFragmentManager();
		Fetus baby = getCurrentFetus();
		setMamaInfo(baby);
	}

	/**
	 * Only the avatar backgrounds change; the click listeners stay attached and decide on their
	 * own whether to open a selector.
	 */
	public void setAvatarClickable(boolean clickable)
	{

		if (clickable)
		{
			mBabyAvatar.setBackgroundResource(R.drawable.babycal_darkpink_rounded);
			mFetusAvatar.setBackgroundResource(R.drawable.babycal_darkpink_rounded);
			Log.v(TAG, "onCreateView2");
		} else
		{
			mBabyAvatar.setBackgroundResource(android.R.color.transparent);
			mFetusAvatar.setBackgroundResource(android.R.color.transparent);
			Log.v(TAG, "onCreateView3");
		}
	}

	@Override
	public void onResume()
	{
		Log.v(TAG, "onResume");
		super.onResume();

		// Refreshes the child views on every resume, so a child chosen while away is shown.
		setBabyInfo();
	}

	protected Child getCurrentChild()
	{
		return ((BabyCalApplication) getActivity().getApplication()).getCurrentChild();
	}

	protected Fetus getCurrentFetus()
	{
		return ((BabyCalApplication) getActivity().getApplication()).getCurrentFetus();
	}

	public RelativeLayout getBabyCalTitle()
	{
		return mBabyCalTitle;
	}

	public void setBabyCalTitle(RelativeLayout babyCalTitle)
	{
		mBabyCalTitle = babyCalTitle;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The child selector returns the chosen Child under "selected_key"; it is stored in the
		// application first because setBabyInfo reads it back from there.
		if ((requestCode == MainActivity.REQUEST_CODE_BABY_SELECTOR) && (resultCode == Activity.RESULT_OK))
		{
			Bundle bundle = data.getExtras();
			Child baby = (Child) bundle.get("selected_key");
			((BabyCalApplication) (this.getActivity().getApplication())).setCurrentChild(baby);
			setBabyInfo();
			((MainActivity) getActivity()).notifyChildSelected(baby);
		}
		// Same for the fetus selector: store the choice, redraw the fetus views, save it through
		// MainActivity, then notify it.
		if ((requestCode == MainActivity.REQUEST_CODE_FETUS_SELECTOR) && (resultCode == Activity.RESULT_OK))
		{
			Bundle bundle = data.getExtras();
			Fetus baby = (Fetus) bundle.get("selected_key");
			((BabyCalApplication) (this.getActivity().getApplication())).setCurrentFetus(baby);
			setMamaInfo();
			if ("MomID_001".equalsIgnoreCase(baby.getBabyId()))
			{
				((MainActivity) getActivity()).storeCurrentFetus(baby);
			} else
			{
				((MainActivity) getActivity()).storeCurrentFetus(baby);
			}

			((MainActivity) getActivity()).notifyFetusSelected(baby);
		}
	}

	/**
	 * Opens the child selector only while the current fragment's content slot holds MainMenu; on
	 * other pages a tap does nothing.
	 */
	private View.OnClickListener changeChild = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// changeChild is for baby cal menu; not for all other pages
			if (((MainActivity) getActivity()).getCurrentFragment().getChildFragmentManager()
					.findFragmentById(R.id.babycal_content_fragment) instanceof MainMenu)
			{
				Intent intent = new Intent(BabyCalActionBar.this.getActivity(), BabySelectorActivity.class);
				startActivityForResult(intent, MainActivity.REQUEST_CODE_BABY_SELECTOR);
			}
		}
	};

	/**
	 * Same rule for MamaMenu, and it sets the extra "mode" to "action_bar" for the fetus selector.
	 */
	public View.OnClickListener changeFetus = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// changeFetus is for mama menu; not for all other pages
			if (((MainActivity) getActivity()).getCurrentFragment().getChildFragmentManager()
					.findFragmentById(R.id.babycal_content_fragment) instanceof MamaMenu)
			{
				Intent intent = new Intent(BabyCalActionBar.this.getActivity(), FetusSelectorActivity.class);
				intent.putExtra("mode", "action_bar");
				startActivityForResult(intent, MainActivity.REQUEST_CODE_FETUS_SELECTOR);
			}
		}
	};

	/**
	 * Replaces any listener set before on the select button.
	 */
	public void SetOnClickSelect(View.OnClickListener oc)
	{
		mSelect.setOnClickListener(oc);
	}

	public String getSelectname()
	{
		return mSelect.getText().toString();
	}

	/**
	 * The int goes straight to setTextSize(float), so it is read in scaled pixels rather than as
	 * the language-based size the other overload uses.
	 */
	public void setSelectname(String name, int flag)
	{
		mSelect.setText(name);
		mSelect.setTextSize(flag);
	}

	public void setSelectname(String name)
	{
		mSelect.setText(name);
		setSelectTextSize();
	}

	/**
	 * 胎児が登録されているか確認する
	 */
	private boolean getFetus()
	{
		// Returns true when the stored fetus profile counts at least one fetus.
		FetusDao fDao = new FetusDao(getActivity());
		FetusProfile fP = fDao.getFetusProfile();

		if (fP.getFetusCount() > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Rounds a positive fraction up: 2.3 gives 3 and 2.0 gives 2, while -2.3 truncates toward zero
	 * to -2. Given an already rounded value, it returns that value as an int.
	 */
	private int getDays(double day)
	{
		int tempi;

		tempi = (int) day;

		if ((day - tempi) > 0)
		{
			tempi++;
		}
		return tempi;
	}
}
