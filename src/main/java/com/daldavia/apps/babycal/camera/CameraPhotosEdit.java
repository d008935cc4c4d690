/*
 * Full-screen photo viewer with delete. onCreateView reads the start index from the arguments, has
 * a PhotoReader build the photo list, and hands that list to a Gallery through ImageAdapter. The
 * adapter and the delete handler share the reader's list and mCurrImageIndex. getItemId records
 * the selected position, and the confirm dialog's positive button deletes that entry's small and
 * full-size files, drops it from the list and leaves the screen. getView maps each listed path to
 * its full-size file and decodes it downsampled to the display through getBigImage.
 */
package com.daldavia.apps.babycal.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.apps.babycal.ui.BabyCalFragment;
import com.daldavia.base.ui.ActionBarFragment;
import com.daldavia.base.ui.ConfirmDialogFragment;
import com.daldavia.base.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.daldavia.fw.R;

/**
 * 撮影した写真の表示・削除画面.
 */
public class CameraPhotosEdit extends BabyCalBaseFragment  {
	private static final String TAG = "CameraPhotosEdit";
	private TextView	mPhotosTitle;
	private TextView	mPhotosNumber;
	private Gallery		mPhotosGallery;
	private PhotoReader mPhotoReader;
	/**
	 * Set only by the int constructor; onCreateView takes the start index from the arguments
	 * instead.
	 */
	private int			mPhotosIndex;
	/**
	 * Position that delete acts on; getItemId writes it for the selected item, and a delete resets
	 * it to 0.
	 */
	private int	mCurrImageIndex = 0;
	private ImageAdapter adapter;
    /**
     * Screen size, filled in onCreateView before setupViews so that getView and getBigImage can
     * size images to it.
     */
    private     DisplayMetrics metrics;   
	private int mImageIndex;
	/**
	 * Weekday names read as DAY_OF_WEEK minus one, so entry 0 serves Sunday; the field stays null
	 * if the resource can't be read.
	 */
	private String[] mWeekList = null;
	private static final String  IMAGELIST_KEY       = "imagelist_key";
	private static final String  IMAGELIST_INDEX     = "imagelist_index";

	/**
	 * デフォルトコンストラクタ.
	 */
	public CameraPhotosEdit() {
		super();
		Log.v(TAG, "constructor");
	}
	
	/**
	 * コンストラクタ.
	 * @param index
	 * 			一覧のインデックス
	 */
	public CameraPhotosEdit(int index) {
		super();
		mPhotosIndex = index;
		Log.v(TAG, "constructor");
	}
	
	/**
	 * インスタンス生成(BabyCalの作法)
	 * @param index
	 * @return CameraPhotosEditのインスタンス
	 */
	public static CameraPhotosEdit newInstance(int index) {
		CameraPhotosEdit fragment = new CameraPhotosEdit();
		Bundle bundle = new Bundle();
		// The index is stored as a Serializable Integer, and onCreateView unboxes it from these
		// arguments.
		bundle.putSerializable(IMAGELIST_INDEX,index);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/* (非 Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		// Requires the arguments set by newInstance; a fragment built only with a constructor has
		// none to read.
		mImageIndex = (int)((Integer)getArguments().getSerializable(IMAGELIST_INDEX));
		 
		mPhotoReader = new PhotoReader(getActivity());
		// The list must exist before setupViews, because the adapter reads its size and items
		// directly from the reader.
		mPhotoReader.makePhotoList();
		try {
			mWeekList = getActivity().getResources().getStringArray(R.array.babycal_camera_week);
		} catch(Exception e) {
		}

		View view = inflater.inflate(R.layout.babycal_camera_photos_edit, container, false);
		metrics = new DisplayMetrics();
		 
		// Metrics are filled before setupViews, because the Gallery will call getView, which sizes
		// images against them.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		setupViews(view);
		return view;
	}

	/**
	 * 各Viewの初期化
	 * @param view
	 * 		layoutxmlのビュー
	 */
	private void setupViews(View view) {
		mPhotosTitle = (TextView)view.findViewById(R.id.photosTitle);
		mPhotosNumber = (TextView)view.findViewById(R.id.photosNumber);
		mPhotosGallery = (Gallery)view.findViewById(R.id.photosGallery);
		adapter = new ImageAdapter(getActivity());
		mPhotosGallery.setAdapter(adapter);
		// Opens the gallery on the photo chosen in the list.
		mPhotosGallery.setSelection(mImageIndex);
		mPhotosGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id){
			 }
		});
	}
	
	/**
	 * 画像表示のためのアダプタ
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;
		
		public ImageAdapter(Context context) {
			mContext = context;
		}

		/**
		 * 画像の数
		 * @return 一覧数
		 */
		@Override
		public int getCount() {
			// Reads the reader's live list, so a delete shrinks the count after
			// notifyDataSetChanged.
			return mPhotoReader.getImageList().size();
		}

		/**
		 * アイテム
		 * @return 現在のアイテム
		 */
		@Override
		public Object getItem(int position) {
			return mPhotoReader.getImageList().get(position);
		}

		/**
		 * アイテムID
		 * @return 現在のアイテムポジション
		 */
		@Override
		public long getItemId(int position) {
			// For the selected position only, this also updates the "n/total" counter and the
			// title (taken from the date in the file name) and records the index that delete
			// uses. For example, position 2 of 5 shows "3/5".
			if (position == mPhotosGallery.getSelectedItemPosition()) {
				mPhotosNumber.setText((position+1)+"/"+getCount());
				mCurrImageIndex = position;
				mPhotosTitle.setText(getTitleDateString(mPhotoReader.getImageList().get(position).getFileName()));
			}
			return position;
		}

		/**
		 * 指定位置の画像ビューの取得
		 * @param position
		 * 		一覧のポジション
		 * @return 画像ビュー
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call creates a new ImageView and decodes the file again; convertView is not
			// reused.
			ImageView i = new ImageView(mContext);
			try {
				String path = mPhotoReader.getImageList().get(position).getFullPath();
				// The list holds paths in the ".small" directory, and swapping that segment loads
				// the full-size file with the same name.
				path = path.replaceAll("/GuideWit/images/.small/ikuji/","/GuideWit/images/ikuji/");
				
				Bitmap image = getBigImage(path);
				i.setImageBitmap(Utils.scaleToFitWidth(image, metrics.widthPixels));
				// On any failure the ImageView comes back empty.
			} catch(Exception e) {
			}
			 return i;
		}
	}

	/* (非 Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume(){
		Log.v(TAG, "onResume");

		super.onResume();
		if(getParentFragment() instanceof BabyCalFragment) {	// スマートインフォバナーを隠す.
			((BabyCalFragment)getParentFragment()).hideSmartInfoBanner();
	    }
		// Runs on every resume, so the bar is set up again after returning from another screen.
		setupActionBar();
	}
	
    /**
     * アクションバーの表示.
     */
	private void setupActionBar() {
		// The cast requires the tab's action bar to be a BabyCalActionBar.
		BabyCalActionBar ab = (BabyCalActionBar) getActionBarFragment();
		ab.setLeftItemType(ActionBarFragment.ITEM_TYPE_BUTTON);
		ab.getLeftButtonText().setBackgroundResource(R.drawable.ab_black_left);
		ab.getLeftButtonText().setText(R.string.guidewit_actionbar_button_back);
		// The left button goes back through the bar's default action, and the right button opens
		// the delete confirmation.
		ab.getLeftButtonText().setOnClickListener(ab.defaultBackAction);
        ab.setRightItemType(ActionBarFragment.ITEM_TYPE_BUTTON);
        ab.getRightButtonText().setBackgroundResource(R.drawable.ab_black_button);
        ab.getRightButtonText().setText(R.string.delete);
        ab.getRightButtonText().setOnClickListener(deleteButtonClicked);
        ab.getActionBarLayout().setBackgroundResource(R.drawable.actionbar_camera_background);
        ab.setTitleText(getString(R.string.babycal_camera), 1);
        ab.setTitleAsSimpleStyle();
	}

	/**
	 * 削除を押したときの処理.（小さい画像とカメラ画像）
	 */
	private View.OnClickListener deleteButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing is deleted until the dialog's positive button is pressed.
			showConfirm(R.string.confirm_delete, deleteConfirmListener);
		}
	};
	
	/**
	 * 削除確認.
	 */
	private ConfirmDialogFragment.ConfirmDialogFragmentListener	deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {
		/* (非 Javadoc)
		 * @see com.daldavia.base.ui.ConfirmDialogFragment.ConfirmDialogFragmentListener#positiveButtonClicked()
		 */
		@Override
		public void positiveButtonClicked() {
			// mCurrImageIndex holds the last selected position recorded by getItemId.
			String fullPath = mPhotoReader.getImageList().get(mCurrImageIndex).getFullPath();
			Utils.deleteFileWhenExist(fullPath);
			// Deletes the small file first, then the full-size file found by the same path swap
			// that getView uses.
			Utils.deleteFileWhenExist(fullPath.replaceAll("/GuideWit/images/.small/ikuji/","/GuideWit/images/ikuji/"));
			mPhotoReader.getImageList().remove(mCurrImageIndex);
			// Reset to 0 so the index stays in range for the shortened list.
			mCurrImageIndex = 0;
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			((MainActivity)getActivity()).getCurrentFragment().getChildFragmentManager().popBackStack(); 
		}
		/* (非 Javadoc)
		 * @see com.daldavia.base.ui.ConfirmDialogFragment.ConfirmDialogFragmentListener#negativeButtonClicked()
		 */
		@Override
		public void negativeButtonClicked() {
			// ここでは何もしない
		}
	};
	
	/**
	 * イメージ画像のスケーリング.
	 * @param path
	 * 		パス
	 * @return スケーリングした画像
	 */
	private Bitmap getBigImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height into options, without decoding any
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
		
        // Fallback size used when metrics is null.
        int disWidth = 380;
        int disHeight = 420;
        
        // metricsがnullの場合にも、アプリを停止させないようにする.
    	if (metrics != null) {
    	    disWidth = metrics.widthPixels;
            disHeight = metrics.heightPixels;
    	}
        /* Calculate ratios of height and width to requested height and width */
        final int heightRatio = (options.outHeight / disHeight) + 1;
        final int widthRatio = (options.outWidth / disWidth) + 1;      

        /* Choose the largest ratio as inSampleSize value, so that both
         * dimensions of the decoded image fit within the display.
         */
        final int sampleSize = Math.max(widthRatio, heightRatio);

        // The second pass decodes the pixels, subsampled by the chosen factor.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        
        Bitmap image = BitmapFactory.decodeFile(path, options);
		
		return image;
	}
	
	/**
	 * 画面サイズに収まるよう画像を縮小する
	 * @param image
	 * 		元の画像
	 * @return 縮小した画像
	 */
	@SuppressWarnings("unused")
	private Bitmap scaleImage(Bitmap image) {
		// Without metrics, the image is returned unchanged.
		if(null != metrics){
			Log.d(TAG,"before image.getWidth() = " + String.valueOf(image.getWidth() ));
			Log.d(TAG,"before image.getHeight() = " + String.valueOf(image.getHeight() ));

			float s_x = (float)image.getWidth() / (float)metrics.widthPixels; 
			float s_y = (float)image.getHeight() / (float)metrics.heightPixels;

			// The larger ratio decides, and the image is only ever shrunk. A 1440x1920 image on a
			// 720x1280 screen gives 2.0 and 1.5, so it becomes 720x960; at a scale of 1 or below
			// the image is left as it is.
			float scale = Math.max(s_x, s_y);
			
			if(scale > 1f){
				int new_x = (int) ((float)image.getWidth()  / scale);
				int new_y = (int) ((float)image.getHeight() / scale);
				Log.d(TAG,"new_x = " + String.valueOf(new_x ));
				Log.d(TAG,"new_y = " + String.valueOf(new_y ));
				image = Bitmap.createScaledBitmap(image, new_x, new_y, false);
				Log.d(TAG,"after image.getWidth() = " + String.valueOf(image.getWidth() ));
				Log.d(TAG,"after image.getHeight() = " + String.valueOf(image.getHeight() ));
			}
		}
		return image;
	}
	
	/**
	 * ファイル名から日付文字列を取得
	 * @param fileName
	 * 		ファイル名
	 * @return 日付文字列
	 */
	private String getTitleDateString(String fileName) {
		String dateString = "";
		DateFormat dfDateTime = new SimpleDateFormat("yyyyMMddHHmmss");
		DateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat dfTime = new SimpleDateFormat("HH:mm");
		try {
			// The first 14 characters of the name are read as year, month, day, hour, minute and
			// second. A shorter or non-numeric name throws, and the title stays empty.
			Date date = dfDateTime.parse(fileName.substring(0, 14));
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK runs from 1 to 7 starting on Sunday, hence the minus one. Without the
			// array, the weekday is left blank between two spaces.
			String weekStr = mWeekList != null ? mWeekList[week - 1] : "";
			dateString = dfDate.format(date) + " " + weekStr + " " + dfTime.format(date);
		} catch(Exception e) {
		}
		return dateString;
	}
}
