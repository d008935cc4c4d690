/*
 * Lets the user pick an app language and a country and saves both to the language file. Each
 * resume reloads the stored config, turns its strings into picker indexes and shows their names.
 * The two wheel pickers change only these in-memory indexes. Saving maps the indexes back to
 * strings and writes the file. Only after the user confirms the success message is the activity
 * told about whichever values differ from the ones loaded, and then the form reloads from the
 * file.
 */
package com.daldavia.base.settings.language;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.base.settings.SettingsActionBar;
import com.daldavia.base.ui.ActionBarFragment;
import com.daldavia.base.ui.BaseFragment;
import com.daldavia.base.ui.SimpleAlertDialogFragment;
import com.daldavia.base.ui.WheelDialogFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

public class LanguageSetting extends BaseFragment {
    private static final String TAG = "Language";

    private TextView mLanguage;
    private TextView mCountry;
    private Button mSave;

    private LanguageConfig mLanguageConfig;

    /**
     * Current picker positions, in the same index order as Config's arrays.
     */
    private int mLanguageIndex;
    private int mCountryIndex;
    /**
     * Positions as last loaded from the file, compared with the current ones to decide which
     * changes to report after a save.
     */
    private int mLanguageIndexOld;
    private int mCountryIndexOld;

    public LanguageSetting() {
        Log.v(TAG, "constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.settings_language, container, false);

        setupViews(view);

        return view;
    }

    private void setupViews(View view) {
        view.findViewById(R.id.pageContainer).setBackgroundColor(Color.WHITE);

        mLanguage = (TextView) view.findViewById(R.id.settingsLanguageInput);
        mCountry = (TextView) view.findViewById(R.id.settingsCountryInput);
        mSave = (Button) view.findViewById(R.id.babycalLanguageFormSubmit);

        mLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguagePicker();
            }
        });
        mCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryPicker();
            }
        });
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLanguage();
            }
        });
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onCreateView");
        super.onResume();

        setupActionBar();
        setupData();
    }

    public void setupData(){
        LanguageDao dao = new LanguageDao(getActivity());
        // Read fresh on every resume, so picks that were never saved are dropped when the screen
        // comes back.
        mLanguageConfig = dao.getLanguageConfig();
        setFormData();
    }

    public void setFormData() {
        Config config = mLanguageConfig.getConfig();
        // A stored value missing from Config's list, such as language "fr", becomes index 2, so
        // the form shows the last list entry and a save would write "en".
        mLanguageIndex = Config.getLanguageIndex(config.getLanguage());
        mCountryIndex = Config.getCountryIndex(config.getCountry());
        mLanguage.setText(Config.getDisplayLanguage(getActivity(), mLanguageIndex));
        mCountry.setText(Config.getDisplayCountry(getActivity(), mCountryIndex));

        // Recording the loaded positions here means the reload after a save leaves nothing marked
        // as changed.
        mLanguageIndexOld = mLanguageIndex;
        mCountryIndexOld = mCountryIndex;
    }

    private void setupActionBar() {
        SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
        actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_BUTTON);
        actionBar.getLeftButtonText().setText(getString(R.string.guidewit_actionbar_button_back));
        actionBar.getLeftButtonText().setBackgroundResource(R.drawable.ab_pink_left);
        actionBar.setRightItemType(ActionBarFragment.ITEM_TYPE_NONE);
        actionBar.setTitleText(getString(R.string.settings_language_title), 1);
    }

    private void showLanguagePicker(){
        List<String[]> items = new ArrayList<String[]>();
        items.add(getResources().getStringArray(R.array.settings_language_arrays));

        // The wheel opens on the current position; its result replaces that position, but nothing
        // is saved until the button is pressed.
        int[] value = new int[]{mLanguageIndex};
        WheelDialogFragment wdf = WheelDialogFragment.newInstance(getActivity(), items, value);
        wdf.setWheelDialogFragmentListener(new WheelDialogFragment.WheelDialogFragmentListener() {
            @Override
            public void dataIsSelected(int[] result) {
                mLanguageIndex = result[0];
                mLanguage.setText(Config.getDisplayLanguage(getActivity(), mLanguageIndex));
            }
        });
        wdf.show(getFragmentManager(), "WheelPickerDialogFragment");
    }

    private void showCountryPicker(){
        List<String[]> items = new ArrayList<String[]>();
        items.add(getResources().getStringArray(R.array.settings_country_arrays));

        int[] value = new int[]{mCountryIndex};
        WheelDialogFragment wdf = WheelDialogFragment.newInstance(getActivity(), items, value);
        wdf.setWheelDialogFragmentListener(new WheelDialogFragment.WheelDialogFragmentListener() {
            @Override
            public void dataIsSelected(int[] result) {
                mCountryIndex = result[0];
                mCountry.setText(Config.getDisplayCountry(getActivity(), mCountryIndex));
            }
        });
        wdf.show(getFragmentManager(), "WheelPickerDialogFragment");
    }

    private void saveLanguage(){
        Config config = mLanguageConfig.getConfig();
        // Config clamps positions past the end, so an out-of-range pick is written as the last
        // entry.
        config.setLanguage(Config.getLanguageByIndex(mLanguageIndex));
        config.setCountry(Config.getCountryByIndex(mCountryIndex));

        LanguageDao dao = new LanguageDao(getActivity());
        // If the write reports failure, no message appears, the activity is not notified and the
        // old indexes stay as they were.
        if (dao.saveLanguageConfig(mLanguageConfig))
            showMessageWithCallback(R.string.save_ok, saveConfirmListener);
    }

    private SimpleAlertDialogFragment.SimpleAlertDialogFragmentListener saveConfirmListener = new SimpleAlertDialogFragment.SimpleAlertDialogFragmentListener(){
        @Override
        public void positiveButtonClicked() {
            // The host activity must be a MainActivity. Each value is reported only when it
            // differs from the loaded one, and it then becomes the new baseline.
            if (mLanguageIndex != mLanguageIndexOld) {
                ((MainActivity) getActivity()).notifyLanguageChanged(mLanguageIndex);
                mLanguageIndexOld = mLanguageIndex;
            }
            if(mCountryIndex != mCountryIndexOld){
                ((MainActivity) getActivity()).notifyCountryChanged(mCountryIndex);
                mCountryIndexOld = mCountryIndex;
            }
            // Reloading resets the action bar and fills the form from what was just written.
            setupActionBar();
            setupData();
        }
    };
}
