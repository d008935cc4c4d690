/*
 * Shows the toilet records for the current child folder as a paged list, with a footer that
 * reveals more rows and an edit mode that shows a delete button on each row. onCreateView reads
 * the arguments, builds the footer and the adapter. onResume then reloads mToiletEvent from
 * ToiletDao and refreshes the title and footer from it. The adapter reads mToiletEvent on every
 * call, so each replacement or removal must be followed by notifyDataSetChanged. A delete goes
 * from the row button to a confirm dialog, then removes, saves and refreshes. A tapped row opens
 * an edit fragment for that entry.
 */
package com.daldavia.apps.babycal.toilet;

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

public class ToiletList extends BabyCalBaseListFragment {
	private static final String TAG = "ToiletList";

	/**
	 * These codes are checked against each entry's event type to pick the label text, and against
	 * its mind value to pick the icon.
	 */
	private static final String EVENT_TYPE_PEE = "0"; //おしっこ
	private static final String EVENT_TYPE_POO = "1"; //うんち
	private static final String EVENT_TYPE_PEEPOO = "2"; //おしっことうんち

	private static final String TOILETLIST_KEY = "toiletlist_key";
	private ToiletEvent mToiletEvent;
	private MyToiletAdapter adapter;
	private boolean isEditMode;
	/**
	 * Holds the row position taken from the delete button's tag until the dialog's positive answer
	 * uses it.
	 */
	private int deleteIndex;
	private TextView loadMoreButton;
	private View loadMoreView;
    private ListView mListView;
    /**
     * Rows per page: the adapter's first limit, and also the amount each footer tap adds.
     */
    private int displaySize;

	/**
	 * The event travels as a Serializable argument, but onResume replaces it with the copy loaded
	 * from storage.
	 */
	public static ToiletList newInstance(ToiletEvent toiletEvent) {
		ToiletList fragment = new ToiletList();
		Bundle args = new Bundle();
		args.putSerializable(TOILETLIST_KEY, toiletEvent);
		fragment.setArguments(args);
		return fragment;
	}

	public ToiletList() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		mToiletEvent = (ToiletEvent) getArguments().getSerializable(TOILETLIST_KEY);
		Log.v(TAG, "onCreateView"+mToiletEvent);
        View view = inflater.inflate(R.layout.babycal_diner_list, container, false);

		// Inflated with no parent so that it can be attached later as the list footer.
		loadMoreView = inflater.inflate(R.layout.babycal_list_loadmore, null);
		loadMoreButton = (TextView)loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreData();
				// The notify is needed because the adapter's getCount depends on the display-row
				// limit that loadMoreData just raised.
				adapter.notifyDataSetChanged();
			}
		});
		displaySize = getResources().getInteger(R.integer.babycal_list_item_count);

		setupViews(view);
		return view;
	}
	private void setupViews(View view) {
		mListView =(ListView) view.findViewById(android.R.id.list);
		// On older Android versions addFooterView has to run before setAdapter, so the footer is
		// added first.
		mListView.addFooterView(loadMoreView);
		adapter = new MyToiletAdapter(getActivity(), displaySize);
		mListView.setAdapter(adapter);

		isEditMode = false;
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();

		// setupData must run first, because the title and the footer visibility both read the size
		// of the reloaded list.
		setupData();
		setupActionBar();
		setupLoadMoreView();
	}

	private void setupActionBar() {
		BabyCalActionBar actionbarFragment = (BabyCalActionBar)getActionBarFragment();
		// The title carries the total entry count, so 12 stored records show as the toilet label
		// followed by "(12)".
		setActionBarTitle(actionbarFragment, getString(R.string.babycal_toilet)+"("+mToiletEvent.getToiletList().size()
				+")");
		setActionBarLeftAsImageButton(actionbarFragment, R.drawable.cbtn_toilet_b);
		setActionBarRightAsButton(actionbarFragment, rightButtonText(), editButtonClicked);
		setActionLeftImageHidden(actionbarFragment, true);
	}
	private void setupLoadMoreView(){
		// With 25 entries and a limit of 10, getCount is 10 and the footer shows. Once footer taps
		// raise the limit to 30, getCount is 25 and the footer hides.
		boolean loadmore = mToiletEvent.getToiletList().size() > adapter.getCount();
		if ( loadmore ) {
			loadMoreView.setVisibility(View.VISIBLE);
		} else {
			loadMoreView.setVisibility(View.GONE);
		}
	}
	private void setupData() {
		String  path = getCurrentChildFolder();
		ToiletDao  dao = new ToiletDao(getActivity(), path);
		// When the DAO returns null, an empty event is used so that later size and get calls have
		// a list to read.
		mToiletEvent = dao.getToiletEvent();
		if (mToiletEvent == null) {
			mToiletEvent = new ToiletEvent();
		}
	}

	private void loadMoreData() {
    	adapter.addDisplayRows( displaySize );
		setupLoadMoreView();
	}

	private int  rightButtonText() {
		return isEditMode ? R.string.done : R.string.edit;
	}
	private void resetActionBarRightButton() {
		BabyCalActionBar actionbarFragment = (BabyCalActionBar)getActionBarFragment();
		setActionBarRightAsButton(actionbarFragment, rightButtonText(), editButtonClicked);
	}

	private View.OnClickListener editButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Either branch relabels the right button through rightButtonText. The notify after it
            // makes getView show or hide the delete buttons.
            if(isEditMode) {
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
			// getView sets this tag to the row position, which is also the entry's index in the
			// list.
			deleteIndex = (Integer) v.getTag();
			showConfirm(R.string.confirm_delete, deleteConfirmListener);
		}
	};

	/**
	 * 確認ダイアログで「はい」/「いいえ」を選択した場合の処理を実行する
	 * */
	private ConfirmDialogFragment.ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {
		@Override
		public void positiveButtonClicked() {
			// The entry leaves the list before saving; the title and toast change only when the
			// save succeeds, a failed save reads the list back, and the rows refresh either way.
			mToiletEvent.removeToilet(deleteIndex);

			String path = getCurrentChildFolder();
			ToiletDao dao = new ToiletDao(getActivity(), path);
			if ( dao.saveToiletEvent(mToiletEvent) ) {
				BabyCalActionBar actionbarFragment = (BabyCalActionBar)getActionBarFragment();
				setActionBarTitle(actionbarFragment,getString(R.string.babycal_toilet)+"("+mToiletEvent.getToiletList().size()+")");
				showToast(getString(R.string.delete_ok));
			} else {
				// setupData assigns a new mToiletEvent object, and the adapter sees it because it
				// reads the field instead of keeping a reference.
				setupData();
			}
			adapter.notifyDataSetChanged();
			// Removing an entry can hide the footer. For example, 11 entries with a limit of 10
			// drop to 10.
			setupLoadMoreView();
		}
		@Override
		public void negativeButtonClicked() {

		}
	};

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The click position is used directly as the list index. The entry, that index and "list"
        // are passed to ToiletEdit.
        pushFragment(R.id.babycal_content_fragment, ToiletEdit.newInstance(
        		mToiletEvent.getToiletList().get(position ) , position, "list") );
    }
	private void showToast(String string) {
		Toast toast = BabycalToast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * Rows come from the outer fragment's mToiletEvent and are capped by the display-row limit
	 * held in the base adapter.
	 */
	public class MyToiletAdapter extends  BabyCalBaseAdapter  {
		List<String> list = new ArrayList<String>();

		public MyToiletAdapter(Context context) {
			super( context );
		}
		public MyToiletAdapter(Context context, int displayRows) {
			super( context, displayRows );
		}
		@Override
		public int getCount() {
			// Returns the smaller of the entry count and the limit, so 4 entries with a limit of
			// 10 give 4 rows.
			return mToiletEvent.getToiletList().size() <= getDisplayRows() ? mToiletEvent.getToiletList().size()
					: getDisplayRows();
		}

		@Override
		public Object getItem(int position) {
			return mToiletEvent.getToiletList().get(position );
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder as a tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = getInflater().inflate(R.layout.babycal_list_item_baby_3lines, null);
				holder.time = (TextView) convertView.findViewById(R.id.babycalBaby3ListItemDate);

                holder.toiletText = (TextView) convertView.findViewById(R.id.babycalBaby3ListItemText);

                holder.toiletMemo = (TextView) convertView.findViewById(R.id.babycalBaby3ListItemMemo);
                holder.mind = (ImageView) convertView.findViewById(R.id.babycalBaby3ListItemMind);
                holder.delete	= (Button)convertView.findViewById(R.id.babycalBaby3ListDeleteButton);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// 実際の要素を格納
			holder.time.setText(mToiletEvent.getToiletList().get(position).getRegisteDateTime());

            String mindvalue = mToiletEvent.getToiletList().get(position).getMind();
            if ( EVENT_TYPE_PEE.equals(mindvalue) ) {
                holder.mind.setImageResource(R.drawable.cbtn_focus1_m);
            } else if ( EVENT_TYPE_POO.equals(mindvalue) ) {
                holder.mind.setImageResource(R.drawable.cbtn_focus2_m);
            } else if ( EVENT_TYPE_PEEPOO.equals(mindvalue) ) {
                holder.mind.setImageResource(R.drawable.cbtn_focus3_m);
            }

			// A pee entry shows only the pee label. Other types get a hardness suffix: "0" is
			// hard, "1" is common, "2" is mild, and any other value leaves the suffix empty. Type
			// "2" with hardness "1" gives the pee and poo labels in parentheses, followed by the
			// common label.
			if ( EVENT_TYPE_PEE.equals(  mToiletEvent.getToiletList().get(position).getEventType()) ){
				holder.toiletText.setText(getString(R.string.bobycal_toilet_pee));
			} else {
				String hardnessStr = "";
				if ( "0".equals(mToiletEvent.getToiletList().get(position).getHardness() ) ) {
					hardnessStr = getString(R.string.babycal_toilet_hard);
				} else if ( "1".equals(mToiletEvent.getToiletList().get(position).getHardness() ) ) {
					hardnessStr = getString(R.string.babycal_toilet_common);
				} else if ( "2".equals(mToiletEvent.getToiletList().get(position).getHardness() ) ) {
					hardnessStr = getString(R.string.babycal_toilet_mild);
				}
				if ( EVENT_TYPE_POO.equals(  mToiletEvent.getToiletList().get(position).getEventType()) ){
					holder.toiletText.setText(getString(R.string.bobycal_toilet_poo)+" "+hardnessStr);
				} else if ( EVENT_TYPE_PEEPOO.equals(mToiletEvent.getToiletList().get(position).getEventType()) ){
					holder.toiletText.setText("("+getString(R.string.bobycal_toilet_pee)+"・"+getString(R.string.bobycal_toilet_poo)+") "+hardnessStr);
				}
			}

            holder.toiletMemo.setText(mToiletEvent.getToiletList().get(position).getMemo());
            // Visibility, tag and listener are set again on every bind because a recycled view may
            // hold the state of another row.
            if (isEditMode) {
            	holder.delete.setVisibility(View.VISIBLE);
            } else {
            	holder.delete.setVisibility(View.GONE);
            }
			holder.delete.setTag(position);
			holder.delete.setOnClickListener(deleteButtonClicked);
			// Rows alternate backgrounds by position: even rows are white and odd rows use the
			// base background color.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.color.white);
			} else {
				convertView.setBackgroundResource(R.color.babycal_base_background);
			}

			return convertView;
		}
	}
	/**
	 * Holds the child views of one row so that a recycled row can be refilled without looking them
	 * up again.
	 */
	public final class ViewHolder {
		public TextView time;
        public TextView toiletText;
        public TextView toiletMemo;
        public ImageView mind;
		public Button	delete;
	}
}
