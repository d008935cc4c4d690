/*
 * Lets the user pick a text color and a background color for each calendar app from sixteen fixed
 * choices, preview the pair on a sample text view, and save it into the stored style
 * configuration. onCreateView inflates the layout, and setupViews binds every view and installs
 * the touch and click listeners. onResume then calls setupData, which loads the apps and styles
 * through the DAOs, finds the style for the app at mCalendarChoiceIndex and hands it to setColor,
 * which shows it on the buttons and the preview. Choosing another app in the wheel dialog repeats
 * that lookup, each color button writes its mColorList string into mCurrStyle, and the submit
 * button passes mCurrStyle to saveColorConfig. mCurrStyle, mStyleIndex and mStyleConfig are the
 * state these steps share, so setupData has to run before a touch or a save can use them.
 */
package com.daldavia.base.settings.color;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daldavia.base.calendar.data.Apps;
import com.daldavia.base.calendar.data.AppsDao;
import com.daldavia.base.calendar.data.Style;
import com.daldavia.base.calendar.data.StyleConfig;
import com.daldavia.base.calendar.data.StyleConfigDao;
import com.daldavia.base.settings.SettingsActionBar;
import com.daldavia.base.ui.ActionBarFragment;
import com.daldavia.base.ui.BaseFragment;
import com.daldavia.base.ui.WheelDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.daldavia.fw.R;

/**
 * Fragment whose edit state lives in fields between lifecycle calls: views are bound in
 * onCreateView, data is reloaded on every onResume, and listeners read and change the same fields
 * afterwards.
 */
public class ColorSetting extends BaseFragment {

    /**
     * Log tag for the Log.v traces in the constructor, onCreateView and onResume.
     */
    private static final String TAG = "Color";
    /**
     * Label that shows the chosen app's name; tapping it opens the wheel dialog at the current
     * index.
     */
    private TextView mSettingColorCalendarChoice;

    /**
     * Position in mApps.getApps() of the app being edited. The field outlives each resume, so
     * setupData reopens on the app picked last rather than the first one. If the app list no
     * longer has that position, get throws IndexOutOfBoundsException.
     */
    private int mCalendarChoiceIndex;
    /**
     * Color strings read from the settings_calendar_color array in setupData. The listeners use
     * positions 0 to 15 in button order, from black to white, so the array needs at least sixteen
     * entries or a touch throws ArrayIndexOutOfBoundsException. The strings are stored as style
     * colors that setColor later parses with "#" in front, so each must be hex digits without a
     * leading "#".
     */
    private String[] mColorList;

    /**
     * Sixteen text-color buttons, ordered as mColorList indices 0 to 15. Each button's touch
     * listener sets the preview's text color and the font color of mCurrStyle.
     */
    private RadioButton mBlackText;
    private RadioButton mDarkcyanText;
    private RadioButton mCarnatioText;
    private RadioButton mDarkblueText;
    private RadioButton mLightblueText;
    private RadioButton mGreenText;
    private RadioButton mYellowText;
    private RadioButton mRedText;
    private RadioButton mCyanText;
    private RadioButton mPurpleText;
    private RadioButton mWineredText;
    private RadioButton mDarklightcyanText;
    private RadioButton mDarkwineredText;
    private RadioButton mDrakpurpleText;
    private RadioButton mSaffronyellowText;
    private RadioButton mWhiteText;
    /**
     * Summary button for the text color. Whenever a text color is chosen or shown, it is set
     * checked and its background drawable is swapped to that color.
     */
    private RadioButton mSettingsTextColorSelector;

    /**
     * The same sixteen choices for the background, mapped to the same mColorList indices as the
     * text buttons. For example, the third button of either row stores mColorList[2].
     */
    private RadioButton mBlackBackground;
    private RadioButton mDarkcyanBackground;
    private RadioButton mCarnatioBackground;
    private RadioButton mDarkblueBackground;
    private RadioButton mLightblueBackground;
    private RadioButton mGreenBackground;
    private RadioButton mYellowBackground;
    private RadioButton mRedBackground;
    private RadioButton mCyanBackground;
    private RadioButton mPurpleBackground;
    private RadioButton mWineredBackground;
    private RadioButton mDarklightcyanBackground;
    private RadioButton mDarkwineredBackground;
    private RadioButton mDrakpurpleBackground;
    private RadioButton mSaffronyellowBackground;
    private RadioButton mWhiteBackground;
    /**
     * Summary button for the background color, updated the same way as the text summary.
     */
    private RadioButton mSettingsBackgroundColorSelector;

    /**
     * Preview whose text color and background color follow every choice, so the user sees the pair
     * before saving.
     */
    private TextView mSettingColorShowExample;
    /**
     * Submit button. Its click listener calls saveColorConfig.
     */
    private Button mSettingsColorsFormSubmit;

    /**
     * Apps loaded in setupData. Their names fill the wheel, and their ids key the style lookup.
     */
    private Apps mApps;
    /**
     * Stored style list. saveColorConfig appends a new style to it or updates an existing one,
     * then writes the whole config back.
     */
    private StyleConfig mStyleConfig;
    /**
     * Style being edited: either taken from mStyleConfig's list or a new default for an app with
     * no stored style. Touch listeners change its colors in memory only; nothing reaches storage
     * until submit.
     */
    private Style mCurrStyle;
    /**
     * Rebuilt in setupData with each stored style's app id mapped to an empty string. A duplicate
     * id keeps a single entry.
     */
    private Map<String, String> mKeys;
    /**
     * Position of mCurrStyle in mStyleConfig's list, or -1 when mCurrStyle is new and not yet in
     * the list. saveColorConfig uses it to choose between adding and updating.
     */
    private int mStyleIndex;

    /**
     * Both indexes start at 0. On the first resume the wheel points at the first app and that
     * app's stored style, or a new default one, is shown.
     */
    public ColorSetting() {
        Log.v(TAG, "constructor");
        this.mCalendarChoiceIndex = 0;
        this.mStyleIndex = 0;
    }

    /**
     * Creates fresh Apps and StyleConfig objects so both fields are set before onResume replaces
     * them with DAO data. It then inflates the layout and binds its views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        this.mApps = new Apps();
        this.mStyleConfig = new StyleConfig();

        // Passing false for attachToRoot leaves it to the fragment framework to add the returned
        // view to the container. Attaching it here as well would add the view twice.
        View view = inflater.inflate(R.layout.setting_colors, container, false);
        setupViews(view);

        return view;
    }

    /**
     * Looks up every view by id, then installs the listeners. findViewById returns null for an id
     * the layout lacks, and the later setOnTouchListener or setOnClickListener call on that field
     * would then throw NullPointerException.
     */
    private void setupViews(View view) {
        this.mSettingColorCalendarChoice = (TextView) view.findViewById(R.id.settingColorCalendarChoice);
        this.mSettingsTextColorSelector = (RadioButton) view.findViewById(R.id.settingsTextColorSelector);
        this.mBlackText = (RadioButton) view.findViewById(R.id.blackText);
        this.mDarkcyanText = (RadioButton) view.findViewById(R.id.darkcyanText);
        this.mCarnatioText = (RadioButton) view.findViewById(R.id.carnatioText);
        this.mDarkblueText = (RadioButton) view.findViewById(R.id.darkblueText);
        this.mLightblueText = (RadioButton) view.findViewById(R.id.lightblueText);
        this.mGreenText = (RadioButton) view.findViewById(R.id.greenText);
        this.mYellowText = (RadioButton) view.findViewById(R.id.yellowText);
        this.mRedText = (RadioButton) view.findViewById(R.id.redText);
        this.mCyanText = (RadioButton) view.findViewById(R.id.cyanText);
        this.mPurpleText = (RadioButton) view.findViewById(R.id.purpleText);
        this.mWineredText = (RadioButton) view.findViewById(R.id.wineredText);
        this.mDarklightcyanText = (RadioButton) view.findViewById(R.id.darklightcyanText);
        this.mDarkwineredText = (RadioButton) view.findViewById(R.id.darkwineredText);
        this.mDrakpurpleText = (RadioButton) view.findViewById(R.id.drakpurpleText);
        this.mSaffronyellowText = (RadioButton) view.findViewById(R.id.saffronyellowText);
        this.mWhiteText = (RadioButton) view.findViewById(R.id.whiteText);
        this.mSettingsBackgroundColorSelector = (RadioButton) view.findViewById(R.id.settingsBackgroundColorSelector);
        this.mBlackBackground = (RadioButton) view.findViewById(R.id.blackBackground);
        this.mDarkcyanBackground = (RadioButton) view.findViewById(R.id.darkcyanBackground);
        this.mCarnatioBackground = (RadioButton) view.findViewById(R.id.carnatioBackground);
        this.mDarkblueBackground = (RadioButton) view.findViewById(R.id.darkblueBackground);
        this.mLightblueBackground = (RadioButton) view.findViewById(R.id.lightblueBackground);
        this.mGreenBackground = (RadioButton) view.findViewById(R.id.greenBackground);
        this.mYellowBackground = (RadioButton) view.findViewById(R.id.yellowBackground);
        this.mRedBackground = (RadioButton) view.findViewById(R.id.redBackground);
        this.mCyanBackground = (RadioButton) view.findViewById(R.id.cyanBackground);
        this.mPurpleBackground = (RadioButton) view.findViewById(R.id.purpleBackground);
        this.mWineredBackground = (RadioButton) view.findViewById(R.id.wineredBackground);
        this.mDarklightcyanBackground = (RadioButton) view.findViewById(R.id.darklightcyanBackground);
        this.mDarkwineredBackground = (RadioButton) view.findViewById(R.id.darkwineredBackground);
        this.mDrakpurpleBackground = (RadioButton) view.findViewById(R.id.drakpurpleBackground);
        this.mSaffronyellowBackground = (RadioButton) view.findViewById(R.id.saffronyellowBackground);
        this.mWhiteBackground = (RadioButton) view.findViewById(R.id.whiteBackground);
        this.mSettingColorShowExample = (TextView) view.findViewById(R.id.settingColorShowExample);
        this.mSettingsColorsFormSubmit = (Button) view.findViewById(R.id.SettingsColorsFormSubmit);
        // Runs only after all lookups, because each listener reads the button, summary and preview
        // fields assigned above.
        TouchListener();

        // Reads the label's current text and opens the app wheel dialog.
        this.mSettingColorCalendarChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sSettingColorCalendarChoice = mSettingColorCalendarChoice.getText().toString();
                showSettingColorCalendarChoice(sSettingColorCalendarChoice);
            }
        });

        // A save writes nothing while mCurrStyle is still null; see saveColorConfig.
        this.mSettingsColorsFormSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveColorConfig();
            }
        });
    }

    /**
     * Builds a single wheel column of app names in the list order of mApps, so a wheel row number
     * equals an index into mApps.getApps(). The wheel opens at mCalendarChoiceIndex.
     */
    private void showSettingColorCalendarChoice(String sSettingColorCalendarChoice) {
        List<String[]> mColorCalendarChoicelist = new ArrayList<String[]>();
        // Declared final so the dialog callback can read it. It holds the names as they were when
        // the dialog opened, and the label is set from this array.
        final String[] name = new String[mApps.getApps().size()];
        for (int i = 0; i < mApps.getApps().size(); i++) {
            name[i] = mApps.getApps().get(i).getName();
        }
        mColorCalendarChoicelist.add(name);

        // One starting index per wheel column. With one column the array has a single element, and
        // the callback's value[0] is the row that was picked.
        int[] value = {mCalendarChoiceIndex};
        // The dialog is built on the current activity; the listener below runs when the user
        // confirms a row.
        WheelDialogFragment wheelDialog = WheelDialogFragment.newInstance(getActivity(), mColorCalendarChoicelist, value);
        wheelDialog.setWheelDialogFragmentListener(new WheelDialogFragment.WheelDialogFragmentListener() {
            @Override
            public void dataIsSelected(int[] value) {

                // The picked row becomes the current app. For example, picking row 2 of names [A,
                // B, C] sets mCalendarChoiceIndex to 2 and the label to C.
                mCalendarChoiceIndex = value[0];
                mSettingColorCalendarChoice.setText(name[mCalendarChoiceIndex]);

                // Look up the stored style of the chosen app; a new default one is used if there is none
                String appId = mApps.getApps().get(mCalendarChoiceIndex).getId();
                // -1 means no stored style until the loop finds one. The first stored style whose
                // app id equals appId ignoring case wins, so "abc" matches a stored "ABC", and
                // later duplicates are never reached.
                mStyleIndex = -1;
                for (int i = 0; i < mStyleConfig.getStyleConfigCount(); i++) {
                    if (appId.equalsIgnoreCase(mStyleConfig.getStyleList().get(i).getAppID())) {
                        mStyleIndex = i;
                        break;
                    }
                }

                // A new default leaves mStyleIndex at -1, so a later submit appends it instead of
                // updating. The two hex strings have no "#", which setColor adds before parsing.
                if (-1 == mStyleIndex) {
                    mCurrStyle = new Style(appId, mApps.getApps().get(mCalendarChoiceIndex).getName(), "000000", "ffffff");
                } else {
                    mCurrStyle = mStyleConfig.getStyleList().get(mStyleIndex);
                }

                // Redraws the buttons and preview for the style just chosen, using the same
                // matching as on resume.
                setColor();
            }
        });
        // The dialog is shown through the fragment manager under a fixed tag.
        wheelDialog.show(getFragmentManager(), "WheelPickerDialogFragment");
    }

    /**
     * Matches mCurrStyle's two stored hex strings to buttons. Each string gets a "#" prefix, is
     * parsed with Color.parseColor, and is compared in turn against the sixteen color resources;
     * the first equal one is checked, drawn on its summary button and applied to the preview. For
     * example, "000000" parses to 0xFF000000, because parseColor adds opaque alpha to six digits,
     * so it matches only a resource with exactly that ARGB value. A string matching no resource
     * leaves the buttons and preview as they were, and one that is not valid hex makes parseColor
     * throw IllegalArgumentException.
     */
    private void setColor() {

        // The text chain and the background chain below are independent, so a stored style can
        // show any of the 16 × 16 = 256 pairs, including the same color for both. Within a chain
        // the branches are else-if, so if two resources share a value, the earlier one wins.
        if (Color.parseColor("#" + mCurrStyle.getFontColor()) == getActivity().getResources().getColor(R.color.black)) {
            this.mBlackText.setChecked(true);
            this.mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_black_background));
            this.mSettingsTextColorSelector.setChecked(true);
            this.mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.black));
        } else if (Color.parseColor("#" + mCurrStyle.getFontColor()) == getActivity().getResources().getColor(R.color.darkcyan)) {
            // Darkcyan text match: checks its button, draws the summary in darkcyan and sets the
            // preview's text color.
            this.mDarkcyanText.setChecked(true);
            this.mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_darkcyan_background));
            this.mSettingsTextColorSelector.setChecked(true);
            this.mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.darkcyan));
            // Only this branch and the carnatio one also call setWidth and setHeight on their
            // button, as their touch listeners do too.
            this.mDarkcyanText.setWidth(R.dimen.settings_colors_button_checked_width);
            this.mDarkcyanText.setHeight(R.dimen.bobycal_bath_menu_item_margin_right);
        } else if (Color.parseColor("#" + mCurrStyle.getFontColor()) == getActivity().getResources().getColor(R.color.carnatio)) {
            // Carnatio text match, with the same extra size calls as the darkcyan branch above.
            this.mCarnatioText.setChecked(true);
            this.mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_carnatio_background));
            this.mSettingsTextColorSelector.setChecked(true);
            this.mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.carnatio));
            this.mCarnatioText.setWidth(R.dimen.settings_colors_button_checked_width);
            this.mCarnatioText.setHeight(R.dimen.bobycal_bath_menu_item_margin_right);
        } else if (Color.parseColor("#" + mCurrStyle.getFontColor()) == getActivity().getResources().getColor(R.color.darkblue)) {
            this.mDarkblueText.setChecked(true);
            this.mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_darkblue_background));
            this.mSettingsTextColorSelector.setChecked(true);
            this.mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.darkblue));
        } else if (Color.parseColor("#" + mCurrStyle.getFontColor()) == getActivity().getResources().getColor(R.color.lightblue)) {
            this.mLightblueText.setChecked(true);
            this.mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_lightblue_background));
            this.mSettingsTextColorSelector.setChecked(true);
            this.mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.lightblue));
        } else if (Color.parseColor("#" + mCurrStyle.getFontColor()) == getActivity().getResources().getColor(R.color.green)) {
            this.mGreenText.setChecked(true);
            this.mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_green_background));
            this.mSettingsTextColorSelector.setChecked(true);
            this.mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.green));
        } else if (Color.parseColor("#" + mCurrStyle.getFontColor()) == getActivity().getResources().getColor(R.color.yellow)) {
            this.mYellowText.setChecked(true);
            this.mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_yellow_background));
            this.mSettingsTextColorSelector.setChecked(true);
            this.mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.yellow));
        } else if (Color.parseColor("#" + mCurrStyle.getFontColor()) == getActivity().getResources().getColor(R.color.red)) {
            this.mRedText.setChecked(true);
            this.mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_red_background));
            this.mSettingsTextColorSelector.setChecked(true);
            this.mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.red));
        } else if (Color.parseColor("#" + mCurrStyle.getFontColor()) == getActivity().getResources().getColor(R.color.cyan)) {
            this.mCyanText.setChecked(true);
            this.mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_cyan_background));
            this.mSettingsTextColorSelector.setChecked(true);
            this.mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.cyan));
        } else if (Color.parseColor("#" + mCurrStyle.getFontColor()) == getActivity().getResources().getColor(R.color.purple)) {
            this.mPurpleText.setChecked(true);
            this.mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_purple_background));
            this.mSettingsTextColorSelector.setChecked(true);
            this.mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.purple));
        } else if (Color.parseColor("#" + mCurrStyle.getFontColor()) == getActivity().getResources().getColor(R.color.winered)) {
            this.mWineredText.setChecked(true);
            this.mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_winered_background));
            this.mSettingsTextColorSelector.setChecked(true);
            this.mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.winered));
        } else if (Color.parseColor("#" + mCurrStyle.getFontColor()) == getActivity().getResources().getColor(R.color.darklightcyan)) {
            this.mDarklightcyanText.setChecked(true);
            this.mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_darklightcyan_background));
            this.mSettingsTextColorSelector.setChecked(true);
            this.mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.darklightcyan));
        } else if (Color.parseColor("#" + mCurrStyle.getFontColor()) == getActivity().getResources().getColor(R.color.darkwinered)) {
            this.mDarkwineredText.setChecked(true);
            this.mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_darkwinered_background));
            this.mSettingsTextColorSelector.setChecked(true);
            this.mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.darkwinered));
        } else if (Color.parseColor("#" + mCurrStyle.getFontColor()) == getActivity().getResources().getColor(R.color.drakpurple)) {
            this.mDrakpurpleText.setChecked(true);
            this.mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_drakpurple_background));
            this.mSettingsTextColorSelector.setChecked(true);
            this.mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.drakpurple));
        } else if (Color.parseColor("#" + mCurrStyle.getFontColor()) == getActivity().getResources().getColor(R.color.saffronyellow)) {
            this.mSaffronyellowText.setChecked(true);
            this.mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_saffronyellow_background));
            this.mSettingsTextColorSelector.setChecked(true);
            this.mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.saffronyellow));
        } else if (Color.parseColor("#" + mCurrStyle.getFontColor()) == getActivity().getResources().getColor(R.color.white)) {
            // White is compared last, so a string equal to an earlier resource never reaches this
            // branch.
            this.mWhiteText.setChecked(true);
            this.mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_white_background));
            this.mSettingsTextColorSelector.setChecked(true);
            this.mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.white));
        }

        // Mirrors the text chain with the same resource order, but writes to the background
        // buttons, the background summary and the preview's background color.
        if (Color.parseColor("#" + mCurrStyle.getBgColor()) == getActivity().getResources().getColor(R.color.black)) {
            this.mBlackBackground.setChecked(true);
            this.mSettingsBackgroundColorSelector.setChecked(true);
            this.mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_black_background));
            this.mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
        } else if (Color.parseColor("#" + mCurrStyle.getBgColor()) == getActivity().getResources().getColor(R.color.darkcyan)) {
            this.mDarkcyanBackground.setChecked(true);
            this.mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_darkcyan_background));
            this.mSettingsBackgroundColorSelector.setChecked(true);
            this.mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.darkcyan));
        } else if (Color.parseColor("#" + mCurrStyle.getBgColor()) == getActivity().getResources().getColor(R.color.carnatio)) {
            this.mCarnatioBackground.setChecked(true);
            this.mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_carnatio_background));
            this.mSettingsBackgroundColorSelector.setChecked(true);
            this.mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.carnatio));
        } else if (Color.parseColor("#" + mCurrStyle.getBgColor()) == getActivity().getResources().getColor(R.color.darkblue)) {
            this.mDarkblueBackground.setChecked(true);
            this.mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_darkblue_background));
            this.mSettingsBackgroundColorSelector.setChecked(true);
            this.mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.darkblue));
        } else if (Color.parseColor("#" + mCurrStyle.getBgColor()) == getActivity().getResources().getColor(R.color.lightblue)) {
            this.mLightblueBackground.setChecked(true);
            this.mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_lightblue_background));
            this.mSettingsBackgroundColorSelector.setChecked(true);
            this.mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.lightblue));
        } else if (Color.parseColor("#" + mCurrStyle.getBgColor()) == getActivity().getResources().getColor(R.color.green)) {
            this.mGreenBackground.setChecked(true);
            this.mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_green_background));
            this.mSettingsBackgroundColorSelector.setChecked(true);
            this.mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.green));
        } else if (Color.parseColor("#" + mCurrStyle.getBgColor()) == getActivity().getResources().getColor(R.color.yellow)) {
            this.mYellowBackground.setChecked(true);
            this.mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_yellow_background));
            this.mSettingsBackgroundColorSelector.setChecked(true);
            this.mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.yellow));
        } else if (Color.parseColor("#" + mCurrStyle.getBgColor()) == getActivity().getResources().getColor(R.color.red)) {
            this.mRedBackground.setChecked(true);
            this.mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_red_background));
            this.mSettingsBackgroundColorSelector.setChecked(true);
            this.mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.red));
        } else if (Color.parseColor("#" + mCurrStyle.getBgColor()) == getActivity().getResources().getColor(R.color.cyan)) {
            this.mCyanBackground.setChecked(true);
            this.mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_cyan_background));
            this.mSettingsBackgroundColorSelector.setChecked(true);
            this.mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.cyan));
        } else if (Color.parseColor("#" + mCurrStyle.getBgColor()) == getActivity().getResources().getColor(R.color.purple)) {
            this.mPurpleBackground.setChecked(true);
            this.mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_purple_background));
            this.mSettingsBackgroundColorSelector.setChecked(true);
            this.mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.purple));
        } else if (Color.parseColor("#" + mCurrStyle.getBgColor()) == getActivity().getResources().getColor(R.color.winered)) {
            this.mWineredBackground.setChecked(true);
            this.mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_winered_background));
            this.mSettingsBackgroundColorSelector.setChecked(true);
            this.mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.winered));
        } else if (Color.parseColor("#" + mCurrStyle.getBgColor()) == getActivity().getResources().getColor(R.color.darklightcyan)) {
            this.mDarklightcyanBackground.setChecked(true);
            this.mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_darklightcyan_background));
            this.mSettingsBackgroundColorSelector.setChecked(true);
            this.mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.darklightcyan));
        } else if (Color.parseColor("#" + mCurrStyle.getBgColor()) == getActivity().getResources().getColor(R.color.darkwinered)) {
            this.mDarkwineredBackground.setChecked(true);
            this.mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_darkwinered_background));
            this.mSettingsBackgroundColorSelector.setChecked(true);
            this.mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.darkwinered));
        } else if (Color.parseColor("#" + mCurrStyle.getBgColor()) == getActivity().getResources().getColor(R.color.drakpurple)) {
            this.mDrakpurpleBackground.setChecked(true);
            this.mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_drakpurple_background));
            this.mSettingsBackgroundColorSelector.setChecked(true);
            this.mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.drakpurple));
        } else if (Color.parseColor("#" + mCurrStyle.getBgColor()) == getActivity().getResources().getColor(R.color.saffronyellow)) {
            this.mSaffronyellowBackground.setChecked(true);
            this.mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_saffronyellow_background));
            this.mSettingsBackgroundColorSelector.setChecked(true);
            this.mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.saffronyellow));
        } else if (Color.parseColor("#" + mCurrStyle.getBgColor()) == getActivity().getResources().getColor(R.color.white)) {
            // Last background branch. If nothing matched, the summary keeps what setupData set
            // before calling setColor.
            this.mWhiteBackground.setChecked(true);
            this.mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_white_background));
            this.mSettingsBackgroundColorSelector.setChecked(true);
            this.mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        }

    }

    /**
     * Runs on every return to the screen: the action bar is set up first, then apps and styles are
     * reloaded and the preview is reset from stored data. Colors touched but not submitted are
     * therefore replaced by the stored values on resume.
     */
    @Override
    public void onResume() {
        Log.v(TAG, "onCreateView");
        super.onResume();
        setupActionBar();
        setupData();
    }

    /**
     * Configures the shared action bar. The cast assumes getActionBarFragment returns a
     * SettingsActionBar and throws ClassCastException otherwise. The left side becomes a button
     * with the back text and the pink left background, the right side shows nothing, and the title
     * is the color settings string.
     */
    private void setupActionBar() {
        SettingsActionBar actionBar = (SettingsActionBar) this.getActionBarFragment();
        actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_BUTTON);
        actionBar.getLeftButtonText().setText(this.getString(R.string.guidewit_actionbar_button_back));
        actionBar.getLeftButtonText().setBackgroundResource(R.drawable.ab_pink_left);

        actionBar.setRightItemType(ActionBarFragment.ITEM_TYPE_NONE);
        actionBar.setTitleText(getString(R.string.setting_color_title), 1);
    }

    /**
     * Loads the apps and stored styles, seeds a style list when none is stored, and shows the
     * stored style of the app at mCalendarChoiceIndex, setting mStyleIndex to its position or -1.
     */
    public void setupData() {
        // Both DAOs are built on getActivity(), so this needs the fragment to be attached;
        // onResume provides that.
        AppsDao appDao = new AppsDao(getActivity());
        this.mApps = appDao.getApps();

        StyleConfigDao dao = new StyleConfigDao(getActivity());
        this.mStyleConfig = dao.getStyleConfig();
        // An empty stored list is initialised and read again, so the lookup below can find the
        // seeded styles.
        if (this.mStyleConfig.getStyleList().size() == 0) {
            // Seeds storage only when the read found no styles, so a list that already has entries
            // is never reinitialised here.
            dao.initStyleConfig(true);
            this.mStyleConfig = dao.getStyleConfig();
        }

        // A new map on each call means app ids from an earlier load do not remain.
        this.mKeys = new HashMap<String, String>();
        for (Style style : mStyleConfig.getStyleList()) {
            mKeys.put(style.getAppID(), "");
        }

        // Reloaded on every resume. The touch listeners read this array, so they rely on setupData
        // having run first.
        mColorList = getResources().getStringArray(R.array.settings_calendar_color);

        // Needs an app at mCalendarChoiceIndex; an empty app list makes get throw
        // IndexOutOfBoundsException here.
        this.mSettingColorCalendarChoice.setText(mApps.getApps().get(this.mCalendarChoiceIndex).getName());
        // The style is looked up by app id as the wheel listener does; a new default one is used
        // if the chosen app has none stored.
        String appId = mApps.getApps().get(this.mCalendarChoiceIndex).getId();
        // Uses the same -1 start and the same first case-insensitive match as the wheel listener,
        // so both paths leave mStyleIndex in the same state for the same app.
        this.mStyleIndex = -1;
        for (int i = 0; i < mStyleConfig.getStyleConfigCount(); i++) {
            if (appId.equalsIgnoreCase(mStyleConfig.getStyleList().get(i).getAppID())) {
                this.mStyleIndex = i;
                break;
            }
        }
        if (-1 == this.mStyleIndex) {
            this.mCurrStyle = new Style(appId, mApps.getApps().get(this.mCalendarChoiceIndex).getName(), "000000", "ffffff");
        } else {
            this.mCurrStyle = this.mStyleConfig.getStyleList().get(this.mStyleIndex);
        }
        // Shows black on the background summary before setColor runs, so black is what appears
        // when the stored background matches none of the sixteen resources; a match overrides it.
        this.mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_black_background));
        this.mSettingsBackgroundColorSelector.setChecked(true);
        setColor();
    }

    /**
     * Installs thirty-two touch listeners, sixteen for text and sixteen for background, each tied
     * to a fixed mColorList index from 0 for black to 15 for white. Each returns true, which
     * consumes the event, so the RadioButton's own onTouchEvent does not run and checking is done
     * by hand with setChecked. A listener runs for every MotionEvent of a gesture, down, move and
     * up alike, repeating the same updates with the same result each time.
     */
    private void TouchListener(){
        // Black text, index 0. It checks the button, draws the summary, recolors the preview text
        // and stores the string in mCurrStyle.
        this.mBlackText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mBlackText.setChecked(true);
                mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_black_background));
                mSettingsTextColorSelector.setChecked(true);
                mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.black));
                // Only the in-memory style changes here; submit has to call saveColorConfig before
                // the choice is stored.
                mCurrStyle.setFontColor(mColorList[0]);
                return true;
            }
        });

        // Dark cyan text, index 1.
        this.mDarkcyanText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDarkcyanText.setChecked(true);
                mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_darkcyan_background));
                mSettingsTextColorSelector.setChecked(true);
                mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.darkcyan));
                // As in setColor, only the darkcyan and carnatio text listeners also call setWidth
                // and setHeight.
                mDarkcyanText.setWidth(R.dimen.settings_colors_button_checked_width);
                mDarkcyanText.setHeight(R.dimen.bobycal_bath_menu_item_margin_right);
                mCurrStyle.setFontColor(mColorList[1]);
                return true;
            }
        });

        // Carnatio text, index 2, with the same extra size calls as darkcyan.
        this.mCarnatioText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCarnatioText.setChecked(true);
                mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_carnatio_background));
                mSettingsTextColorSelector.setChecked(true);
                mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.carnatio));
                mCarnatioText.setWidth(R.dimen.settings_colors_button_checked_width);
                mCarnatioText.setHeight(R.dimen.bobycal_bath_menu_item_margin_right);
                mCurrStyle.setFontColor(mColorList[2]);
                return true;
            }
        });

        // Dark blue text, index 3.
        this.mDarkblueText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDarkblueText.setChecked(true);
                mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_darkblue_background));
                mSettingsTextColorSelector.setChecked(true);
                mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.darkblue));
                mCurrStyle.setFontColor(mColorList[3]);
                return true;
            }
        });

        // Light blue text, index 4.
        this.mLightblueText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mLightblueText.setChecked(true);
                mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_lightblue_background));
                mSettingsTextColorSelector.setChecked(true);
                mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.lightblue));
                mCurrStyle.setFontColor(mColorList[4]);
                return true;
            }
        });

        // Green text, index 5.
        this.mGreenText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGreenText.setChecked(true);
                mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_green_background));
                mSettingsTextColorSelector.setChecked(true);
                mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.green));
                mCurrStyle.setFontColor(mColorList[5]);
                return true;
            }
        });

        // Yellow text, index 6.
        this.mYellowText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mYellowText.setChecked(true);
                mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_yellow_background));
                mSettingsTextColorSelector.setChecked(true);
                mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.yellow));
                mCurrStyle.setFontColor(mColorList[6]);
                return true;
            }
        });

        // Red text, index 7.
        this.mRedText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mRedText.setChecked(true);
                mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_red_background));
                mSettingsTextColorSelector.setChecked(true);
                mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.red));
                mCurrStyle.setFontColor(mColorList[7]);
                return true;
            }
        });

        // Cyan text, index 8.
        this.mCyanText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCyanText.setChecked(true);
                mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_cyan_background));
                mSettingsTextColorSelector.setChecked(true);
                mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.cyan));
                mCurrStyle.setFontColor(mColorList[8]);
                return true;
            }
        });

        // Purple text, index 9.
        this.mPurpleText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPurpleText.setChecked(true);
                mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_purple_background));
                mSettingsTextColorSelector.setChecked(true);
                mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.purple));
                mCurrStyle.setFontColor(mColorList[9]);
                return true;
            }
        });

        // Wine red text, index 10.
        this.mWineredText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mWineredText.setChecked(true);
                mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_winered_background));
                mSettingsTextColorSelector.setChecked(true);
                mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.winered));
                mCurrStyle.setFontColor(mColorList[10]);
                return true;
            }
        });

        // Dark light cyan text, index 11.
        this.mDarklightcyanText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDarklightcyanText.setChecked(true);
                mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_darklightcyan_background));
                mSettingsTextColorSelector.setChecked(true);
                mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.darklightcyan));
                mCurrStyle.setFontColor(mColorList[11]);
                return true;
            }
        });

        // Dark wine red text, index 12.
        this.mDarkwineredText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDarkwineredText.setChecked(true);
                mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_darkwinered_background));
                mSettingsTextColorSelector.setChecked(true);
                mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.darkwinered));
                mCurrStyle.setFontColor(mColorList[12]);
                return true;
            }
        });

        // Drakpurple text, index 13.
        this.mDrakpurpleText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDrakpurpleText.setChecked(true);
                mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_drakpurple_background));
                mSettingsTextColorSelector.setChecked(true);
                mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.drakpurple));
                mCurrStyle.setFontColor(mColorList[13]);
                return true;
            }
        });

        // Saffron yellow text, index 14.
        this.mSaffronyellowText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSaffronyellowText.setChecked(true);
                mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_saffronyellow_background));
                mSettingsTextColorSelector.setChecked(true);
                mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.saffronyellow));
                mCurrStyle.setFontColor(mColorList[14]);
                return true;
            }
        });

        // White text, index 15, the highest index the listeners read.
        this.mWhiteText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mWhiteText.setChecked(true);
                mSettingsTextColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_white_background));
                mSettingsTextColorSelector.setChecked(true);
                mSettingColorShowExample.setTextColor(getActivity().getResources().getColor(R.color.white));
                mCurrStyle.setFontColor(mColorList[15]);
                return true;
            }
        });

        // Background listeners use the same index map as the text ones. Touching the first button
        // in both rows stores mColorList[0] as both font color and background color, which the
        // preview shows as text that matches its background.
        this.mBlackBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mBlackBackground.setChecked(true);
                mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_black_background));
                mSettingsBackgroundColorSelector.setChecked(true);
                mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
                // setBgColor leaves the font color as it is, so text and background choices can be
                // made in any order before submit.
                mCurrStyle.setBgColor(mColorList[0]);
                return true;
            }
        });

        // Dark cyan background, index 1.
        this.mDarkcyanBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDarkcyanBackground.setChecked(true);
                mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_darkcyan_background));
                mSettingsBackgroundColorSelector.setChecked(true);
                mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.darkcyan));
                mCurrStyle.setBgColor(mColorList[1]);
                return true;
            }
        });

        // Carnatio background, index 2. Unlike the text listener, it makes no size calls.
        this.mCarnatioBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCarnatioBackground.setChecked(true);
                mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_carnatio_background));
                mSettingsBackgroundColorSelector.setChecked(true);
                mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.carnatio));
                mCurrStyle.setBgColor(mColorList[2]);
                return true;
            }
        });

        // Dark blue background, index 3.
        this.mDarkblueBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDarkblueBackground.setChecked(true);
                mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_darkblue_background));
                mSettingsBackgroundColorSelector.setChecked(true);
                mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.darkblue));
                mCurrStyle.setBgColor(mColorList[3]);
                return true;
            }
        });

        // Light blue background, index 4.
        this.mLightblueBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mLightblueBackground.setChecked(true);
                mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_lightblue_background));
                mSettingsBackgroundColorSelector.setChecked(true);
                mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.lightblue));
                mCurrStyle.setBgColor(mColorList[4]);
                return true;
            }
        });

        // Green background, index 5.
        this.mGreenBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGreenBackground.setChecked(true);
                mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_green_background));
                mSettingsBackgroundColorSelector.setChecked(true);
                mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.green));
                mCurrStyle.setBgColor(mColorList[5]);
                return true;
            }
        });

        // Yellow background, index 6.
        this.mYellowBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mYellowBackground.setChecked(true);
                mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_yellow_background));
                mSettingsBackgroundColorSelector.setChecked(true);
                mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.yellow));
                mCurrStyle.setBgColor(mColorList[6]);
                return true;
            }
        });

        // Red background, index 7.
        this.mRedBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mRedBackground.setChecked(true);
                mSettingsBackgroundColorSelector.setChecked(true);
                mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_red_background));
                mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.red));
                mCurrStyle.setBgColor(mColorList[7]);
                return true;
            }
        });

        // Cyan background, index 8.
        this.mCyanBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCyanBackground.setChecked(true);
                mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_cyan_background));
                mSettingsBackgroundColorSelector.setChecked(true);
                mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.cyan));
                mCurrStyle.setBgColor(mColorList[8]);
                return true;
            }
        });

        // Purple background, index 9.
        this.mPurpleBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPurpleBackground.setChecked(true);
                mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_purple_background));
                mSettingsBackgroundColorSelector.setChecked(true);
                mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.purple));
                mCurrStyle.setBgColor(mColorList[9]);
                return true;
            }
        });

        // Wine red background, index 10.
        this.mWineredBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mWineredBackground.setChecked(true);
                mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_winered_background));
                mSettingsBackgroundColorSelector.setChecked(true);
                mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.winered));
                mCurrStyle.setBgColor(mColorList[10]);
                return true;
            }
        });

        // Dark light cyan background, index 11.
        this.mDarklightcyanBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDarklightcyanBackground.setChecked(true);
                mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_darklightcyan_background));
                mSettingsBackgroundColorSelector.setChecked(true);
                mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.darklightcyan));
                mCurrStyle.setBgColor(mColorList[11]);
                return true;
            }
        });

        // Dark wine red background, index 12.
        this.mDarkwineredBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDarkwineredBackground.setChecked(true);
                mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_darkwinered_background));
                mSettingsBackgroundColorSelector.setChecked(true);
                mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.darkwinered));
                mCurrStyle.setBgColor(mColorList[12]);
                return true;
            }
        });

        // Drakpurple background, index 13.
        this.mDrakpurpleBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDrakpurpleBackground.setChecked(true);
                mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_drakpurple_background));
                mSettingsBackgroundColorSelector.setChecked(true);
                mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.drakpurple));
                mCurrStyle.setBgColor(mColorList[13]);
                return true;
            }
        });

        // Saffron yellow background, index 14.
        this.mSaffronyellowBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSaffronyellowBackground.setChecked(true);
                mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_saffronyellow_background));
                mSettingsBackgroundColorSelector.setChecked(true);
                mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.saffronyellow));
                mCurrStyle.setBgColor(mColorList[14]);
                return true;
            }
        });

        // White background, index 15. A color array shorter than sixteen entries makes this touch
        // throw.
        this.mWhiteBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mWhiteBackground.setChecked(true);
                mSettingsBackgroundColorSelector.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.setting_color_white_background));
                mSettingsBackgroundColorSelector.setChecked(true);
                mSettingColorShowExample.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                mCurrStyle.setBgColor(mColorList[15]);
                return true;
            }
        });
    }

    /**
     * Commits mCurrStyle into mStyleConfig, then writes the whole config through a new
     * StyleConfigDao.
     */
    private void saveColorConfig() {
        // mCurrStyle stays null until setupData or a wheel pick sets it; until then submit does
        // nothing.
        if (mCurrStyle != null) {
            StyleConfigDao dao = new StyleConfigDao(getActivity());

            if (this.mStyleIndex == -1) {
                this.mStyleConfig.addStyle(this.mCurrStyle);
                // The appended style is the last entry. For example, with 4 stored styles it lands
                // at index 4, so a second submit for the same app takes the update branch instead
                // of appending a duplicate.
                mStyleIndex = this.mStyleConfig.getStyleConfigCount() - 1;
            } else {
                // The edited style is passed to updateStyle; how it locates the stored entry is up
                // to StyleConfig.
                this.mStyleConfig.updateStyle(this.mCurrStyle);
            }

             // A toast confirms only a true return; a false return shows nothing, and the
             // in-memory list keeps the change.
             if (dao.saveStyleConfig(this.mStyleConfig)) {
                 this.showToast(getString(R.string.save_ok));
             }
         }
    }
}
