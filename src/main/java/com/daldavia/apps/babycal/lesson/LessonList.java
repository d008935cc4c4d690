/*
 * Shows the stored lessons of the current child folder as a paged list, with an edit mode for
 * deleting entries. On each resume it reloads the lessons through LessonDao and the schools
 * through SchoolDao. It then sets the action bar title with the lesson count and shows the
 * load-more footer only while rows remain hidden. MyLessonAdapter reads straight from mLessonEvent
 * and shows at most its display row limit, and each footer tap passes displaySize to
 * addDisplayRows. The edit button toggles isEditMode, which getView uses to show per-row delete
 * buttons; a delete is confirmed through a dialog, removes the entry by index and rewrites the
 * whole file.
 */
package com.daldavia.apps.babycal.lesson;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavia.apps.babycal.school.School;
import com.daldavia.apps.babycal.school.SchoolDao;
import com.daldavia.apps.babycal.school.SchoolProfile;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseAdapter;
import com.daldavia.apps.babycal.ui.BabyCalBaseListFragment;
import com.daldavia.base.ui.BabycalToast;
import com.daldavia.base.ui.ConfirmDialogFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

public class LessonList extends BabyCalBaseListFragment {

    private static final String LESSONLIST_KEY = "lessonlist_key";

    private static final String TAG = "LessonList";

    /**
     * The event travels as a Serializable argument, and onResume later replaces it with what is
     * read from storage.
     */
    public static LessonList newInstance(LessonEvent event) {
        LessonList fragment = new LessonList();
        Bundle bundle = new Bundle();
        bundle.putSerializable(LESSONLIST_KEY, event);
        fragment.setArguments(bundle);
        return fragment;
    }

    private LessonEvent mLessonEvent;
    private SchoolProfile mSchoolProfile;
    private ListView mListView;
    private TextView loadMoreButton;
    private View loadMoreView;
    private MyLessonAdapter adapter;
    /**
     * Rows shown at first and passed to addDisplayRows on each load-more tap, read from a resource
     * in onCreateView.
     */
    private int displaySize;
    /**
     * List index of the row whose delete button was tapped, kept until the confirm dialog answers.
     */
    private int deleteIndex;
    private boolean isEditMode;

    public LessonList() {
        Log.v(TAG, "constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        // Only a first value; setupData in onResume overwrites it with the stored file's contents.
        this.mLessonEvent = (LessonEvent)this.getArguments().getSerializable(LESSONLIST_KEY);
        Log.v(TAG, "onCreateView" + this.mLessonEvent);
        View view = inflater.inflate(R.layout.babycal_baby_list, container, false);

        // Inflated without a parent because setupViews attaches it later as the list footer.
        loadMoreView = inflater.inflate(R.layout.babycal_list_loadmore, null);
        loadMoreButton = (TextView) loadMoreView.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreData();
                // Redraws the rows after the display limit has been raised.
                adapter.notifyDataSetChanged();
            }
        });
        displaySize = getResources().getInteger(R.integer.babycal_list_item_count);
        setupViews(view);

        return view;
    }

    private void setupViews(View view) {
        mListView = (ListView) view.findViewById(android.R.id.list);
        // The footer is added before setAdapter, the order older ListView versions require for
        // footers.
        mListView.addFooterView(loadMoreView);
        adapter = new MyLessonAdapter(getActivity(), displaySize);
        mListView.setAdapter(adapter);
        isEditMode = false;
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();

        this.setupData();
        this.setupActionBar();
        this.setupLoadMoreView();
    }

    private void setupActionBar() {
        BabyCalActionBar actionBar = (BabyCalActionBar)this.getActionBarFragment();
        this.setActionBarTitle(actionBar, this.getString(R.string.babycal_lesson)+"("+mLessonEvent.getLessonList().size()+")");
        this.setActionBarLeftAsImageButton(actionBar, R.drawable.cbtn_lesson_b);
        this.setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
    }

    private void setupLoadMoreView() {
        // Example: 25 lessons with a limit of 10 give a count of 10, so the footer shows; once the
        // count reaches 25 it is hidden.
        boolean loadmore = mLessonEvent.getLessonList().size() > adapter.getCount() ? true : false;
        if (loadmore) {
            loadMoreView.setVisibility(View.VISIBLE);
        } else {
            loadMoreView.setVisibility(View.GONE);
        }
    }

    private void setupData() {
        String path = this.getCurrentChildFolder();

        LessonDao dao = new LessonDao(getActivity(), path);
        // A missing or unreadable file yields null, which is replaced by an empty event so the
        // title and adapter can still read the list size.
        mLessonEvent = dao.getLessonEvent();
        if (mLessonEvent == null) {
            mLessonEvent = new LessonEvent();
        }

        SchoolDao schoolDao = new SchoolDao(getActivity());
        mSchoolProfile = schoolDao.getSchoolProfile();
    }

    private void loadMoreData() {
        adapter.addDisplayRows(displaySize);
        this.setupLoadMoreView();
    }

    /**
     * Toggles edit mode, relabels the right button Done or Edit, and redraws the rows so delete
     * buttons appear or vanish.
     */
    private View.OnClickListener editButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
            // The tag is the row position set in getView, which equals the lesson's index in the
            // sorted list.
            deleteIndex = (Integer)v.getTag();
            showConfirm(R.string.confirm_delete, deleteConfirmListener);
        }
    };

    private ConfirmDialogFragment.ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {
        @Override
        public void positiveButtonClicked() {
            // The entry leaves memory first and is read back if the write fails. Only the title
            // and the toast depend on success.
            mLessonEvent.removeLesson(deleteIndex);
            String path = getCurrentChildFolder();
            LessonDao dao = new LessonDao(getActivity(), path);
            if (dao.saveLessonEvent(mLessonEvent)) {
                BabyCalActionBar actionBar = (BabyCalActionBar)getActionBarFragment();
                setActionBarTitle(actionBar, getString(R.string.babycal_lesson)+"("+mLessonEvent.getLessonList().size()+")");
                showToast(getString(R.string.delete_ok));
            } else {
                setupData();
            }
            adapter.notifyDataSetChanged();
            // Recomputes the footer because the removal may leave no hidden rows.
            setupLoadMoreView();
        }
        @Override
        public void negativeButtonClicked() {
            // do nothing.
        }
    };

    private int rightButtonText() {
        return isEditMode ? R.string.done : R.string.edit;
    }

    private void resetActionBarRightButton() {
        BabyCalActionBar actionBar = (BabyCalActionBar)this.getActionBarFragment();
        this.setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Hands the lesson and its list index to LessonEdit, with "list" as the third argument.
        pushFragment(R.id.babycal_content_fragment, LessonEdit.newInstance(mLessonEvent.getLessonList().get(position), position, "list"));
    }

    public class MyLessonAdapter extends BabyCalBaseAdapter {

        List<String> list = new ArrayList<String>();

        public MyLessonAdapter(Context context) {
            super(context);
        }

        public MyLessonAdapter(Context context, int displayRows) {
            super(context, displayRows);
        }

        @Override
        public int getCount() {
            // The smaller of the lesson count and the display limit, e.g. 7 lessons with a limit
            // of 10 gives 7.
            return mLessonEvent.getLessonList().size() <= getDisplayRows() ? mLessonEvent.getLessonList().size() : getDisplayRows();
        }

        @Override
        public Object getItem(int position) {
            return  mLessonEvent.getLessonList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.babycal_list_item_baby_3lines, null);

                holder.time = (TextView) convertView.findViewById(R.id.babycalBaby3ListItemDate);
                holder.info = (TextView) convertView.findViewById(R.id.babycalBaby3ListItemText);
                holder.memo = (TextView) convertView.findViewById(R.id.babycalBaby3ListItemMemo);
                holder.mind = (ImageView) convertView.findViewById(R.id.babycalBaby3ListItemMind);
                holder.delete = (Button) convertView.findViewById(R.id.babycalBaby3ListDeleteButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Cuts both times at fixed indices. For a registration value of length 16, it shows
            // characters 0-9, two spaces, characters 11-15, a tilde, then the end value from index
            // 11; both values need at least 11 characters.
            holder.time.setText(mLessonEvent.getLessonList().get(position).getRegisteDateTime().substring(0,10)+"  "+mLessonEvent.getLessonList().get(position).getRegisteDateTime().substring(11,mLessonEvent.getLessonList().get(position).getRegisteDateTime().toString().length())+"~"+mLessonEvent.getLessonList().get(position).getEndDateTime().substring(11,mLessonEvent.getLessonList().get(position).getEndDateTime().toString().length()));
            // A lesson whose school has been deleted shows the name it was kept with.
            School school = mSchoolProfile.getSchoolById(mLessonEvent.getLessonList().get(position).getSchoolId());

            // With a school found, this builds "School (Lesson) : attendance text"; otherwise it
            // uses the lesson's stored school name, then " : " and the attendance text.
            StringBuilder strText = new StringBuilder(5);
            if (school != null) {
                strText.append(school.getSchoolName());
                strText.append(" (");
                strText.append(school.getLessonName());
                strText.append(") : ");
            } else {
                strText.append(mLessonEvent.getLessonList().get(position).getSchoolName()).append(" : ");
            }
            strText.append(getAttendance(mLessonEvent.getLessonList().get(position).getAttendance()));
            holder.info.setText(strText.toString());

            holder.memo.setText(mLessonEvent.getLessonList().get(position).getMemo());

            String mind = mLessonEvent.getLessonList().get(position).getMind();
            // Codes "0", "1" and "2" pick one of three focus icons; other values set no image
            // here.
            if ("0".equals(mind)) {
                holder.mind.setImageResource(R.drawable.cbtn_focus1_m);
            } else if ("1".equals(mind)) {
                holder.mind.setImageResource(R.drawable.cbtn_focus2_m);
            } else if ("2".equals(mind)) {
                holder.mind.setImageResource(R.drawable.cbtn_focus3_m);
            }

            // Visibility is set on every call because recycled views keep the previous row's
            // state.
            if (isEditMode) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
            // The tag and listener are reset each time because a recycled button may have belonged
            // to another row.
            holder.delete.setTag(position);
            holder.delete.setOnClickListener(deleteButtonClicked);

            // Alternating backgrounds: even positions are white, odd positions use the base
            // background colour.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.color.white);
            } else {
                convertView.setBackgroundResource(R.color.babycal_base_background);
            }

            return convertView;
        }

        /**
         * Maps "0" and "1" to the attend and absent strings; any other code is shown as stored.
         */
        private String getAttendance( String attendance) {
            String strattendance = attendance;
            if ("0".equals(attendance)) {
                strattendance = getString(R.string.babycal_lesson_attend);
            } else if ("1".equals(attendance)) {
                strattendance = getString(R.string.babycal_lesson_absent);
            }
            return strattendance;
        }

    }

    /**
     * Caches the row's child views in the row's tag so getView skips findViewById on recycled
     * rows.
     */
    public final class ViewHolder {
        public TextView  time;
        public TextView  info;
        public TextView  memo;
        public ImageView mind;
        public Button    delete;
    }


    /**
     * Shows a short toast centred on screen.
     */
    private void showToast(String message) {
        Toast toast = BabycalToast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
