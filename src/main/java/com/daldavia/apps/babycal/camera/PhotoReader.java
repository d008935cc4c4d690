/*
 * Scans the small-image folder on external storage, orders the files newest first by the timestamp
 * at the start of each name, and groups them into one PhotoInfo per calendar day with a weekday
 * name from resources. makePhotoList runs the steps in a fixed order: collect, sort, load weekday
 * names, then group. The flat imageList and the grouped photoList share the same ImageInfo objects
 * and stay readable through the getters.
 */
package com.daldavia.apps.babycal.camera;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.daldavia.fw.R;

public class PhotoReader {
  public static final String PHOTO_FOLDER = "/GuideWit/images/ikuji/";
  public static final String PHOTO_FOLDER_SMALL = "/GuideWit/images/.small/ikuji/";

  private List<PhotoInfo> photoList;
  private List<ImageInfo> imageList;
  /**
   * Weekday names loaded by makePhotoList before grouping; getDayOfWeek reads Sunday at index 0.
   */
  private String[] weekList;
  private Context context;

  public PhotoReader(Context context) {
    this.photoList = new ArrayList<PhotoInfo>();
    this.imageList = new ArrayList<ImageInfo>();
    this.context = context;
  }

  public List<PhotoInfo> getPhotoList() {
    return photoList;
  }

  public void setPhotoList(List<PhotoInfo> photoList) {
    this.photoList = photoList;
  }

  public List<ImageInfo> getImageList() {
    return imageList;
  }

  public void setImageList(List<ImageInfo> imageList) {
    this.imageList = imageList;
  }

  /**
   * Each call appends to photoList and imageList without clearing them, and any exception silently
   * ends the build, leaving the days made so far.
   */
  public void makePhotoList() {
    try {
      getAllImages();
      sortImageList();
      weekList = context.getResources().getStringArray(R.array.babycal_camera_week);

      String tempDate = "";
      String date = "";
      PhotoInfo photo = null;
      for (int i = 0; i < imageList.size(); i++) {
        // Names shorter than 14 characters have an empty key and are skipped here; a key shaped
        // YYYYMMDDhhmmss gives the day YYYY-MM-DD.
        if (imageList.get(i).getTimeForSort().length() > 8) {
          date = imageList.get(i).getTimeForSort().substring(0, 4)
                  + "-" + imageList.get(i).getTimeForSort().substring(4, 6)
                  + "-" + imageList.get(i).getTimeForSort().substring(6, 8);
          // Sorting puts one day's images next to each other, so a new PhotoInfo starts only when
          // the day changes; tempDate starts empty, so the first dated image always creates one
          // before the else branch can run.
          if (!date.equals(tempDate)) {
            photo = new PhotoInfo();
            photo.setDate(date);
            photo.setDayOfWeek(getDayOfWeek(date));
            photo.getImageList().add(imageList.get(i));
            photoList.add(photo);
          } else {
            photo.getImageList().add(imageList.get(i));
          }
          tempDate = date;
        }
      }
    } catch (Exception e) {
    }
  }

  private String getTimeForSort(String fileName) {
    String name = "";
    // Keeps the first 14 characters, the yyyyMMddHHmmss part of names from getPhotoFileName.
    if (fileName.length() >= 14) {
      name = fileName.substring(0, 14);
    }
    return name;
  }

  private void getAllImages() {
    String photoFolder = Environment.getExternalStorageDirectory() + PHOTO_FOLDER_SMALL;

    File photoDir = new File(photoFolder);
    if (photoDir.exists() && photoDir.isDirectory()) {
      // get file names
      for (File photoFile : photoDir.listFiles()) {
        // Subfolders are skipped, and every file is taken whatever its name or type.
        if (photoFile.isFile()) {
          ImageInfo image = new ImageInfo();
          image.setFileName(photoFile.getName());
          image.setFullPath(photoFile.getPath());
          image.setTimeForSort(getTimeForSort(photoFile.getName()));
          imageList.add(image);
        }
      }
    }
  }

  private String getDayOfWeek(String dateStr) {
    String week = "";
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    Date date;
    try {
      date = df.parse(dateStr);
      Calendar c = Calendar.getInstance();
      c.setTime(date);
      if (weekList != null && weekList.length > 0) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives indexes 0
        // to 6; any parse or index failure yields an empty string.
        week = weekList[c.get(Calendar.DAY_OF_WEEK) - 1];
      }
    } catch (Exception e) {
      week = "";
    }
    return week;
  }

  private void sortImageList() {
    Collections.sort(imageList, new ImageComparator(ImageComparator.DESC));
  }

  public class ImageComparator implements Comparator<ImageInfo> {
    public static final int ASC = 1;
    public static final int DESC = -1;
    private int sort = ASC;

    public ImageComparator(int sort) {
      this.sort = sort;
    }

    @Override
    public int compare(ImageInfo image1, ImageInfo image2) {
      String time1 = image1.getTimeForSort();
      String time2 = image2.getTimeForSort();
      // Reduces the text comparison to 1, 0 or -1, and multiplying by DESC flips it so later
      // timestamps come first; equal-length digit keys compare as text in time order, and empty
      // keys sort last under DESC.
      int compare = (time1.compareTo(time2) > 0) ? ASC : ((time1.compareTo(time2) == 0) ? 0 : DESC);
      return sort * compare;
    }
  }

}
