/*
 * Shows the saved hospital appointment records as a paged list inside a fragment, with an edit
 * mode that reveals a delete button on each row. The event object arrives through the fragment
 * arguments in onCreateView, but onResume replaces it with a fresh read from the XML file. The
 * adapter, footer and action bar title all read whatever mHospitalAppointEvent holds at that
 * moment. The adapter shows at most its row limit, and the load-more footer raises that limit by
 * displaySize until every record is visible. Deleting asks for confirmation, removes the record by
 * its row position, rewrites the file and refreshes the list.
 */
package com.daldavia.apps.babycal.mama.doctor;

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
import java.util.List;

import jp.co.daldavia.fw.R;

public class DoctorMamaList extends BabyCalBaseListFragment{

	private static final String TAG = "DoctorList";
	
	// オブジェクト保存のためのキー
	private static final String APPOINTLIST_KEY = "appointlist_key";
	
    // プライベート変数
    private View loadMoreView;
    private TextView loadMoreButton;
    private MyDoctorAdapter adapter;
    private ListView mListView;
    /**
     * Toggled by the action bar's right button; getView reads it to show or hide the delete
     * buttons, and rightButtonText reads it to pick the label.
     */
    private boolean isEditMode;
    private HospitalMamaAppointEvent mHospitalAppointEvent;
    /**
     * Row position of the delete button last pressed, kept here because the confirm listener takes
     * no arguments and must know which record to remove.
     */
    private int deleteIndex;
    /**
     * Rows per page, read from an integer resource; it is both the adapter's starting row limit
     * and the step that each load-more adds.
     */
    private int displaySize;

    
	/* 編集ボタンイベントリスナー */
	private View.OnClickListener editButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both branches flip the flag and rebuild the right button so its label follows the
			// new mode; notifying the adapter then redraws the rows so the delete buttons appear
			// or disappear.
			if (isEditMode) {
				isEditMode = false;
				resetActionBarRightButton();
			}else {
				isEditMode = true;
				resetActionBarRightButton();
			}
			adapter.notifyDataSetChanged();
		}
	};
    
	/* 削除ボタンイベントリスナー */
	private View.OnClickListener deleteButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the Integer position set in getView, and because the adapter maps
			// positions straight into the list, it is also the list index to remove.
			deleteIndex = ((Integer) v.getTag()).intValue();
			showConfirm(R.string.confirm_delete, deleteConfirmListener);
		}
	};
    // 削除確認イベントリスナー
    private ConfirmDialogFragment.ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {
        public void positiveButtonClicked() {
	        // The record is removed in memory first and then the whole list is rewritten. The
	        // title and toast change only when the write succeeds. Otherwise the list is read
	        // back from the file, and the list is refreshed either way.
	        mHospitalAppointEvent.removeHospitalAppoint(deleteIndex);
	        String path = getMomFolder();
	    	HospitalMamaAppointDao dao = new HospitalMamaAppointDao(DoctorMamaList.this.getActivity(), path);
	    	if (dao.saveHospitalAppointEvent(mHospitalAppointEvent)) {
				BabyCalActionBar actionBar = (BabyCalActionBar)getActionBarFragment();
				setActionBarTitle(actionBar, getString(R.string.babycal_mama_menu_doctor)+"("+mHospitalAppointEvent.getHospitalAppointList().size()+")");
				showToast(getString(R.string.delete_ok));
	    	} else {
	    		setupData();
	    	}
	    	adapter.notifyDataSetChanged();
	    	// Re-evaluated because a removal can end the need for paging: with a limit of 20, 21
	    	// records show the footer, but after one delete 20 records fit and the footer is
	    	// hidden.
	    	setupLoadMoreView();

        }
        public void negativeButtonClicked() {
            // do nothing
        }
    };
    
    public DoctorMamaList() {
		super();
		Log.v(TAG, "constructor");
	}

    /**
     * Packs the event into the arguments bundle as a Serializable so onCreateView can restore it,
     * which is why both model classes implement Serializable.
     */
    public static DoctorMamaList newInstance(HospitalMamaAppointEvent hospitalAppointEvent) {
    	DoctorMamaList fragment = new DoctorMamaList();
        Bundle bundle = new Bundle();
        bundle.putSerializable(APPOINTLIST_KEY, hospitalAppointEvent);
        fragment.setArguments(bundle);
        return fragment;
    }

    
    /**
     * Fragmentのライフサイクル：onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	Log.v(TAG, "onCreateView");

    	// シリアライザブルのかたまりにして受け取る
    	mHospitalAppointEvent = (HospitalMamaAppointEvent) getArguments().getSerializable(APPOINTLIST_KEY);
    	Log.v(TAG, "onCreateView"+ mHospitalAppointEvent);
    	
        View view = inflater.inflate(R.layout.babycal_mama_diary_list, container, false);
        // Inflated without a parent because it is attached later as the ListView footer in
        // setupViews.
        loadMoreView  = inflater.inflate(R.layout.babycal_list_loadmore, null);
        // 「さらに読み込む」ボタンクリック時に次の行を読み込む
        loadMoreButton = (TextView)loadMoreView.findViewById(R.id.loadMoreButton);
        // Loading more widens the adapter's row limit and rechecks the footer before the list
        // redraws.
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreData();
				adapter.notifyDataSetChanged();
			}
		});

        // Must be read before setupViews, which hands it to the adapter as the initial row limit.
        displaySize = getResources().getInteger(R.integer.babycal_list_item_count);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {

    	mListView = (ListView) view.findViewById(android.R.id.list);
    	// The footer is added before setAdapter, since older Android versions of ListView accept
    	// footers only before an adapter is set.
    	mListView.addFooterView(loadMoreView);
    	adapter = new MyDoctorAdapter(getActivity(),displaySize );
    	mListView.setAdapter(adapter);
    	isEditMode = false;
    }
    
    /**
     * Fragmentのライフサイクル：onResume
     */
    @Override
    public void onResume() {
    	Log.v(TAG, "onResume");
        super.onResume();
        // Order matters: the data is reloaded first so that the title count and the footer check
        // in the next two calls use the records just read from the file.
        setupData();
        setupActionBar();    	
        setupLoadMoreView();
   }
    
    /**
     * アクションバーの設定
     */
    private void setupActionBar() {
		BabyCalActionBar actionBar = (BabyCalActionBar)getActionBarFragment();
		actionBar.setMamaStyle();
		setActionBarTitle(actionBar, getString(R.string.babycal_mama_menu_doctor)+"("+mHospitalAppointEvent.getHospitalAppointList().size()+")");

		setActionBarLeftAsImageButton(actionBar, R.drawable.cbtn_doctor_b);
		setActionBarRightAsButton(actionBar, rightButtonText(), editButtonClicked);
		setActionLeftImageHidden(actionBar, true);
    }
    
    private void setupLoadMoreView(){
    	boolean loadmore = false;
    	// The footer shows only while records remain beyond what the adapter displays: with 25
    	// records and a limit of 20, getCount is 20 and the footer shows; at a limit of 40,
    	// getCount is 25 and it hides.
    	if (mHospitalAppointEvent.getHospitalAppointList().size()>adapter.getCount()){
    		loadmore = true;
    	}
    	
    	if (loadmore){
    		loadMoreView.setVisibility(View.VISIBLE);
    	}
    	else{
    		loadMoreView.setVisibility(View.GONE);
    	}

    }
    /* データをXMLファイルから読み込む */ 
    private void setupData() {
    	String path = getMomFolder();
    	HospitalMamaAppointDao dao = new HospitalMamaAppointDao(getActivity(), path);
    	// A null result is treated as no saved records and replaced by an empty event, so the
    	// later calls to getHospitalAppointList do not meet a null event.
    	mHospitalAppointEvent = dao.getHospitalAppointEvent();
    	if (mHospitalAppointEvent == null) {
    		mHospitalAppointEvent = new HospitalMamaAppointEvent();
    	}
    }
    
    private void loadMoreData(){
    	adapter.addDisplayRows(displaySize);
    	setupLoadMoreView();

    }

	private int rightButtonText(){
		// The label names the action a press will take: done while editing, edit otherwise.
		return isEditMode ? R.string.done: R.string.edit;
	}
	
	private void resetActionBarRightButton(){
		BabyCalActionBar actionBar = (BabyCalActionBar)getActionBarFragment();
		setActionBarRightAsButton(actionBar, this.rightButtonText(), editButtonClicked);
	}
    
    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	// The position indexes the record list directly, since rows are shown in list order from
    	// index zero; the same position goes to the edit screen along with the record.
    	this.pushFragment(R.id.babycal_content_fragment, 
    			DoctorMamaEdit.newInstance(mHospitalAppointEvent.getHospitalAppointList().get(position), position, "list"));
	}

    private void showToast(String string){
    	Toast toast = BabycalToast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
    }

    
    /**
     * Reads rows from the fragment's current mHospitalAppointEvent rather than from a copy, so
     * replacing that event and calling notifyDataSetChanged is enough to refresh it.
     */
    public class MyDoctorAdapter extends BabyCalBaseAdapter{

        List<String> list = new ArrayList<String>();
		public MyDoctorAdapter(Context context) {
			super(context);
		}

		public MyDoctorAdapter(Context context, int displayRows) {
			super(context, displayRows);
		}

		@Override
		public int getCount() {
			// The count is the smaller of the record count and the row limit: with a limit of 20,
			// 8 records show 8 rows and 50 records show 20.
			return (mHospitalAppointEvent.getHospitalAppointList().size() <= getDisplayRows()) ?
					 mHospitalAppointEvent.getHospitalAppointList().size() : getDisplayRows();
		}

		@Override
        public Object getItem(int position) {
            return mHospitalAppointEvent.getHospitalAppointList().get(position);
        }

		@Override
        public long getItemId(int position) {
            return position;
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        
	        // Rows are recycled: a row is inflated and its child views cached in a ViewHolder only
	        // when no old view is offered; otherwise the cached holder is reused and the fields
	        // below are set again.
	        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = getInflater().inflate(R.layout.babycal_mama_doctor_list_item, null);

	            holder.time = (TextView) convertView.findViewById(R.id.babycalMamDoctorDate);
	            holder.hospitalName = (TextView) convertView.findViewById(R.id.babycalMamDoctorText);
	            holder.memo = (TextView) convertView.findViewById(R.id.babycalMamDoctorMemo);
	            holder.mind = (ImageView)convertView.findViewById(R.id.babycalMamDoctorMind);
	            holder.delete = (Button)convertView.findViewById(R.id.babycalMamDoctorlistDeleteButton);
	            convertView.setTag(holder);
	        }else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	            
	            holder.time.setText(mHospitalAppointEvent.getHospitalAppointList().get(position).getRegisteDateTime());
	            holder.hospitalName.setText(mHospitalAppointEvent.getHospitalAppointList().get(position).getHospitalName());
	            holder.memo.setText(mHospitalAppointEvent.getHospitalAppointList().get(position).getMemo());
	            String mind = mHospitalAppointEvent.getHospitalAppointList().get(position).getMind();
	            // The mind values "0", "1" and "2" each select one of three images.
	            if ("0".equals(mind)) holder.mind.setImageResource(R.drawable.cbtn_focus1_m);
	            else if ("1".equals(mind)) holder.mind.setImageResource(R.drawable.cbtn_focus2_m);
	            else if ("2".equals(mind)) holder.mind.setImageResource(R.drawable.cbtn_focus3_m);
	            // 編集モードによる削除ボタンの表示切り替え
	            if (isEditMode) {
	            holder.delete.setVisibility(View.VISIBLE);
	            } else {
	            holder.delete.setVisibility(View.GONE);
	            }
	            	// The tag is set again on every bind because a recycled row may carry another
	            	// position; deleteButtonClicked reads it back.
	            	holder.delete.setTag(Integer.valueOf(position));
	            	holder.delete.setOnClickListener(deleteButtonClicked);
	            // 行による色設定
	            if ((position % 2) == 0 ) {
	        		convertView.setBackgroundResource(R.color.white );
	        	} else {
	        		convertView.setBackgroundResource(R.color.babycal_mama_menu);
	        	}
			return convertView;
        }

    }

    // レイアウト要素の記憶変数
    public final class ViewHolder {
        private TextView time;	// 時間
        public TextView hospitalName;		// 病院名
        public TextView memo;		// メモ
        public ImageView mind;		// 気持ち
        public Button delete;	// 削除ボタン
    }

	
}
