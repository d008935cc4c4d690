/*
 * Lists the available apps from AppsDao, lets the user tick which ones are selected, and saves the
 * ticks through SelectedAppsDao. The ticked ids are held in mKeys, where only the keys matter.
 * onResume fills mKeys from the stored selection, the adapter colours each row from it, and row
 * clicks toggle entries in it. The save button turns it back into a SelectedApps list in app-list
 * order.
 */
package com.daldavia.base.calendar;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavia.base.calendar.data.App;
import com.daldavia.base.calendar.data.Apps;
import com.daldavia.base.calendar.data.AppsDao;
import com.daldavia.base.calendar.data.SelectedApp;
import com.daldavia.base.calendar.data.SelectedApps;
import com.daldavia.base.calendar.data.SelectedAppsDao;
import com.daldavia.base.settings.SettingsActionBar;
import com.daldavia.base.ui.BaseListFragment;

import java.util.HashMap;
import java.util.Map;

import jp.co.daldavia.fw.R;

/**
 * 他アプリ選択画面
 * 
 */
public class CalendarSelect extends BaseListFragment{

    private static final String TAG = "CalendarSelect";

    private ListView mListView;

    private SelectedApps mSelectedApps;
    private Apps mApps;
    private MyAdapter adapter;

    /**
     * Used as a set of selected app ids: a key that is present means ticked, so the empty-string
     * values are never read.
     */
    private Map<String, String> mKeys;

    public CalendarSelect() {
        super();
        Log.v(TAG, "constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        // These start as empty holders until onResume loads the stored data, so the adapter sees
        // zero apps before then.
        mSelectedApps = new SelectedApps();
        mApps = new Apps();

        View view = inflater.inflate(R.layout.calendar_select_list, container, false);

        setupViews(view);

        return view;
    }

    private void setupViews(View view) {
        view.findViewById(R.id.pageContainer).setBackgroundColor(Color.WHITE);
        mListView = (ListView) view.findViewById(android.R.id.list);
        adapter = new MyAdapter(getActivity());
        mListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");

        super.onResume();

        setupData();

        setupActionBar();
    }

    private void setupActionBar() {
        SettingsActionBar cab2 = (SettingsActionBar) getActionBarFragment();
        // The left button gets only a label here; only the right button is wired, to save.
        setActionBarLeftAsButton(cab2, R.string.guidewit_actionbar_button_back);
        setActionBarRightAsButton(cab2, R.string.save, saveButtonClicked);
        cab2.setTitleText(getString(R.string.calendar_select_title), Gravity.CENTER_HORIZONTAL);
    }

    private void setupData() {
        SelectedAppsDao sadao = new SelectedAppsDao(getActivity());
        mSelectedApps = sadao.getSelectedApps();

        AppsDao adao = new AppsDao(getActivity());
        mApps = adao.getApps();

        mKeys = new HashMap<String, String>();
        // Stored entries are keyed by calendar id and are later matched against each App's id, so
        // both must use the same id values.
        for (SelectedApp app: mSelectedApps.getApps()){
            mKeys.put(app.getCalendarId(), "");
        }

        // This runs on every resume and rebuilds mKeys from the store, so any ticks not yet saved
        // are discarded.
        adapter.notifyDataSetChanged();
    }

    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Row count and order follow mApps, which setupData replaces, so position indexes the
            // latest app list.
            return mApps.getApps().size();
        }

        public Object getItem(int position) {
            return mApps.getApps().get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // Rows are recycled: a new view gets a ViewHolder stored as its tag, a reused view has
            // its holder fetched, and every holder field is overwritten below so nothing from the
            // previous row carries over.
            if ( convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.calendar_select_list_item, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.calendarAppName);
                viewHolder.selectMark = (ImageView) convertView.findViewById(R.id.calendarSelecetMark);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name.setText(mApps.getApps().get(position).getName());
            // The id is kept on the holder so a click can toggle the right key without looking the
            // app up again.
            viewHolder.id = mApps.getApps().get(position).getId();

            // The state comes from mKeys rather than the old holder, so recycled rows show the
            // right mark: unselected rows are white with an unchecked mark, and selected rows take
            // the list background colour and a check.
            if(mKeys.get(mApps.getApps().get(position).getId()) == null){
                convertView.setBackgroundResource(R.color.white);
                viewHolder.isSelected = false;

                viewHolder.selectMark.setImageResource(R.drawable.select_uncheck);
            }else{
                convertView.setBackgroundResource(R.color.calendar_select_list_background);
                viewHolder.isSelected = true;

                viewHolder.selectMark.setImageResource(R.drawable.select_check);
            }

            return convertView;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Toggles from the holder's flag and redraws the row directly instead of notifying the
        // adapter; mKeys changes in step so the next getView draws the same state.
        ViewHolder holder = (ViewHolder) v.getTag();
        if(holder.isSelected){
            holder.selectMark.setImageResource(R.drawable.select_uncheck);
            holder.isSelected = false;
            v.setBackgroundResource(R.color.white);
            mKeys.remove(holder.id);
        }else{
            holder.selectMark.setImageResource(R.drawable.select_check);
            holder.isSelected = true;
            v.setBackgroundResource(R.color.calendar_select_list_background);
            mKeys.put(holder.id, "");
        }
    }

    public final class ViewHolder {
        public TextView  name;
        public ImageView selectMark;
        public String id;
        public boolean isSelected;
    }


    private View.OnClickListener saveButtonClicked = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // 選択中のアプリをDBへ保存
            SelectedAppsDao sadao = new SelectedAppsDao(getActivity());

            // Builds a fresh list by walking mApps, so the saved order follows the app list and
            // any ticked id no longer in that list is dropped.
            mSelectedApps = new SelectedApps();
            for (App a : mApps.getApps()){
                if ( mKeys.get(a.getId()) != null ) {
                    mSelectedApps.addApp(new SelectedApp(a.getId()));
                }
            }
            sadao.saveSelectedApps(mSelectedApps);
            adapter.notifyDataSetChanged();

            showMessage(R.string.save_ok);
        }
    };
}
