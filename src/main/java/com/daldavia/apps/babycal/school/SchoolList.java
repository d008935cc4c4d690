/*
 * Shows the stored schools as a list, with lesson name, school name, phone and a five-star rating
 * on each row, and lets the user open a school for editing or delete it. The origin page passed to
 * newInstance picks which action bar type and which content container are used. Each onResume
 * reloads the profile from SchoolDao, and the adapter reads mSchoolProfile directly, so the list
 * always follows the profile the fragment currently holds. An Edit/Done button toggles isEditMode,
 * which shows a delete button on each row. A delete goes through a confirm dialog, then saves and
 * refreshes both the list and the count in the title.
 */
package com.daldavia.apps.babycal.school;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseListFragment;
import com.daldavia.base.calendar.CalendarActionBar;
import com.daldavia.base.settings.SettingsActionBar;
import com.daldavia.base.ui.BabycalToast;
import com.daldavia.base.ui.ConfirmDialogFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

public class SchoolList extends BabyCalBaseListFragment {
    private static final String TAG = "LessonInfoList";

    private static final String FROM_PAGE_KEY = "from_page_key";

    /**
     * Origin page read from the arguments. "page_settings" and "page_calendar" are matched
     * case-insensitively, and any other value, including null, selects the BabyCal action bar and
     * container.
     */
    private String mFromPage;

    private static final String SCHOOLLIST_KEY = "schoollist_key";

    /**
     * Profile whose school list backs the adapter. It is set from the arguments in onCreateView,
     * then replaced in every onResume by the profile loaded from SchoolDao, or by an empty profile
     * when none is stored.
     */
    private SchoolProfile mSchoolProfile;

    private ListView mListView;

    private MyLessonInfoAdapter adapter;

    /**
     * When true, rows show their delete button and the right action bar button reads Done instead
     * of Edit. It is reset to false whenever the view is rebuilt.
     */
    private boolean isEditMode;

    /**
     * Both values go into the arguments bundle, and onCreateView reads them back under the same
     * keys.
     */
    public static SchoolList newInstance(String fromPage, SchoolProfile schoolProfile) {
        SchoolList fragment = new SchoolList();
        Bundle args = new Bundle();
        args.putSerializable(FROM_PAGE_KEY, fromPage);

        args.putSerializable(SCHOOLLIST_KEY, schoolProfile);
        fragment.setArguments(args);
        return fragment;
    }

    public SchoolList() {
        super();
        Log.v(TAG, "constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        Bundle args = getArguments();
        // Arguments must have been set, as newInstance does. A fragment built with the bare
        // constructor has none to read here.
        mFromPage = (String) args.getSerializable(FROM_PAGE_KEY);

        Log.v(TAG, "onCreateView" + mFromPage);
        mSchoolProfile = (SchoolProfile) args.getSerializable(SCHOOLLIST_KEY);
        Log.v(TAG, "onCreateView" + mSchoolProfile);

        View view = inflater.inflate(R.layout.babycal_baby_list, container, false);

        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        // The inflated layout must contain a ListView with the id android.R.id.list.
        mListView = (ListView) view.findViewById(android.R.id.list);
        adapter = new MyLessonInfoAdapter(this.getActivity());
        mListView.setAdapter(adapter);
        isEditMode = false;

    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // Data is loaded before the action bar is set up because the title shows the school count
        // from the freshly loaded profile.
        setupData();
        setupActionBar();
    }

    private void setupActionBar() {
        // Each origin page has its own action bar class, and the cast requires
        // getActionBarFragment to return the matching type. The title is the lesson-info label
        // followed by the count in parentheses; for example, three schools give the label plus
        // "(3)".
        if ("page_settings".equalsIgnoreCase(mFromPage)) {
            SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
            setActionBarTitle(actionBar, getString(R.string.babycal_lesson_info) + "("
                    + mSchoolProfile.getSchoolCount() + ")");
            setActionBarLeftAsButton(actionBar, R.string.babycal_lesson_info);
            setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
        } else if ("page_calendar".equalsIgnoreCase(mFromPage)) {
            // The calendar branch sets no title here. It switches the bar to its detail-child
            // style and uses a back label on the left, and updateActionBarTitle still sets a title
            // for it after a delete.
            CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
            actionBar.setDetailChildStyle();
            setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
            setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);

        } else {
            BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
            setActionBarTitle(actionBar, getString(R.string.babycal_lesson_info) + "("
                    + mSchoolProfile.getSchoolCount() + ")");
            setActionBarLeftAsButton(actionBar, R.string.babycal_lesson_info);
            setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
        }
    }

    /**
     * Rewrites only the title. It is used after a delete so the count changes without rebuilding
     * the buttons.
     */
    private void updateActionBarTitle() {
        if ("page_settings".equalsIgnoreCase(mFromPage)) {
            SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
            setActionBarTitle(actionBar, getString(R.string.babycal_lesson_info) + "("
                    + mSchoolProfile.getSchoolCount() + ")");
        } else if ("page_calendar".equalsIgnoreCase(mFromPage)) {
            CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
            setActionBarTitle(actionBar, getString(R.string.babycal_lesson_info) + "("
                    + mSchoolProfile.getSchoolCount() + ")");
        } else {
            BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
            setActionBarTitle(actionBar, getString(R.string.babycal_lesson_info) + "("
                    + mSchoolProfile.getSchoolCount() + ")");
        }
    }

    private void setupData() {
        SchoolDao dao = new SchoolDao(getActivity());

        // Replaces the profile with the stored one. A null result becomes an empty profile so
        // getSchoolCount and the adapter can still run on it.
        mSchoolProfile = dao.getSchoolProfile();

        if (mSchoolProfile == null) {
            mSchoolProfile = new SchoolProfile();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The row position indexes straight into the profile's list, which is the same list the
        // adapter draws from.
        School school = mSchoolProfile.getSchoolList().get(position);
        if ("page_settings".equalsIgnoreCase(mFromPage)) {
            // The edit screen is pushed into the content container of the page this list was
            // opened from.
            pushFragment(R.id.settings_content_fragment, SchoolEdit.newInstance(mFromPage, school));
        } else if ("page_calendar".equalsIgnoreCase(mFromPage)) {
            pushFragment(R.id.calendar_content_fragment, SchoolEdit.newInstance(mFromPage, school));
        } else {
            pushFragment(R.id.babycal_content_fragment, SchoolEdit.newInstance(mFromPage, school));
        }
    }

    private int rightButtonText() {
        int resid = isEditMode ? R.string.done : R.string.edit;
        return resid;
    }

    private void resetActionBarRightButton() {
        if ("page_settings".equalsIgnoreCase(mFromPage)) {
            SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
            setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
        } else if ("page_calendar".equalsIgnoreCase(mFromPage)) {
            CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
            setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
        } else {
            BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
            setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
        }
    }

    private View.OnClickListener editButtonClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Flipping the mode, relabelling the right button and notifying the adapter together
            // make every visible row rebind and show or hide its delete button.
            if (isEditMode) {
                isEditMode = false;
                resetActionBarRightButton();
            } else {
                isEditMode = true;
                resetActionBarRightButton();
            }
            adapter.notifyDataSetChanged();

        }
    };

    private View.OnClickListener deleteButtonClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The button's tag is the school id set in getView. It is kept in deleteId until the
            // confirm dialog answers.
            deleteId = (String) v.getTag();
            showConfirm(R.string.confirm_delete, deleteConfirmListener);
        }
    };

    private String deleteId;

    private ConfirmDialogFragment.ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {

        @Override
        public void positiveButtonClicked() {
            // The school is removed from memory before saving and read back from the file when the
            // save fails. Only the success toast depends on the result.
            mSchoolProfile.removeSchool(deleteId);
            SchoolDao dao = new SchoolDao(getActivity());
            boolean result = dao.saveSchoolProfile(mSchoolProfile);

            if (result) {
                showToast(getString(R.string.delete_ok));
            } else {
                setupData();
            }
            // Runs after both outcomes so the list and the count in the title match the profile
            // held after the save or the reload.
            SchoolList.this.adapter.notifyDataSetChanged();
            updateActionBarTitle();
        }

        @Override
        public void negativeButtonClicked() {
            // nothing to do.
        }
    };

    private void showToast(String string) {
        // Short toast built through the app's toast helper and centered on screen.
        Toast toast = BabycalToast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Adapter with no data of its own: count, items and rows are read from the enclosing
     * fragment's mSchoolProfile at call time, so a replaced profile is picked up on the next
     * notifyDataSetChanged.
     */
    public class MyLessonInfoAdapter extends BaseAdapter {

        List<String> list = new ArrayList<String>();

        private LayoutInflater mInflater;

        public MyLessonInfoAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mSchoolProfile.getSchoolCount();
        }

        @Override
        public Object getItem(int position) {
            return mSchoolProfile.getSchoolList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so a row's id shifts when a school above it is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered. Its child views are
            // cached in a ViewHolder stored as the row's tag, so recycled rows skip the lookups.
            if (convertView == null) {

                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.babycal_school_list_item, null);

                holder.name = (TextView) convertView.findViewById(R.id.babycalLessonsName);
                holder.schoolInfo = (TextView) convertView.findViewById(R.id.babycalLessonSchoolInfo);

                holder.delete = (Button) convertView.findViewById(R.id.lessonInfoListDelete);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();

            }

            holder.name.setText(mSchoolProfile.getSchoolList().get(position).getLessonName());

            String text = getString(R.string.babycal_lesson_school_name)
                    + " "
                    + mSchoolProfile.getSchoolList().get(position).getSchoolName()
                    + "  "
                    + getString(R.string.babycal_lesson_school_tel)
                    + " "
                    + mSchoolProfile.getSchoolList().get(position).getTel()
                    + "  "
                    + getString(R.string.babycal_lesson_school_point)
                    + " "
                    + getPointString(mSchoolProfile.getSchoolList().get(position).getPoint());

            holder.schoolInfo.setText(text);
            if (isEditMode) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
            // Tag and listener are set on every bind because a recycled row may have shown another
            // school. The tag carries the id that the delete listener reads.
            holder.delete.setTag(mSchoolProfile.getSchoolList().get(position).getId());
            holder.delete.setOnClickListener(deleteButtonClicked);

            // Rows alternate backgrounds: even positions such as 0 and 2 are white, and odd ones
            // use the base background colour.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.color.white);
            } else {

                convertView.setBackgroundResource(R.color.babycal_base_background);
            }

            return convertView;
        }

        /**
         * Maps a rating from "1" to "5" to five star glyphs, that many solid ones followed by
         * hollow ones; for example, "3" gives three solid then two hollow. Any other value,
         * including null, yields an empty string.
         */
        private String getPointString(String point) {
            String result = "";
            if ("1".equals(point)) {
                result = getString(R.string.babycal_hospital_solid_star)
                        + getString(R.string.babycal_hospital_hollow_star)
                        + getString(R.string.babycal_hospital_hollow_star)
                        + getString(R.string.babycal_hospital_hollow_star)
                        + getString(R.string.babycal_hospital_hollow_star);
            } else if ("2".equals(point)) {
                result = getString(R.string.babycal_hospital_solid_star)
                        + getString(R.string.babycal_hospital_solid_star)
                        + getString(R.string.babycal_hospital_hollow_star)
                        + getString(R.string.babycal_hospital_hollow_star)
                        + getString(R.string.babycal_hospital_hollow_star);
            } else if ("3".equals(point)) {
                result = getString(R.string.babycal_hospital_solid_star)
                        + getString(R.string.babycal_hospital_solid_star)
                        + getString(R.string.babycal_hospital_solid_star)
                        + getString(R.string.babycal_hospital_hollow_star)
                        + getString(R.string.babycal_hospital_hollow_star);
            } else if ("4".equals(point)) {
                result = getString(R.string.babycal_hospital_solid_star)
                        + getString(R.string.babycal_hospital_solid_star)
                        + getString(R.string.babycal_hospital_solid_star)
                        + getString(R.string.babycal_hospital_solid_star)
                        + getString(R.string.babycal_hospital_hollow_star);
            } else if ("5".equals(point)) {
                result = getString(R.string.babycal_hospital_solid_star)
                        + getString(R.string.babycal_hospital_solid_star)
                        + getString(R.string.babycal_hospital_solid_star)
                        + getString(R.string.babycal_hospital_solid_star)
                        + getString(R.string.babycal_hospital_solid_star);
            }

            return result;

        }
    }

    /**
     * Cache of one row's child views, kept as that row view's tag.
     */
    public final class ViewHolder {
        public TextView name;

        public TextView schoolInfo;

        public Button delete;

    }

}
