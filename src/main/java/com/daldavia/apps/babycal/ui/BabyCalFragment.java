/*
 * Hosts the baby-calendar module and fills its content container with a menu chosen from the
 * activity's fetus, child and temporary-child state. onShow re-reads the current child and fetus
 * from the application object and refreshes the action bar. It first pops any placeholder pushed
 * by onLanguageChanged or onFetusModified. With neither child nor fetus it sends the user to the
 * login screen; when the application's deletion flag is raised it resets the content to MamaMenu
 * or MainMenu and clears the flag. pushFragment stacks entries on the child back stack,
 * pushFragmentNoBackStack empties it first, and a back-stack listener advances the smart-info
 * banner whenever no placeholder remains.
 */
package com.daldavia.apps.babycal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.LoginActivity;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.SetupActivity;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.mama.MamaMenu;
import com.daldavia.base.smartinfo.SmartInfoBannerFragment;
import com.daldavia.base.ui.BaseModuleFragment;
import com.daldavia.base.ui.ConfirmDialogFragment;
import com.daldavia.base.ui.DummyFragment;

import jp.co.daldavia.fw.R;

public class BabyCalFragment extends BaseModuleFragment {
	private static final String TAG = "BabyCalFragment";
	private static final String BABYCAL_MAINMENU_TAG = "BABYCAL_MAINMENU_FRAGMENT";
	private static final String BABYCAL_MAMAMENU_TAG = "BABYCAL_MAMAMENU_FRAGMENT";

	private static final String BABYCAL_DUMMY_TAG = "BABYCAL_DUMMY";

	/**
	 * Whether the activity reports a fetus; read in onCreateView and read again on every onShow.
	 */
	private boolean flg = false;
	private boolean tempFlg = false;
	private boolean chFlg = false;
	private SmartInfoBannerFragment siFragment;

	public BabyCalFragment() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.babycal_fragment, container,
				false);

		// Runs only on first creation, because after a restore the child fragment manager re-adds
		// its own fragments and adding here again would stack a second menu.
		if (savedInstanceState == null) {
			FragmentManager fm = getChildFragmentManager();
			if (fm != null) {
				FragmentTransaction ft = fm.beginTransaction();
				flg = ((MainActivity) getActivity()).getFetus();
				chFlg = ((MainActivity) getActivity()).getChild();
				tempFlg = ((MainActivity) getActivity()).isOnlyTempChild();

				// With no child and no fetus nothing is added. With no child but a fetus, MamaMenu
				// is added. With only a temporary child plus a fetus, MamaMenu is also added. Any
				// other child case adds MainMenu, for example a real child with a fetus, or a
				// temporary child without one.
				if (!chFlg) {
					// Child not set, display MamaMenu if a fetus is set
					if (flg) {
						ft.add(R.id.babycal_content_fragment, new MamaMenu(),
								BABYCAL_MAMAMENU_TAG);
					}
				} else {
					if (tempFlg && flg) {
						// only a temporary child and a fetus: show MamaMenu
						ft.add(R.id.babycal_content_fragment, new MamaMenu(),
								BABYCAL_MAMAMENU_TAG);
					} else {
						ft.add(R.id.babycal_content_fragment, new MainMenu(),
								BABYCAL_MAINMENU_TAG);
					}
				}
				ft.commit();
			}

		}
		// siFragment is looked up every time, even when savedInstanceState is
		// not null.
		siFragment = (SmartInfoBannerFragment) getFragmentManager()
				.findFragmentById(R.id.babycal_smartinfo_banner_fragment);
		// The banner is looked up in this fragment's own fragment manager, not the child manager,
		// because it sits outside the content container.
		siFragment.setParent(this);
		FragmentManager fm2 = getChildFragmentManager();
		// Registered on the child manager, so every push or pop of content fires
		// backStackListener.
		fm2.addOnBackStackChangedListener(backStackListener);

		return view;
	}

	@Override
	protected int getActionBarId() {
		return R.id.babycal_actionbar_fragment;
	}

	@Override
	public void onShow() {
		Log.v(TAG, "onShow");

		flg = ((MainActivity) getActivity()).getFetus();

		Fragment dummy = getChildFragmentManager().findFragmentByTag(
				BABYCAL_DUMMY_TAG);
		// A placeholder means a language or fetus change happened while hidden; popping that one
		// entry brings back the fragment it replaced, so it is built again with current data.
		if (dummy != null) {
			// get out of dummy fragment
			getChildFragmentManager().popBackStack();
		}

		// Baby info may have changed
		Child currentChild = ((BabyCalApplication) getActivity()
				.getApplication()).getCurrentChild();

		Fetus curFetus = ((BabyCalApplication) getActivity().getApplication())
				.getCurrentFetus();

		if (currentChild == null) {
			// Child Info is not set
			if (curFetus == null) {
				// no data is set
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				// Finishing MainActivity right after starting the login screen removes this empty
				// module from the task.
				intent.putExtra("LOGIN_ACTION", "action_mode_main");

				((MainActivity) getActivity()).startActivity(intent);
				((MainActivity) getActivity()).finish();

			} else {
				// display mama menu
				refreshFetusInfo(curFetus);

				// if a child is deleted, display mama menu
				boolean delFlg = ((BabyCalApplication) getActivity()
						.getApplication()).isDelChildFlg();
				// The flag is cleared before the reset, so a single deletion resets the content to
				// MamaMenu only once.
				if (delFlg) {
					((BabyCalApplication) getActivity().getApplication())
							.setDelChildFlg(false);
					pushFragmentNoBackStack(new MamaMenu());
				}
			}

		} else {
			// display mainmenu
			refreshBabyInfo(currentChild);

			// The fetus-deleted flag is cleared only when no fetus remains, and then the content
			// drops back to MainMenu with an empty back stack.
			boolean delFlg = ((BabyCalApplication) getActivity()
					.getApplication()).isDelFetusFlg();
			if (curFetus == null) {
				if (delFlg) {
					// if a fetus is deleted, display main menu
					((BabyCalApplication) getActivity().getApplication())
							.setDelFetusFlg(false);
					pushFragmentNoBackStack(new MainMenu());
				}
			} else {
				// both fetus and child are set: refresh mama info
				refreshFetusInfo(curFetus);
			}
		}

		// The banner is reinitialised on every show, not just on creation.
		if (siFragment != null) {
			siFragment.initSmartInfo();
			siFragment.onShow();
		}
	}

	@Override
	public void onHide() {
		if (siFragment != null) {
			siFragment.onHide();
		}
	}

	/**
	 * While the action bar is not resumed, the update is skipped and no retry is made here.
	 */
	public void refreshBabyInfo(Child currentChild) {
		BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
		if (actionBar.isResumed())
			actionBar.setBabyInfo(currentChild);
	}

	public void refreshFetusInfo(Fetus currentFetus) {

		BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
		actionBar.setMamaInfo(currentFetus);

		if (actionBar.isResumed())
			actionBar.setMamaInfo(currentFetus);
	}

	/**
	 * Zero entries means the content is the base menu, added in onCreateView or by
	 * pushFragmentNoBackStack.
	 */
	public boolean isMainMenu() {

		if (getChildFragmentManager().getBackStackEntryCount() == 0)
			return true;
		else
			return false;
	}

	// 言語設定変更後の処理
	// ChildFragment に Dummy Fragment を Push
	@Override
	public void onLanguageChanged() {
		// The null check keeps a second placeholder off the stack, so the single pop in onShow is
		// enough to remove it.
		Fragment dummy = getChildFragmentManager().findFragmentByTag(
				BABYCAL_DUMMY_TAG);
		if (dummy == null) {
			DummyFragment newDummy = new DummyFragment();
			getChildFragmentManager().beginTransaction()
					.replace(R.id.babycal_content_fragment, newDummy, BABYCAL_DUMMY_TAG)
					.addToBackStack(null).commit();
		}
	}

	// 胎児情報変更後の処理
	// ChildFragment に Dummy Fragment を Push
	public void onFetusModified() {
		Fragment dummy = getChildFragmentManager().findFragmentByTag(
				BABYCAL_DUMMY_TAG);
		// Same guard as onLanguageChanged, for the same single pop in onShow.
		if (dummy == null) {
			DummyFragment newDummy = new DummyFragment();
			getChildFragmentManager().beginTransaction()
					.replace(R.id.babycal_content_fragment, newDummy, BABYCAL_DUMMY_TAG)
					.addToBackStack(null).commit();
		}
	}

	private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			Fragment dummy = getChildFragmentManager().findFragmentByTag(
					BABYCAL_DUMMY_TAG);
			// Skipping while a placeholder is present keeps the banner from advancing when the
			// content is only being swapped for a refresh.
			if (dummy == null) {
				if (siFragment != null)
					siFragment.showNextImmediately();
			}
		}
	};

	@Override
	public void pushFragment(Fragment fragment) {
		getChildFragmentManager().beginTransaction()
				.replace(R.id.babycal_content_fragment, fragment).addToBackStack(null).commit();
		// Matched on toString text, so a pushed MainMenu or MamaMenu has its string recorded in
		// the application, and other fragments do not.
		if (fragment.toString().contains("MainMenu")
				|| fragment.toString().contains("MamaMenu")) {
			((BabyCalApplication) getActivity().getApplication())
					.setFragmentTag(fragment.toString());
		}
	}

	public void pushFragmentNoBackStack(Fragment fragment) {
		// Clears every pushed entry first, so afterwards the stack is empty and the new fragment is
		// the base content.
		getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// No addToBackStack here, so afterwards isMainMenu returns true.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.babycal_content_fragment, fragment).commit();
	}

	@Override
	public void hideSmartInfoBanner() {
		siFragment.getView().setVisibility(View.GONE);
	}

	@Override
	public void showSmartInfoBanner() {
		siFragment.getView().setVisibility(View.VISIBLE);
	}

	/** Smart Info Banner に国変更を通知する */
	@Override
	public void onCountryChanged() {
		// Country changes arriving before the banner has been looked up are ignored.
		if (siFragment != null)
			siFragment.countryChanged();
	}

	private ConfirmDialogFragment.ConfirmDialogFragmentListener confirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {
		@Override
		public void positiveButtonClicked() {
			Bundle bl = new Bundle();
			bl.putString("Mode", "delete");
			Intent intent = new Intent(getActivity(), SetupActivity.class);
			intent.putExtras(bl);
			startActivity(intent);
		}

		@Override
		public void negativeButtonClicked() {
		}
	};
}
