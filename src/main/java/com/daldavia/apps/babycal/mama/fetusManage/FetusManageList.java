/*
 * Builds one scrollable screen that merges the measurement records of every stored fetus (except
 * the profile entry whose id is "MomID_001") with the mother's own records, sorted in descending
 * order of their registration-time strings. setupData rebuilds the shared allList from the DAOs in
 * onCreateView, in onResume and after each delete; the adapter, the click handler and the delete
 * flow all read that list. Each entry is a two-element list of the record and its 0-based index in
 * its own stored record list, which is how edits and deletes find the stored record again. A
 * footer pages the rows, and an action-bar toggle shows per-row delete buttons that delete only
 * after a confirmation dialog.
 */
package com.daldavia.apps.babycal.mama.fetusManage;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.fetus.FetusProfile;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseAdapter;
import com.daldavia.apps.babycal.ui.BabyCalBaseListFragment;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.ui.BabycalToast;
import com.daldavia.base.ui.ConfirmDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.daldavia.fw.R;

public class FetusManageList extends BabyCalBaseListFragment {

    private static final String FETUS_MANAGE_LIST_KEY_FETUS = "fetus_key";

    /**
     * Argument key under which newInstance stores the mother's record event; onCreateView reads it
     * back.
     */
    private static final String FETUS_MANAGE_LIST_KEY_MOM = "mom_key";

    private static final String TAG = "DoctorList";

    private View loadMoreView;

    private TextView loadMoreButton;

    /**
     * Page size read from resources; passed to the adapter constructor and again to addDisplayRows
     * on each load-more tap.
     */
    private int displaySize;

    private MyDoctorAdapter adapter;

    private ListView mListView;

    /**
     * Shared row model: every element is [FetusRecord or MomRecord, Integer index in that record's
     * own event list]; the adapter, click handling and deletion all index into it by list
     * position.
     */
    private List<List<Object>> allList = new ArrayList<List<Object>>();

    /**
     * Toggled by the action bar's right button; controls whether each row's delete button is
     * visible.
     */
    private boolean isEditMode;

    private FetusRecordEvent mFetusRecordEvent;

    private MomRecordEvent mMomRecordEvent;

    private List<FetusRecordEvent> fetusRecordEventList;

    /**
     * Screen width in pixels, refreshed by setupData and used only by dip2px.
     */
    private int width;

    public FetusManageList() {
        Log.v(TAG, "constructor");
    }

    /**
     * Stores the mother's event as a serializable argument so it survives fragment recreation;
     * setupData later replaces it with the copy loaded from storage.
     */
    public static FetusManageList newInstance(MomRecordEvent me) {
        FetusManageList fragment = new FetusManageList();
        Bundle bundle = new Bundle();
        bundle.putSerializable(FETUS_MANAGE_LIST_KEY_MOM, me);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        // Requires creation through newInstance: with the no-argument constructor alone,
        // getArguments() returns null here.
        mMomRecordEvent = (MomRecordEvent) getArguments().getSerializable(FETUS_MANAGE_LIST_KEY_MOM);
        Log.v(TAG, "onCreateView" + mFetusRecordEvent + mMomRecordEvent);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.babycal_fetus_manage_list, container, false);
        // Inflated without a parent because it is attached later as a list footer rather than
        // placed in this layout.
        loadMoreView = inflater.inflate(R.layout.babycal_list_loadmore, null);
        loadMoreButton = (TextView) loadMoreView.findViewById(R.id.loadMoreButton);
        // Tapping the footer widens the visible window by one page and redraws the rows.
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadMoreData();
                adapter.notifyDataSetChanged();
            }
        });
        // The page size must be read before setupViews, which hands it to the adapter.
        displaySize = getResources().getInteger(R.integer.babycal_list_item_count);
        setupData();
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        mListView = (ListView) view.findViewById(android.R.id.list);
        // The footer is added before setAdapter, since older Android versions reject footers added
        // after an adapter is set.
        mListView.addFooterView(loadMoreView);
        adapter = new MyDoctorAdapter(getActivity(), displaySize);
        mListView.setAdapter(adapter);
        // Recreating the view always leaves delete mode, so the action bar label from
        // rightButtonText starts at "edit".
        isEditMode = false;
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // Reloading here makes changes saved on the pushed edit screen appear when returning to
        // this list; the title and footer both depend on the fresh allList, so they are set up
        // afterwards.
        setupData();
        setupActionBar();
        setupLoadMoreView();
    }

    private void setupActionBar() {
        BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
        actionBar.setMamaStyle();
        // The title shows the total number of merged records, not just the visible page, e.g. 12
        // records give the menu label followed by "(12)".
        setActionBarTitle(actionBar, getString(R.string.babycal_mama_menu_pre) + "(" + allList.size()
                + ")");
        setActionBarLeftAsImageButton(actionBar, R.drawable.cbtn_pre_mom_b);
        setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
        setActionLeftImageHidden(actionBar, true);
    }

    /**
     * The footer stays visible only while more records exist than the adapter shows, e.g. 25
     * records with 10 shown keeps it visible, and once 25 or more are shown it is hidden.
     */
    private void setupLoadMoreView() {
        boolean loadmore = false;
        if (allList.size() > adapter.getCount()) {
            loadmore = true;
        }

        if (loadmore) {
            loadMoreView.setVisibility(View.VISIBLE);
        } else {
            loadMoreView.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds allList from scratch on every call, so deleted or edited records never linger; the
     * list is cleared before any DAO reads.
     */
    private void setupData() {
        FetusDao fDao = new FetusDao(getActivity());
        FetusProfile fProfile = fDao.getFetusProfile();
        List<Fetus> fetusList = fProfile.getFetus();
        allList.clear();
        if (fetusList != null) {
            for (int i = 0; i < fetusList.size(); i++) {
                Fetus fetusTemp = fetusList.get(i);
                // The profile entry with this id (compared ignoring case) is skipped; the mother's
                // records are read separately from her own folder below.
                if (!"MomID_001".equalsIgnoreCase(fetusTemp.getBabyId())) {
                    String path = getFetusFolderById(fetusTemp.getBabyId());

                    FetusRecordDao fetusRecordDao = new FetusRecordDao(getActivity(), path);
                    FetusRecordEvent fetusRecordEventTemp = fetusRecordDao.getFetusRecordEvent();
                    // A fetus with no stored event contributes no rows; the empty event created
                    // here is not kept.
                    if (fetusRecordEventTemp == null) {
                        fetusRecordEventTemp = new FetusRecordEvent();
                    } else {
                        for (int j = 0; j < fetusRecordEventTemp.getFetusRecordList().size(); j++) {

                            List<Object> listTemp = new ArrayList<Object>();
                            listTemp.add(fetusRecordEventTemp.getFetusRecordList().get(j));
                            // Stores the record's position in its own event list, which survives
                            // the merge and sort and is later used as the index to edit or remove.
                            listTemp.add(j);// 0-index
                            allList.add(listTemp);
                        }
                    }
                }
            }
        }
        String pathMom = getMomFolder();
        MomRecordDao momdao = new MomRecordDao(getActivity(), pathMom);
        // Replaces the event passed in through the arguments with the one currently stored.
        mMomRecordEvent = momdao.getMomRecordEvent();
        if (mMomRecordEvent == null) {
            mMomRecordEvent = new MomRecordEvent();
        } else {
            for (int k = 0; k < mMomRecordEvent.getMomRecordList().size(); k++) {
                List<Object> listTempM = new ArrayList<Object>();

                listTempM.add(mMomRecordEvent.getMomRecordList().get(k));
                listTempM.add(k);
                allList.add(listTempM);
            }
        }
        // Sorting after both sources are merged interleaves fetus and mother records into one
        // order.
        sortFetusRecordList(allList);
        DisplayMetrics metrics = new DisplayMetrics();
        ((MainActivity) getActivity()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
    }

    /**
     * Widens the adapter's window by one page and then re-decides whether the footer is still
     * needed; the caller redraws the list.
     */
    private void loadMoreData() {
        adapter.addDisplayRows(displaySize);
        setupLoadMoreView();
    }

    /**
     * Adapter that renders allList directly, showing at most the base adapter's current
     * display-row count.
     */
    public class MyDoctorAdapter extends BabyCalBaseAdapter {
        List<String> list = new ArrayList<String>();

        public MyDoctorAdapter(Context context) {
            super(context);
        }

        public MyDoctorAdapter(Context context, int displayRows) {
            super(context, displayRows);
        }

        @Override
        public int getCount() {
            // Returns the smaller of the record count and the display-row limit, e.g. 25 records
            // with a limit of 10 give 10, and 4 records give 4.
            return allList.size() <= getDisplayRows() ? allList.size() : getDisplayRows();
        }

        @Override
        public Object getItem(int position) {
            // Returns the record itself, dropping the stored index.
            return allList.get(position).get(0);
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
                convertView = getInflater().inflate(R.layout.babycal_fetus_manage_list_item, null);
                holder.time = (TextView) convertView
                        .findViewById(R.id.babycalFetusManageListItemTime);
                holder.nameInfo = (TextView) convertView
                        .findViewById(R.id.babycalFetusManageListItemNameInfo);
                holder.info = (TextView) convertView.findViewById(R.id.babycalFetusManageListItemInfo);
                holder.memo = (TextView) convertView.findViewById(R.id.babycalFetusManageListItemMemo);
                holder.mind = (ImageView) convertView.findViewById(R.id.babycalFetusManageListItemMind);
                holder.delete = (Button) convertView
                        .findViewById(R.id.babycalFetusmanageListItemDelete);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Type decides the layout of the text: fetus rows show the fetus's first name and body
            // sizes, mother rows show a fixed label and her vital signs.
            if (allList.get(position).get(0) instanceof FetusRecord) {
                FetusRecord fRecordTemp = (FetusRecord) allList.get(position).get(0);
                holder.time.setText(fRecordTemp.getRegisteDateTime());

                // The fetus profile is reloaded from the DAO on every row bind; the record's
                // getFetusName value is used as the fetus id for the lookup.
                FetusDao fDao = new FetusDao(getActivity());
                FetusProfile fpTemp = fDao.getFetusProfile();
                Fetus fetusTemp = fpTemp.getFetusById(fRecordTemp.getFetusName());

                holder.nameInfo.setText(fetusTemp.getFirstName());

                List<String> list = new ArrayList<String>();
                String infoStr = "";

                // Each measurement is appended with its label only when non-empty, each followed
                // by a space, e.g. height "50" and weight "3000" give the height label, "50 ", the
                // weight label, "3000 ".
                if (!"".equalsIgnoreCase(fRecordTemp.getHeight())) {
                    infoStr += getString(R.string.babycal_fetus_manage_list_item_fetus_height);
                    infoStr += fRecordTemp.getHeight();
                    infoStr += " ";
                }
                if (!"".equalsIgnoreCase(fRecordTemp.getWeight())) {
                    infoStr += getString(R.string.babycal_fetus_manage_list_item_fetus_weight);
                    infoStr += fRecordTemp.getWeight();
                    infoStr += " ";
                }
                if (!"".equalsIgnoreCase(fRecordTemp.getChestCir())) {
                    infoStr += getString(R.string.babycal_fetus_manage_list_item_fetus_chest);
                    infoStr += fRecordTemp.getChestCir();
                    infoStr += " ";
                }
                if (!"".equalsIgnoreCase(fRecordTemp.getHeadCir())) {
                    infoStr += getString(R.string.babycal_fetus_manage_list_item_fetus_head);
                    infoStr += fRecordTemp.getHeadCir();
                    infoStr += " ";
                }

                Paint p = new Paint();
                holder.info.setText(infoStr);
                holder.memo.setText(fRecordTemp.getMemo());
                String mind = fRecordTemp.getMind();
                // The values "0", "1" and "2" each select one of three focus icons; any other
                // value sets no image here.
                if ("0".equals(mind)) {
                    holder.mind.setImageResource(R.drawable.cbtn_focus1_m);
                } else if ("1".equals(mind)) {
                    holder.mind.setImageResource(R.drawable.cbtn_focus2_m);
                } else if ("2".equals(mind)) {
                    holder.mind.setImageResource(R.drawable.cbtn_focus3_m);
                }
            } else {
                MomRecord mRecordTemp = (MomRecord) allList.get(position).get(0);
                holder.time.setText(mRecordTemp.getRegisteDateTime());
                holder.nameInfo
                        .setText(getString(R.string.babycal_fetus_manage_list_item_mom_name));

                String infoMomStr = "";

                if (!"".equalsIgnoreCase(mRecordTemp.getWeight())) {
                    infoMomStr += getString(R.string.babycal_fetus_manage_list_item_mom_weight);
                    infoMomStr += mRecordTemp.getWeight();
                    infoMomStr += " ";
                }

                if (!"".equalsIgnoreCase(mRecordTemp.getWest())) {
                    infoMomStr += getString(R.string.babycal_fetus_manage_list_item_mom_waist);
                    infoMomStr += mRecordTemp.getWest();
                    infoMomStr += " ";
                }
                if (!"".equalsIgnoreCase(mRecordTemp.getUterineBottomLength())) {
                    infoMomStr += getString(R.string.babycal_fetus_manage_list_item_mom_fundal);
                    infoMomStr += mRecordTemp.getUterineBottomLength();
                    infoMomStr += " ";
                }
                if (!"".equalsIgnoreCase(mRecordTemp.getPulse())) {
                    infoMomStr += getString(R.string.babycal_fetus_manage_list_item_mom_pulse);
                    infoMomStr += mRecordTemp.getPulse();
                    infoMomStr += " ";
                }

                // Blood pressure is shown as one item: the lower value after the label, then " - "
                // and the upper value, e.g. lower "70" and upper "120" give the label, "70 - 120
                // ".
                if (!"".equalsIgnoreCase(mRecordTemp.getBloodPressureDown())) {
                    infoMomStr += getString(R.string.babycal_fetus_manage_list_item_mom_blood_pressure);
                    infoMomStr += mRecordTemp.getBloodPressureDown();
                }

                if (!"".equalsIgnoreCase(mRecordTemp.getBloodPressureOn())) {
                    // When the lower value is empty the label is written here instead of the
                    // separator, so an upper value alone reads as the label then "120 ".
                    infoMomStr += "".equalsIgnoreCase(mRecordTemp.getBloodPressureDown()) ? getString(R.string.babycal_fetus_manage_list_item_mom_blood_pressure) : " - ";
                    infoMomStr += mRecordTemp.getBloodPressureOn();
                    infoMomStr += " ";
                }

                if (!"".equalsIgnoreCase(mRecordTemp.getFloatingMethod())) {
                    infoMomStr += getString(R.string.babycal_fetus_manage_list_item_mom_edema);
                    infoMomStr += mRecordTemp.getFloatingMethod();
                    infoMomStr += " ";
                }

                if (!"".equalsIgnoreCase(mRecordTemp.getUrineProtein())) {
                    infoMomStr += getString(R.string.babycal_fetus_manage_list_item_uric_protein);
                    infoMomStr += mRecordTemp.getUrineProtein();
                    infoMomStr += " ";
                }

                if (!"".equalsIgnoreCase(mRecordTemp.getUric())) {
                    infoMomStr += getString(R.string.babycal_fetus_manage_list_item_urinary_sugar);
                    infoMomStr += mRecordTemp.getUric();
                    infoMomStr += " ";
                }

                holder.info.setText(infoMomStr);
                holder.memo.setText(mRecordTemp.getMemo());
                String mind = mRecordTemp.getMind();
                if ("0".equals(mind)) {
                    holder.mind.setImageResource(R.drawable.cbtn_focus1_m);
                } else if ("1".equals(mind)) {
                    holder.mind.setImageResource(R.drawable.cbtn_focus2_m);
                } else if ("2".equals(mind)) {
                    holder.mind.setImageResource(R.drawable.cbtn_focus3_m);
                }
            }

            if (isEditMode) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }

            // The delete button carries [row position in allList, index in the source event list]
            // as strings, which the confirm listener reads back through delList.
            List<String> listTag = new ArrayList<String>();
            listTag.add(String.valueOf(position));
            listTag.add(String.valueOf(allList.get(position).get(1)));

            holder.delete.setTag(listTag);
            holder.delete.setOnClickListener(deleteButtonClicked);

            // Even rows get a white background and odd rows the menu colour, giving alternating
            // stripes.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.color.white);
            } else {
                convertView.setBackgroundResource(R.color.babycal_mama_menu);
            }

            return convertView;
        }
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        private TextView time;

        public TextView nameInfo;

        public TextView info;

        public TextView memo;

        public ImageView mind;

        public Button delete;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (allList.get(position).get(0) instanceof FetusRecord) {
            FetusRecord fetusRecord = (FetusRecord) allList.get(position).get(0);
            int indexTemp = (Integer) (allList.get(position).get(1));
            pushFragment(R.id.babycal_content_fragment, FetusManageEdit.newInstance(fetusRecord,
                    null, indexTemp, 1, "list"));
        } else {
            MomRecord momRecord = (MomRecord) allList.get(position).get(0);
            int indexTemp = (Integer) (allList.get(position).get(1));
            pushFragment(R.id.babycal_content_fragment, FetusManageEdit.newInstance(null, momRecord,
                    indexTemp, 2, "list"));
        }
    }

    /**
     * Flips delete mode, relabels the right button and redraws so every visible row shows or hides
     * its delete button.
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

    /**
     * Chooses the "done" label while editing and the "edit" label otherwise.
     */
    private int rightButtonText() {
        return isEditMode ? R.string.done : R.string.edit;
    }

    private void resetActionBarRightButton() {
        BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
        setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
    }

    /**
     * Keeps the tapped row's tag in delList, because the confirm dialog's callback takes no
     * arguments and must read it from that field.
     */
    private View.OnClickListener deleteButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            delList = (List<String>) v.getTag();
            showConfirm(R.string.confirm_delete, deleteConfirmListener);
        }
    };

    private ConfirmDialogFragment.ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {
        @Override
        public void positiveButtonClicked() {
            if (allList.get(Integer.parseInt(delList.get(0))).get(0) instanceof FetusRecord) {
                FetusRecord fetusRecordDel = (FetusRecord) allList.get(
                        Integer.parseInt(delList.get(0))).get(0);
                String fetusIdTemp = fetusRecordDel.getFetusName();
                String path = getFetusFolderById(fetusIdTemp);
                String imgName = fetusRecordDel.getImageName();
                // A fetus record's image lives in a subfolder named after the fetus id; it is
                // deleted before the record is removed from storage.
                if (imgName != null && !"".equalsIgnoreCase(imgName)) {
                    delImg(BabyCalUtils.getPicturesFolder() + fetusIdTemp + "/" + imgName);
                }
                FetusRecordDao fDaoDel = new FetusRecordDao(getActivity(), path);
                FetusRecordEvent fetusRecordEventDel = fDaoDel.getFetusRecordEvent();
                fetusRecordEventDel.removeFetusRecord(Integer.parseInt(delList.get(1)));
                // The success toast appears only when saving the shortened event succeeds.
                if (fDaoDel.saveFetusRecordEvent(fetusRecordEventDel)) {
                    showToast(getString(R.string.delete_ok));
                }
            } else {
                String path = getMomFolder();
                MomRecord momRecordDel = (MomRecord) allList
                        .get(Integer.parseInt(delList.get(0))).get(0);
                String imgName = momRecordDel.getImageName();
                if (imgName != null && !"".equalsIgnoreCase(imgName)) {
                    delImg(BabyCalUtils.getPicturesFolderOfMom() + imgName);
                }
                MomRecordDao momDaoDel = new MomRecordDao(getActivity(), path);
                MomRecordEvent momEventDel = momDaoDel.getMomRecordEvent();
                momEventDel.removeMomRecord(Integer.parseInt(delList.get(1)));
                if (momDaoDel.saveMomRecordEvent(momEventDel)) {
                    showToast(getString(R.string.delete_ok));
                }
            }

            // After deletion the rows, title count, list and footer are all refreshed from storage
            // so positions and indices match the saved data again.
            setupData();
            BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
            setActionBarTitle(actionBar, getString(R.string.babycal_mama_menu_pre) + "("
                    + allList.size() + ")");
            adapter.notifyDataSetChanged();
            setupLoadMoreView();

        }

        @Override
        public void negativeButtonClicked() {
        }
    };
    /**
     * Tag of the row awaiting delete confirmation, written by deleteButtonClicked and read by
     * deleteConfirmListener.
     */
    private List<String> delList;

    private void showToast(String string) {
        Toast toast = BabycalToast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The boolean result of File.delete is ignored, so a missing file does not stop the record
     * deletion.
     */
    private void delImg(String pathImg) {
        File file = new File(pathImg);
        file.delete();
    }

    /**
     * Sorts the merged rows in place in descending order of registration time strings.
     */
    private void sortFetusRecordList(List<List<Object>> list) {
        Collections.sort(list, new MyListComparator(MyListComparator.DESC));
    }

    /**
     * Orders rows by comparing the registration-time strings of their records with
     * String.compareTo, whichever record type each row holds; the sort field flips the sign, so
     * DESC puts larger strings first.
     */
    public class MyListComparator implements Comparator<List<Object>> {
        public static final int ASC = 1;

        public static final int DESC = -1;

        private int sort = 1;

        public MyListComparator(int sort) {
            this.sort = sort;
        }

        /**
         * All four type pairings do the same comparison and differ only in casts, e.g. with DESC,
         * a first time string greater than the second gives -1, placing the first row earlier.
         */
        @Override
        public int compare(List<Object> first, List<Object> second) {
            int result = 0;

            if (first.get(0) instanceof FetusRecord) {
                FetusRecord fRecorda = (FetusRecord) first.get(0);
                if (second.get(0) instanceof FetusRecord) {
                    FetusRecord fRecordb = (FetusRecord) second.get(0);
                    String time1 = fRecorda.getRegisteDateTime();
                    String time2 = fRecordb.getRegisteDateTime();
                    if (time1.compareTo(time2) > 0) {
                        result = 1 * sort;
                    } else if (time1.compareTo(time2) == 0) {
                        result = 0;
                    } else {
                        result = -1 * sort;
                    }
                } else {
                    MomRecord mRecordb = (MomRecord) second.get(0);
                    String time1 = fRecorda.getRegisteDateTime();
                    String time2 = mRecordb.getRegisteDateTime();
                    if (time1.compareTo(time2) > 0) {
                        result = 1 * sort;
                    } else if (time1.compareTo(time2) == 0) {
                        result = 0;
                    } else {
                        result = -1 * sort;
                    }
                }

            } else {
                MomRecord mRecorda = (MomRecord) first.get(0);
                if (second.get(0) instanceof FetusRecord) {
                    FetusRecord fRecordb = (FetusRecord) second.get(0);
                    String time1 = mRecorda.getRegisteDateTime();
                    String time2 = fRecordb.getRegisteDateTime();
                    if (time1.compareTo(time2) > 0) {
                        result = 1 * sort;
                    } else if (time1.compareTo(time2) == 0) {
                        result = 0;
                    } else {
                        result = -1 * sort;
                    }
                } else {
                    MomRecord mRecordb = (MomRecord) second.get(0);
                    String time1 = mRecorda.getRegisteDateTime();
                    String time2 = mRecordb.getRegisteDateTime();
                    if (time1.compareTo(time2) > 0) {
                        result = 1 * sort;
                    } else if (time1.compareTo(time2) == 0) {
                        result = 0;
                    } else {
                        result = -1 * sort;
                    }
                }

            }

            return result;
        }
    }

    /**
     * Multiplies the stored screen width by the value and rounds to the nearest int by adding 0.5
     * before truncation, e.g. width 1080 and 0.5 give 540.
     */
    public int dip2px(float dpValue) {
        return (int) (width * dpValue + 0.5f);
    }

    @SuppressWarnings("unused")
    private String autoSplit(String content, Paint p, float width) {
        int length = content.length();
        float textWidth = p.measureText(content);
        textWidth = px2dip(getActivity(), textWidth);
        float widthTemp = px2dip(getActivity(), width) - 100;

        int start = 0, end = 1;

        String temp = "";
        if (textWidth <= widthTemp) {
            return content;
        } else {
            int lines = (int) Math.ceil(textWidth / widthTemp); // 计算行数

            // Grows the end one character at a time; once start to end measures wider than the
            // limit, that span, including the character that overflowed, becomes a line joined by
            // "\n", and the next line starts at end.
            while (start < length) {

                if (px2dip(getActivity(), p.measureText(content, start, end)) > widthTemp) {
                    if ("".equalsIgnoreCase(temp)) {
                        temp += (String) content.subSequence(start, end);
                    } else {
                        temp += "\n";
                        temp += (String) content.subSequence(start, end);
                    }
                    start = end;
                }
                // At the end of the content, whatever remains since the last break is appended as
                // the final line before leaving the loop.
                if (end == length) {
                    if ("".equalsIgnoreCase(temp)) {
                        temp += (String) content.subSequence(start, end);
                    } else {
                        temp += "\n";
                        temp += (String) content.subSequence(start, end);
                    }
                    break;
                }
                end += 1;
            }
        }

        return temp;
    }

    /**
     * Divides pixels by the display density and rounds to the nearest int, e.g. 301 px at density
     * 2.0 gives 150.5 + 0.5, truncated to 151.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
