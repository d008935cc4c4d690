/*
 * Shows hospital appointments a page at a time, lets the user switch an edit mode with a delete
 * button on each row, and opens an edit screen when a row is tapped. onCreateView builds the list
 * with a "load more" footer, and onResume reloads the data from the XML file, sets the title with
 * the count and decides whether the footer shows. The adapter reads mHospitalAppointEvent directly
 * and shows no more rows than its display limit. A delete is confirmed in a dialog, removes the
 * row by position, saves through HospitalAppointDao and redraws the list.
 */
package com.daldavia.apps.babycal.doctor;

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

/**
 * ドクター一覧画面
 */
public class DoctorList extends BabyCalBaseListFragment {

	private static final String TAG = "DoctorList";
	private static final String APPOINTLIST_KEY = "appointlist_key";
	// フラグメントのインスタンス取得
	public static DoctorList newInstance(HospitalAppointEvent hospitalAppointEvent){
        DoctorList fragment = new DoctorList();
        Bundle arguments = new Bundle();
        arguments.putSerializable(APPOINTLIST_KEY, hospitalAppointEvent);
        fragment.setArguments(arguments);
		return fragment;
	}

	/** XML読み出し用 */
	private HospitalAppointEvent mHospitalAppointEvent;

	/** 一覧の表示 */
	private ListView mListView;

	/** リストビューの終端に表示する「もっと読み込む」ボタン */
    private View loadMoreView;

    /** 「もっと読み込む」ボタン */
    private TextView loadMoreButton;

    /** 表示件数 */
    private int displaySize;

    /** 一覧の表示Adapter */
    private MyDoctorAdapter adapter;

	// 編集モードフラグ
	private boolean isEditMode;

	/*
	 * コンストラクタ
	 */
	public DoctorList() {
		Log.v(TAG,"constructor");
	}

	/* (非 Javadoc)
	 * ビューを作成するために Fragment から呼び出されて、このインスタンスのユーザーインターフェースに使用するビューを作成して返します。
	 * LayoutInflaterを使用して、ユーザーインターフェイスに使用するフラグメントを作成するための XML で定義したレイアウトをインフレートします。
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.v(TAG,"onCreateView");

		// Read here so the adapter has a list to work from; setupData replaces it on every resume.
		mHospitalAppointEvent = (HospitalAppointEvent)getArguments().getSerializable(APPOINTLIST_KEY);
		Log.v(TAG,"onCreateView"+mHospitalAppointEvent);

		View view  = inflater.inflate(R.layout.babycal_baby_list, container, false);
		// リストビューの終端に表示する、もっと読み込むボタンのViewを作る
		loadMoreView = inflater.inflate(R.layout.babycal_list_loadmore, null);
		loadMoreButton =  (TextView) loadMoreView.findViewById(R.id.loadMoreButton);

		// 「もっと読み込む」ボタンのイベント振り分け(クリックされた時)
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				loadMoreData();
                adapter.notifyDataSetChanged();
            }

        });

         // 一回で読み込まれるデータ数を設定する
        displaySize = getResources().getInteger(R.integer.babycal_list_item_count);

		//ビュー設定
        setupViews(view);
		return view;
	}

	/**
	 * ビュー部品のプロパティ設定, イベントリスナー設定
	 */
	private void setupViews(View view) {

		// リストビューの取得
		mListView = (ListView) view.findViewById(android.R.id.list);

		// FooterView（loadMoreView）をリストビューに設置
		mListView.addFooterView(loadMoreView);

        // 一覧とアダプターを関連づける
		adapter = new MyDoctorAdapter(getActivity(), displaySize);
		mListView.setAdapter(adapter);

		isEditMode = false;
	}

	/* (非 Javadoc)
	 * Activity が Resume 状態にあるときに呼び出されます。
	 */
	@Override
	public void onResume() {

		Log.v(TAG,"onResume");

		super.onResume();

		// XMLファイルからデータ読み出し
		setupData();

		// ActionBarの設定
		setupActionBar();

		// LoadMoreViewの設定
        setupLoadMoreView();
	}

	/**
	 * ActionBarの設定
	 */
	private void setupActionBar() {
        //
        // 画面上部は、BabyCalActionBarに表示するようにします。
        //
        // BabyCalActionBarを取得します
        BabyCalActionBar actionbar = (BabyCalActionBar)getActionBarFragment();

        // タイトル
        String title = this.getString(R.string.babycal_doctor)+"("+mHospitalAppointEvent.getHospitalAppointList().size()+")";
        this.setActionBarTitle(actionbar, title);

		this.setActionBarLeftAsImageButton(actionbar, R.drawable.cbtn_doctor_b);

		this.setActionBarRightAsButton(actionbar, rightButtonText(), editButtonClicked);

		this.setActionLeftImageHidden(actionbar, true);
	}

	private void setupLoadMoreView(){

        boolean hasMoreFlag = false;
        // 表示しきれないデータがある場合のみ、loadMoreButtonを表示する
        if (mHospitalAppointEvent.getHospitalAppointList().size() > adapter.getCount()) {
            hasMoreFlag = true;
        }
        if (hasMoreFlag) {
            loadMoreView.setVisibility(View.VISIBLE);
        } else {
            loadMoreView.setVisibility(View.GONE);
        }
    }



	/**
	 * データ取得(XML読み込み)
	 */
	private void setupData() {
		// HospitalAppointEventの取得
		String path = getCurrentChildFolder();
		HospitalAppointDao hospitalAppointDao = new HospitalAppointDao(this.getActivity(), path);
		// A null result becomes an empty event, so the adapter and the title never read a null
		// list.
		mHospitalAppointEvent = hospitalAppointDao.getHospitalAppointEvent();
		if ( mHospitalAppointEvent == null ) {
			mHospitalAppointEvent = new HospitalAppointEvent();
		}
	}

	/*
	 * 「もっと読み込む」ボタン処理：表示件数を増やす
	 */
	private void loadMoreData(){

        // Passes the page size to the adapter's row-limit method, then checks the footer again
        // against the new getCount.
        adapter.addDisplayRows(displaySize);
        // もし、moreDataがない場合には、loadMoreButtonを非表示にします
        setupLoadMoreView();
	}

	// 「編集」ボタン イベント処理
	private View.OnClickListener editButtonClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			//編集モード/ノーマルモード切り替え
			if (isEditMode) {
				isEditMode = false;
				resetActionBarRightButton(); // ボタンのラベル再設定
			} else {
				isEditMode = true;
				resetActionBarRightButton(); // ボタンのラベル再設定
			}
			adapter.notifyDataSetChanged();

		}
	};

	private void resetActionBarRightButton() {
		BabyCalActionBar actionbar = (BabyCalActionBar)getActionBarFragment();
		setActionBarRightAsButton(actionbar, rightButtonText(), editButtonClicked);
	}

	// ドクター一覧のリストに表示する用のコンテナクラス
	public final class ViewHolder {
		private TextView time;
		public TextView hospitalName;
		public TextView memo;
		public ImageView mind;
		public Button delete;
    }

	// ドクター一覧のリストに表示する用のアダプタ
	public class MyDoctorAdapter extends BabyCalBaseAdapter {
		List<String> list = new ArrayList<String>();

		public MyDoctorAdapter(Context context, int displayrow) {
			super(context, displayrow);
		}

		public MyDoctorAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			// Returns the smaller of the list size and the row limit: with a limit of 10, 7
			// appointments give 7 and 25 give 10.
			if (mHospitalAppointEvent.getHospitalAppointList().size() <= getDisplayRows()) {
				return mHospitalAppointEvent.getHospitalAppointList().size();
			}else{

				return getDisplayRows();
			}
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: a new row inflates the layout and keeps its views in a ViewHolder
			// tag, a reused row takes its holder back, and every field is set again below.
			if (convertView == null ) {
				holder = new ViewHolder();

				//レイアウトを膨らませる
				convertView = getInflater().inflate(R.layout.babycal_list_item_baby_3lines, null);
				//レイアウトのviewを取得
				holder.time =  (TextView) convertView.findViewById(R.id.babycalBaby3ListItemDate);
				holder.hospitalName =  (TextView) convertView.findViewById(R.id.babycalBaby3ListItemText);
				holder.memo =  (TextView) convertView.findViewById(R.id.babycalBaby3ListItemMemo);
				holder.mind =  (ImageView) convertView.findViewById(R.id.babycalBaby3ListItemMind);
				holder.delete =  (Button) convertView.findViewById(R.id.babycalBaby3ListDeleteButton);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

            //データを設定する
			holder.time.setText(
					mHospitalAppointEvent.getHospitalAppointList().get(position)
                    .getRegisteDateTime());

			holder.hospitalName.setText(
					mHospitalAppointEvent.getHospitalAppointList().get(position)
                    .getHospitalName());

			holder.memo.setText(
					mHospitalAppointEvent.getHospitalAppointList().get(position)
                    .getMemo());

			String mind =
				mHospitalAppointEvent.getHospitalAppointList().get(position).getMind();
			 // "0", "1" and "2" each pick one of three icons; any other value, including null,
			 // sets no image, so a reused row keeps the icon it showed before.
			 if ( "0".equals(mind)) {
				 holder.mind.setImageResource(R.drawable.cbtn_focus1_m);
			 } else if("1".equals(mind)) {
				 holder.mind.setImageResource(R.drawable.cbtn_focus2_m);
			 } else if("2".equals(mind)) {
				 holder.mind.setImageResource(R.drawable.cbtn_focus3_m);
			 }

			if (isEditMode) {
				holder.delete.setVisibility(View.VISIBLE);
			}else{
				holder.delete.setVisibility(View.GONE);;
			}

			// The position goes on the button so the one shared deleteButtonClicked listener can
			// tell which row was pressed.
			holder.delete.setTag(position);
			holder.delete.setOnClickListener(deleteButtonClicked);

			// Row backgrounds alternate: even positions get white, odd positions the base
			// background.
			if ( position%2 == 0 ) {
				convertView.setBackgroundResource(R.color.white);
			} else {
				convertView.setBackgroundResource(R.color.babycal_base_background);
			}
			return convertView;
		}

	}

	// 「項目削除」ボタン イベント処理
	private View.OnClickListener deleteButtonClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Kept in a field because the dialog's answer comes later, in deleteConfirmListener,
			// which removes this index.
			deleteIndex = (Integer) v.getTag();

            showConfirm(R.string.confirm_delete, deleteConfirmListener);
		}
	};

	private int deleteIndex;

	/**
	 * 削除の確認ダイアログのリスナー
	 */
	private ConfirmDialogFragment.ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {
		@Override
		public void negativeButtonClicked() {
		}

		@Override
		public void positiveButtonClicked() {
			// 一覧から削除
			mHospitalAppointEvent.removeHospitalAppoint(deleteIndex);

			// mHospitalAppointEventを保存
			String path = getCurrentChildFolder();
			HospitalAppointDao hospitalAppointDao = new HospitalAppointDao(getActivity(), path);
			boolean added = hospitalAppointDao.saveHospitalAppointEvent(mHospitalAppointEvent);
			// The title and toast update only when the write succeeds; otherwise the list is read
			// back from the file. The redraw happens either way.
			if ( added ) {
                // ActionBarの設定
		        BabyCalActionBar actionbar = (BabyCalActionBar)getActionBarFragment();
		        String title = DoctorList.this.getString(R.string.babycal_doctor)+"("+mHospitalAppointEvent.getHospitalAppointList().size()+")";
		        setActionBarTitle(actionbar, title);
		        showToast(getString(R.string.delete_ok));
			} else {
				setupData();
			}

			adapter.notifyDataSetChanged();
			// The list is shorter now, so the footer may no longer be needed.
			setupLoadMoreView();
		}
	};

    private void showToast(String msg) {
        Toast toast = BabycalToast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private int rightButtonText() {
        return isEditMode ? R.string.done : R.string.edit;
    }

	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The tapped appointment, its index in the current order and the "list" marker are passed
        // to DoctorEdit.
        this.pushFragment(R.id.babycal_content_fragment,
                DoctorEdit.newInstance(mHospitalAppointEvent.getHospitalAppointList().get(position),position,"list")
                );
    }

}
