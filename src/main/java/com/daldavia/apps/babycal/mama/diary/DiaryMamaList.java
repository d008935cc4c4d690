/*
 * Shows diary entries as a paged list in which an edit mode adds a delete button to each row. The
 * event passed to newInstance is read from the arguments in onCreateView. onResume then reloads it
 * from DiaryMamaDao under the mom folder, so mDiaryEvent is the one list that the inner adapter,
 * the action bar title and the load-more footer all read. The adapter shows at most its
 * display-row count, and the footer asks for displaySize more rows. Deleting a row goes through a
 * confirm dialog, then saves and refreshes the title, rows and footer; tapping a row opens
 * DiaryMamaEdit for that entry.
 */
package com.daldavia.apps.babycal.mama.diary;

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

import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseAdapter;
import com.daldavia.apps.babycal.ui.BabyCalBaseListFragment;
import com.daldavia.base.ui.BabycalToast;
import com.daldavia.base.ui.ConfirmDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.daldavia.fw.R;

public class DiaryMamaList extends BabyCalBaseListFragment {

    private static final String TAG = "DiaryList";

    private static final String DIARYLIST_KEY = "diarylist_key";

    private MyDiaryAdapter adapter;
    private ListView mListView;
    /**
     * Rows added per page, read from an integer resource in onCreateView; it is the adapter's
     * starting row count and the amount each load-more press asks for.
     */
    private int displaySize;
    private DiaryMamaEvent mDiaryEvent;
    private View loadMoreView;
    /**
     * Decides whether getView shows the delete buttons and whether the right action bar button
     * reads done or edit.
     */
    private boolean isEditMode;
    /**
     * Row position waiting for delete confirmation; it is kept in a field because the dialog
     * answers later through deleteConfirmListener.
     */
    private int deleteIndex;
    private TextView loadMoreButton;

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
            // Rebinds every visible row so the delete buttons appear or disappear at once.
            adapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener deleteButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag is the row position set in getView, which is also the index into the diary
            // list, because rows map to entries from position 0.
            deleteIndex = (Integer) v.getTag();
            showConfirm(R.string.confirm_delete, deleteConfirmListener);
        }
    };

    private ConfirmDialogFragment.ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {
        @Override
        public void positiveButtonClicked() {
            // The entry leaves the in-memory list first and is read back if saving fails. Only the
            // title count and the toast depend on a successful save.
            mDiaryEvent.removeDiary(deleteIndex);
            String path = getMomFolder();

            // A new DAO is built for each save, pointing at the same mom folder that setupData
            // reads from.
            DiaryMamaDao dao = new DiaryMamaDao(getActivity(), path);

            if (dao.saveDiaryEvent(mDiaryEvent)) {
                BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
                // The title count is the list size after removal, for example 7 entries become
                // "(6)".
                setActionBarTitle(
                        actionBar,
                        getString(R.string.babycal_mama_diary_recordContent1) + "(" + mDiaryEvent.getDiaryList().size() + ")");
                showToast(getString(R.string.delete_ok));
            } else {
                setupData();
            }
            // Redrawn in both cases so the rows follow the list.
            adapter.notifyDataSetChanged();
            // The footer is checked again because the list shrank: with 11 entries and 10 shown,
            // one delete leaves 10 of 10 and the footer is hidden.
            setupLoadMoreView();
        }

        @Override
        public void negativeButtonClicked() {
        }
    };

    /**
     * The event travels as a Serializable argument, so it can be read back in onCreateView;
     * onResume later replaces it with the stored data.
     */
    public static DiaryMamaList newInstance(DiaryMamaEvent diaryEvent) {
        DiaryMamaList fragment = new DiaryMamaList();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DIARYLIST_KEY, diaryEvent);
        fragment.setArguments(bundle);
        return fragment;
    }

    public DiaryMamaList() {
        Log.v(TAG, "constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        mDiaryEvent = (DiaryMamaEvent) getArguments().getSerializable(
                DIARYLIST_KEY);
        Log.v(TAG, "onCreateView" + mDiaryEvent);
        View view = inflater.inflate(
                R.layout.babycal_mama_diary_list, container,
                false);

        // load more view
        loadMoreView = inflater.inflate(R.layout.babycal_list_loadmore, null);
        loadMoreButton = (TextView) loadMoreView.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreData();
                adapter.notifyDataSetChanged();
            }
        });

        displaySize = getResources().getInteger(R.integer.babycal_list_item_count);

        setupViews(view);

        return view;
    }

    private void setupViews(View view) {
        // ListView
        mListView = (ListView) view.findViewById(android.R.id.list);
        // The footer is added before setAdapter, which older ListView versions require.
        mListView.addFooterView(loadMoreView);
        // The adapter reads the outer mDiaryEvent field on each call, so replacing mDiaryEvent in
        // setupData also changes what the adapter shows.
        adapter = new MyDiaryAdapter(getActivity(), displaySize);
        mListView.setAdapter(adapter);
        isEditMode = false;
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // load data
        setupData();
        // setup actionbar
        setupActionBar();
        // setup loadMoreView's visibility
        setupLoadMoreView();

    }

    private void setupActionBar() {
        BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
        actionBar.setMamaStyle();
        // title
        setActionBarTitle(
                actionBar,
                getString(R.string.babycal_mama_diary_recordContent1) + "(" + mDiaryEvent.getDiaryList().size() + ")");
        // left
        setActionBarLeftAsImageButton(actionBar, R.drawable.cbtn_diary_b);
        // right
        setActionBarRightAsButton(actionBar, rightButtonText(),
                editButtonClicked);
        setActionLeftImageHidden(actionBar, true);
    }

    private void setupLoadMoreView() {
        // The footer shows only while entries remain beyond the rows the adapter exposes; for
        // example, 25 entries with 10 rows shown keeps it visible.
        boolean loadmore = mDiaryEvent.getDiaryList().size() > adapter.getCount();

        if (loadmore) {
            loadMoreView.setVisibility(View.VISIBLE);
        } else {
            loadMoreView.setVisibility(View.GONE);
        }
    }

    private void setupData() {

        String path = getMomFolder();

        DiaryMamaDao dao = new DiaryMamaDao(getActivity(), path);
        // When the DAO returns null, an empty event takes its place so later size checks work on a
        // list of zero entries.
        mDiaryEvent = dao.getDiaryEvent();
        if (mDiaryEvent == null) {
            mDiaryEvent = new DiaryMamaEvent();
        }
    }

    private void loadMoreData() {
        adapter.addDisplayRows(displaySize);
        setupLoadMoreView();
    }

    private int rightButtonText() {
        return isEditMode ? R.string.done : R.string.edit;
    }

    /**
     * Reads fixed positions: year 0-3, month 5-6, day 8-9, hour 11-12, minute 14-15; other
     * characters are ignored. It throws if the string has fewer than 16 characters or a field is
     * not numeric. Fields are joined zero-padded, as yyyyMMddHHmm.
     */
    public long setTimeForMat(String retTime) {
        // The method's documentation above gives the layout; the joined result has twelve digits
        // for a four-digit year, and its numeric order matches time order.
        int year = Integer.parseInt(retTime.substring(0, 4));
        int month = Integer.parseInt(retTime.substring(5, 7));
        int day = Integer.parseInt(retTime.substring(8, 10));
        int hour = Integer.parseInt(retTime.substring(11, 13));
        int minute = Integer.parseInt(retTime.substring(14, 16));
        String time = String.format("%04d%02d%02d%02d%02d", year, month, day, hour, minute);
        long rTime = Long.parseLong(time);
        return rTime;
    }

    private void resetActionBarRightButton() {
        BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
        setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The list position is also the index of the entry; "list" is passed along with the entry
        // and its index to DiaryMamaEdit.
        pushFragment(R.id.babycal_content_fragment,
                DiaryMamaEdit.newInstance(mDiaryEvent.getDiaryList().get(position), position, "list")
                );

    }

    private void showToast(String string) {
        Toast toast = BabycalToast.makeText(getActivity(), string,
                Toast.LENGTH_SHORT);
        // The toast is centered on screen, not placed at the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public class MyDiaryAdapter extends BabyCalBaseAdapter {
        List<String> list = new ArrayList<String>();

        public MyDiaryAdapter(Context context) {
            super(context);
        }

        public MyDiaryAdapter(Context context, int displayRows) {
            super(context, displayRows);
        }

        @Override
        public int getCount() {
            // Row count is the smaller of the list size and the display rows; for example, 25
            // entries with 10 rows gives 10, and 4 entries gives 4.
            return (mDiaryEvent.getDiaryList().size() <= getDisplayRows()) ?
                    mDiaryEvent.getDiaryList().size()
                    : getDisplayRows();
        }

        @Override
        public Object getItem(int position) {
            return mDiaryEvent.getDiaryList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows look up their child views once and store them in a ViewHolder tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(
                        R.layout.babycal_mama_diary_list_item, null);
                holder.time = (TextView) convertView
                        .findViewById(R.id.babycalMamDiaryDate);
                holder.memo = (TextView) convertView
                        .findViewById(R.id.babycalMamDiaryMemo);

                holder.mind = (ImageView) convertView.findViewById(R.id.babycalMamDiaryMind);

                // Delete button
                holder.delete = (Button) convertView.findViewById(R.id.babycalMamDiaryDeleteButton);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                Log.v(TAG, "holder-->" + holder);
            }

            list.add(mDiaryEvent.getDiaryList().get(position).getRegisteDateTime());
            Collections.sort(list);

            holder.time.setText(mDiaryEvent.getDiaryList().get(position).getRegisteDateTime());
            holder.memo.setText(mDiaryEvent.getDiaryList().get(position).getMemo());
            String mind = mDiaryEvent.getDiaryList().get(position)
                    .getMind();
            // The mind value "0", "1" or "2" selects one of three icons.
            if ("0".equals(mind)) {
                holder.mind.setImageResource(R.drawable.cbtn_focus1_m);
            } else if ("1".equals(mind)) {
                holder.mind.setImageResource(R.drawable.cbtn_focus2_m);
            } else if ("2".equals(mind)) {
                holder.mind.setImageResource(R.drawable.cbtn_focus3_m);
            }
            if (isEditMode) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }

            // Tag and listener are set on every bind because a recycled row may now stand for a
            // different position.
            holder.delete.setTag(position);
            holder.delete.setOnClickListener(deleteButtonClicked);

            // Even positions get a white background and odd positions the menu color, giving
            // alternating stripes.
            if ((position % 2) == 0) {
                convertView.setBackgroundResource(R.color.white);
            } else {
                convertView.setBackgroundResource(R.color.babycal_mama_menu);
            }
            return convertView;
        }
    }

    /**
     * ViewHolder
     */
    public final class ViewHolder {

        /**
         * Child views of one row, cached in the row's tag so that binding a recycled row skips
         * findViewById.
         */
        public TextView time;
        public TextView memo;
        public ImageView mind;

        // DELETE
        public Button delete;
    }
}
