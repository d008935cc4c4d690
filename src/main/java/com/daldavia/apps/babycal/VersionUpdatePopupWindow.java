package com.daldavia.apps.babycal;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.daldavia.base.settings.language.Config;
import com.daldavia.base.settings.language.LanguageConfig;
import com.daldavia.base.settings.language.LanguageDao;

import java.util.Locale;

import jp.co.daldavia.fw.R;

/**
 * Dialog-themed screen that MainActivity opens when the version check reports a newer version. It
 * shows the update notice of versionupdatewit_menu_help_popup; the backup note in that layout
 * stays hidden here (BackupEdit and MomBackupEdit show the same layout in a PopupWindow and make
 * it visible). The button opens the store page, as it does there, and closes this screen. Back
 * closes it without updating. A FragmentActivity like the other screens, because the XML reader
 * shows its error dialog through the activity's fragment manager.
 */
public class VersionUpdatePopupWindow extends FragmentActivity {
	private static final String TAG = "VersionUpdatePopupWindow";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");

		// Must run before setContentView so the texts inflate in the chosen language.
		initLanguage();

		setContentView(R.layout.versionupdatewit_menu_help_popup);

		ImageButton imagebutton_versionupdatewit = (ImageButton) findViewById(R.id.imagebutton_versionupdatewit);
		imagebutton_versionupdatewit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://market.android.com/details?id=jp.co.daldavia.fw");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				finish();
			}
		});
	}

	private void initLanguage() {
		LanguageDao dao = new LanguageDao(this);
		LanguageConfig lc = dao.getLanguageConfig();

		int languageIndex = Config.getLanguageIndex(lc.getConfig().getLanguage());
		Locale locale = Config.getLocaleByIndex(languageIndex);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}
}
