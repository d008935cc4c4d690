/*
 * Shows the photos found by PhotoReader as a list with one row per day, where each row holds a
 * grid of that day's thumbnails, and lets the user take a new photo or open one for editing.
 * onResume rebuilds the row adapter and a fresh PhotoReader each time the fragment comes back.
 * Both adapters read the reader's lists at call time and do not copy them. Tapping a thumbnail
 * maps it to its place in the reader's flat, newest-first image list and pushes CameraPhotosEdit
 * with that index. The camera button stores a timestamped file name in the parent fragment and
 * then launches the capture activity.
 */
package com.daldavia.apps.babycal.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseListFragment;
import com.daldavia.apps.babycal.ui.BabyCalFragment;
import com.daldavia.base.ui.ActionBarFragment;
import com.daldavia.base.ui.BaseModuleFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.daldavia.fw.R;

public class CameraPhotosList extends BabyCalBaseListFragment {
  private static final String TAG = "CameraPhotosList";
  /**
   * Request code passed with the capture intent to MainActivity.startActivityForResult.
   */
  private static final int REQUEST_CODE_CAMERA = 0;
  private static final int REQUEST_CODE_PHOTOS = 1;

  private ListView mListView;
  private MyCameraAdapter mListAdapter;
  /**
   * Holds only the grid adapter built for the most recently drawn row, because each row's getView
   * overwrites it; the camera handler uses it just to trigger a refresh.
   */
  private MyImageAdapter mImageAdapter;
  /**
   * Thumbnails of the day row that was last tapped, taken from the reader when a thumbnail is
   * clicked.
   */
  private List<ImageInfo> currImageList;
  /**
   * Name of the file most recently requested from the camera, as built by getPhotoFileName.
   */
  public String picName = "";
  /**
   * Data source for both adapters; setupData replaces it, and the adapters read this field on
   * every call rather than keeping their own reference.
   */
  private PhotoReader mPhotoReader;

  public CameraPhotosList() {
    Log.v(TAG, "constructor");
    mPhotoReader = new PhotoReader(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState)
  {
    Log.v(TAG, "onCreateView");

    View view = inflater.inflate(R.layout.babycal_camera_list, container, false);
    setupViews(view);
    return view;
  }

  /**
   * Set up the list view and its adapter
   */
  private void setupViews(View view) {
    mListView = (ListView) view.findViewById(android.R.id.list);
    mListAdapter = new MyCameraAdapter(this.getActivity());
    mListView.setAdapter(mListAdapter);
  }

  /**
   * Loads the file to a bitmap and downsamples it if too large
   */
  private Bitmap getBigImage(String filePath) {
    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
    // The first decode only fills outWidth and outHeight and allocates no pixels.
    bmOptions.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, bmOptions);
    // Each factor is the integer quotient plus one, so a side within the 380 by 420 box gets 1 and
    // a side of exactly 380 gets 2; for a 3264 by 2448 image the factors are 9 and 6, and the
    // larger, 9, is used so both sides fit.
    int iWScale = bmOptions.outWidth / 380 + 1;
    int iHScale = bmOptions.outHeight / 420 + 1;
    int iScale = Math.max(iWScale, iHScale);
    bmOptions.inJustDecodeBounds = false;
    bmOptions.inSampleSize = iScale;
    Bitmap bm = BitmapFactory.decodeFile(filePath, bmOptions);
    return bm;
  }

  @Override
  public void onResume() {
    Log.v(TAG, "onResume");
    super.onResume();
    if (getParentFragment() instanceof BabyCalFragment) {
      ((BabyCalFragment) getParentFragment()).hideSmartInfoBanner();
    }
    mListAdapter = new MyCameraAdapter(this.getActivity());
    mListView.setAdapter(mListAdapter);
    // Reloads the folder every time the fragment resumes, so photos added while it was hidden
    // appear.
    setupData();
    setupActionBar();
  }

  private void setupData() {
    // A new reader is made before every load because makePhotoList appends to its lists without
    // clearing them, so reusing one would repeat every day and image.
    mPhotoReader = new PhotoReader(getActivity());
    mPhotoReader.makePhotoList();
  }

  /**
   * Setup the action bar: back button on the left, camera button on the right,
   * background and title
   */
  private void setupActionBar() {
    BabyCalActionBar actionBar = (BabyCalActionBar) this.getActionBarFragment();
    actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_BUTTON);
    actionBar.getLeftButtonText().setBackgroundResource(R.drawable.ab_black_left);
    actionBar.getLeftButtonText().setText(R.string.guidewit_actionbar_button_back);

    actionBar.getLeftButtonText().setOnClickListener(actionBar.defaultBackAction);
    actionBar.setRightItemType(ActionBarFragment.ITEM_TYPE_IMAGE_BUTTON);
    actionBar.getRightButtonImage().setBackgroundResource(R.drawable.ab_black_button);
    actionBar.getRightButtonImage().setImageResource(R.drawable.icon_camera);
    actionBar.getRightButtonImage().setOnClickListener(CameraClicked);

    actionBar.getActionBarLayout().setBackgroundResource(R.drawable.actionbar_camera_background);

    actionBar.setTitleText(getString(R.string.babycal_camera), 1);
    actionBar.setTitleAsSimpleStyle();

  }

  private View.OnClickListener CameraClicked = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // The camera writes into PHOTO_FOLDER while PhotoReader lists PHOTO_FOLDER_SMALL, so a
      // capture appears in this list only once a file with its name exists in the small folder.
      File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + PhotoReader.PHOTO_FOLDER);
      // photo folder not exist
      if (!PHOTO_DIR.exists()) {
        PHOTO_DIR.mkdirs();
      }

      // The parent must be a BaseModuleFragment, otherwise this cast throws ClassCastException;
      // the file name is stored there before the camera starts.
      BaseModuleFragment parentFragment = (BaseModuleFragment) getParentFragment();

      Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

      picName = getPhotoFileName();

      // the picture file name is kept in the parent fragment
      parentFragment.setFileName(picName);

      // store to the photo folder
      File out = new File(PHOTO_DIR, picName);
      Uri uri = Uri.fromFile(out);

      // EXTRA_OUTPUT makes the capture activity write the full-size image to this file URI.
      intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
      ((MainActivity) getActivity()).startActivityForResult(intent, REQUEST_CODE_CAMERA);

      // The reload runs right after the camera is launched and before it returns, so it reflects
      // the folder as it is now; the notify calls then redraw whichever adapters exist.
      setupData();
      if (mImageAdapter != null) {
        mImageAdapter.notifyDataSetChanged();
      }
      if (mListAdapter != null) {
        mListAdapter.notifyDataSetChanged();
      }
    }
  };

  /**
   * Row adapter with one row per PhotoInfo day, reading the reader's photo list on each call.
   */
  public class MyCameraAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    public MyCameraAdapter(Context context) {
      this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return mPhotoReader.getPhotoList().size();
    }

    @Override
    public Object getItem(int position) {
      return mPhotoReader.getPhotoList().get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;

      try {
        if (convertView == null) {
          holder = new ViewHolder();
          convertView = mInflater.inflate(R.layout.babycal_camera_list_item, null);
          holder.photos = (GridView)convertView.findViewById(R.id.babycalCameraPhotos);
          holder.time = (TextView) convertView.findViewById(R.id.babycalCameraTime);
          convertView.setTag(holder);
        } else {
          holder = (ViewHolder) convertView.getTag();
        }

        // The header is the day in yyyy-MM-dd form followed by its weekday name, both set by
        // PhotoReader.makePhotoList.
        holder.time.setText(mPhotoReader.getPhotoList().get(position).getDate()
                + " " + mPhotoReader.getPhotoList().get(position).getDayOfWeek());

        // A new grid adapter is built for every row drawn, recycled rows included.
        mImageAdapter = new MyImageAdapter(getActivity(), mPhotoReader.getPhotoList().get(position).getImageList());
        holder.photos.setAdapter(mImageAdapter);
        holder.photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapter, View view, int position2, long id)
          {
            // index stays 0 when the row has no image list or the clicked file is not found, so
            // the editor then opens at the first image.
            int index = 0;
            // position is the row, captured as a final parameter, and position2 is the thumbnail
            // inside that row's grid.
            currImageList = mPhotoReader.getPhotoList().get(position).getImageList();
            if (currImageList != null) {
              String fileName = currImageList.get(position2).getFileName();
              // find the position of the clicked image in the whole image list
              for (int i = 0; i < mPhotoReader.getImageList().size(); i++) {
                // File names are matched because the editor takes an index into the flat
                // newest-first list across all days; with three photos on the newest day, the
                // first photo of the next day is index 3.
                if (fileName.equals(mPhotoReader.getImageList().get(i).getFileName())) {
                  index = i;
                  break;
                }
              }
            }
            CameraPhotosEdit cameraPhotosEdit = CameraPhotosEdit.newInstance(index);
            pushFragment(R.id.babycal_content_fragment, cameraPhotosEdit);
          }
        });

      } catch (Exception e) {
        // A failure while filling a row is only logged, and the possibly half-filled convertView
        // is still returned.
        if (e != null) Log.e(TAG, e.getMessage());
      }

      return convertView;
    }
  }

  /**
   * Grid adapter for one day's images; it keeps the list it is given, the same list object that
   * the day's PhotoInfo holds.
   */
  public class MyImageAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageInfo> mImageList;

    public MyImageAdapter(Context context, List<ImageInfo> imageList) {
      this.mContext = context;
      this.mImageList = imageList;
    }

    @Override
    public int getCount() {
      return mImageList.size();
    }

    @Override
    public Object getItem(int position) {
      return mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ImageView imageView = null;
      Bitmap bm = null;
      try {
        if (convertView == null) {
          imageView = new ImageView(mContext);
          // Each cell is 100 by 100 pixels, and CENTER draws the bitmap unscaled and centered, so
          // any part of a larger bitmap outside the cell is cut off.
          imageView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
          imageView.setAdjustViewBounds(false);
          imageView.setScaleType(ImageView.ScaleType.CENTER);
          imageView.setContentDescription(getString(R.string.babycal_baby_photo));
          imageView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        } else {
          imageView = (ImageView) convertView;
        }
        // The bitmap is decoded from disk again every time a cell is drawn, with no cache, and
        // errors are ignored.
        bm = getBigImage(mImageList.get(position).getFullPath());
        imageView.setImageBitmap(bm);
      } catch (Exception eOut) {}

      return imageView;
    }
  }

  /**
   * The list item view holder
   */
  public final class ViewHolder {
    public GridView photos;
    public TextView time;
  }

  /**
   * Builds a 17-digit timestamp followed by .png; the first 14 digits are the key
   * PhotoReader.getTimeForSort keeps for ordering and the first 8 give the day the photo is
   * grouped under.
   */
  public String getPhotoFileName() {
    Date date = new Date();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    return dateFormat.format(date) + ".png";
  }
}
