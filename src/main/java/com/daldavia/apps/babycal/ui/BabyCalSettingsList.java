/*
 * Builds the app-specific section of the settings list with five rows, and opens the matching
 * editor in the settings content container when a row is tapped. A tapped row's position is mapped
 * back to an editor through index constants, which must follow the order in which createSectionApp
 * adds the rows.
 */
package com.daldavia.apps.babycal.ui;

import android.util.Log;

import br.com.dina.ui.widget.UITableView;

import com.daldavia.apps.babycal.baby.BabyEdit;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.fetus.FetusEdit;
import com.daldavia.apps.babycal.hospital.HospitalEdit;
import com.daldavia.apps.babycal.school.SchoolEdit;
import com.daldavia.base.cloud.UserInfoEdit;
import com.daldavia.base.settings.SettingsList;

import jp.co.daldavia.fw.R;

public class BabyCalSettingsList extends SettingsList {
	private static final String TAG = "BabyCalSettingsList";

	/**
	 * These values equal the zero-based positions of the rows added in createSectionApp, so
	 * reordering those calls needs the same change here.
	 */
	private static final int SETTING_USERINFO = 0;
	private static final int SETTING_FETUS = 1;
	private static final int SETTING_BABY = 2;
	private static final int SETTING_HOSPITAL = 3;
	private static final int SETTING_LESSON = 4;

	public BabyCalSettingsList() {
		Log.v(TAG, "constructor");
	}

	@Override
	protected void createSectionApp() {
		settingsSectionApp.setClickListener(new CustomClickListenerApp());

		settingsSectionApp.addBasicItem(getString(R.string.babycal_settings_userinfo));
		settingsSectionApp.addBasicItem(getString(R.string.babycal_settings_fetus));
		settingsSectionApp.addBasicItem(getString(R.string.babycal_settings_baby));
		settingsSectionApp.addBasicItem(getString(R.string.babycal_settings_hospital));
		settingsSectionApp.addBasicItem(getString(R.string.babycal_settings_lesson));
	};

	private class CustomClickListenerApp implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			Log.v(TAG, "app settings item clicked: " + index);

			// The fetus and baby editors get fresh objects with "new_" modes, so they open for
			// creating rather than editing; the hospital and school editors get null in
			// "page_settings" mode. An index outside 0 to 4 does nothing.
			switch (index) {
			case SETTING_USERINFO:
				// ユーザ情報
				pushFragment(R.id.settings_content_fragment,
						UserInfoEdit.newInstance("edit_user"));
				break;
			case SETTING_FETUS:
				pushFragment(R.id.settings_content_fragment, FetusEdit.newInstance("new_fetus",
						new Fetus()));
				break;
			case SETTING_BABY:
				pushFragment(R.id.settings_content_fragment,
						BabyEdit.newInstance("new_child", new Child(), null));
				break;
			case SETTING_HOSPITAL:
				pushFragment(R.id.settings_content_fragment,
						HospitalEdit.newInstance("page_settings", null));
				break;
			case SETTING_LESSON:
				pushFragment(R.id.settings_content_fragment,
						SchoolEdit.newInstance("page_settings", null));
				break;
			default:

			}
		}
	}
}
