/*
 * Hosts a SetupFragment for creating a baby or fetus profile, after applying the saved language.
 * The SETUP_MODE extra selects fetus mode only when it equals action_mode_fetus; any other or
 * missing value selects baby mode. The notify callbacks set the application's current child or
 * fetus. Except for notifyChildCreatedTemp, they then finish, starting MainActivity only when no
 * Mode extra was given. A picked or captured image is saved as phototemp/customAvatar.png under
 * the pictures folder, and back presses ask before exiting the process.
 */
package com.daldavia.apps.babycal;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.ui.SetupFragment;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.settings.language.Config;
import com.daldavia.base.settings.language.LanguageConfig;
import com.daldavia.base.settings.language.LanguageDao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import jp.co.daldavia.fw.R;

public class SetupActivity extends FragmentActivity {
	
	private static final String TAG = "SetupActivity";
	/**
	 * Mode extra; null when the intent has no extras or no Mode key, and any non-null value makes
	 * setupComplete finish without starting MainActivity.
	 */
	private String mMode;
	
	private String actionModeStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");
		
		Intent intent = this.getIntent();
		Bundle bl = intent.getExtras();
		actionModeStr = intent.getStringExtra("SETUP_MODE");
		if (bl == null) {
			mMode = null;
		}else{
			mMode = bl.getString("Mode");
		}
		initLanguage();
		this.getSharedPreferences("BabyCalPrefs", 0);
		
		String actionMode = "";
		// Case-insensitive check; a null actionModeStr yields false and falls through to baby
		// mode.
		if("action_mode_fetus".equalsIgnoreCase(actionModeStr)){
			actionMode = "action_mode_fetus";
		}else {
			actionMode = "action_mode_baby";
		}
		
		setContentView(R.layout.activity_setup);
		// Added only on first creation; after recreation the fragment manager restores the
		// existing SetupFragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			.add(R.id.setup_main_fragment, SetupFragment.newInstance(actionMode)).commit();
		}

		
	}
	
	/**
	 * Runs before setContentView so the setup layout loads in the saved language; it also stores
	 * the language and country indices on the application.
	 */
	private void initLanguage(){
		LanguageDao dao = new LanguageDao(SetupActivity.this);
		LanguageConfig config = dao.getLanguageConfig();
		dao.saveLanguageConfig(config);
		
		int channel = Config.getLanguageIndex(config.getConfig().getLanguage());
		((BabyCalApplication)getApplication()).setCurrentLanguageIndex(channel);
		int countryIndex = Config.getCountryIndex(config.getConfig().getCountry());
		((BabyCalApplication)getApplication()).setCurrentCountryIndex(countryIndex);
		setLanguage(channel);
	}
	
	@Override
	public void onBackPressed() {
		showExitDialog();
	}
	
	public void notifyChildCreated(Child currentChild) {
		((BabyCalApplication)getApplication()).setCurrentChild(currentChild);
		setupComplete();
	}
	/**
	 * Sets the current child without finishing, so the setup screen stays open.
	 */
	public void notifyChildCreatedTemp(Child currentChild) {
		((BabyCalApplication)getApplication()).setCurrentChild(currentChild);
	}
	public void notifyFetusCreated(Fetus currentFetus) {
		((BabyCalApplication)getApplication()).setCurrentFetus(currentFetus);
		setupComplete();
	}

	/**
	 * Replaces the default Locale and the base context's resource configuration; unlike the login
	 * flow, it does not record the previous language.
	 */
	private  void setLanguage(int language) {
	    Locale locale = Config.getLocaleByIndex(language);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config,
	            getBaseContext().getResources().getDisplayMetrics());
	}
	
	/**
	 * With no Mode extra, MainActivity is started; in either case this activity finishes.
	 */
	private void setupComplete() {
		if(mMode == null){
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	private void showExitDialog(){
	
		AlertDialog dlg = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.exitConfirm))
			.setPositiveButton(getString(R.string.exit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						finish();
						System.exit(0);
					}
				})
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			})
			.create();
		dlg.show();	
	}
	
	// save the picked image as the temporary custom avatar
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only gallery and camera results that carry data are handled; a null intent, as on a
		// cancelled pick, is ignored.
		if (data != null && (requestCode == MainActivity.REQUEST_GALLERY || requestCode == MainActivity.REQUEST_BABY_CODE_CAMERA)) {
			Bitmap photo_main = null;

			FileOutputStream fOut = null;
			try {
				// First attempt: look up the returned Uri's _ID in MediaStore and save that
				// image's micro thumbnail; any exception here moves to the catch.
				Uri uri = data.getData();
				Cursor cursor = this.managedQuery(uri, null, null, null, null);
				cursor.moveToFirst();
				long i = cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
				ContentResolver cr = this.getContentResolver();

				photo_main = MediaStore.Images.Thumbnails.getThumbnail(cr, i,
						MediaStore.Images.Thumbnails.MICRO_KIND, null);

				String path = BabyCalUtils.getPicturesFolder() + "phototemp" + "/";
				File custFolder = new File(path);
				if (!custFolder.exists()) {
					custFolder.mkdirs();
				}
				String file = path + "customAvatar.png";
				fOut = new FileOutputStream(file);
				photo_main.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			} catch (Exception e) {

				// fall back to the bitmap passed in the extras
				Bundle extras = data.getExtras();

				// Writes the extras bitmap to the same customAvatar.png path; if no bitmap is
				// under "data", nothing is saved.
				if (extras != null && extras.get("data") != null) {
					photo_main = extras.get("data") != null ? (Bitmap) extras
							.get("data") : null;
					FileOutputStream extrasOut = null;
					String path = BabyCalUtils.getPicturesFolder() + "phototemp" + "/";
					File custFolder = new File(path);
					if (!custFolder.exists()) {
						custFolder.mkdirs();
					}
					String file = path + "customAvatar.png";
					try {
						extrasOut = new FileOutputStream(file);
						photo_main.compress(Bitmap.CompressFormat.PNG, 100, extrasOut);
					} catch (FileNotFoundException e1) {
						Log.e(TAG, "Could not save custom avatar", e1);
					} finally {
						if (extrasOut != null) {
							try {
								extrasOut.flush();
								extrasOut.close();
							} catch (IOException e2) {

							}
						}
					}
				}
			} finally {
				// Closes the first-attempt stream, which is non-null only if that file was opened.
				if (fOut != null) {
					try {
						fOut.flush();
						fOut.close();
					} catch (IOException e2) {

					}
				}
			}
		}
	}
}
