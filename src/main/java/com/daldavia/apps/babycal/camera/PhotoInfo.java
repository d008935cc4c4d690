package com.daldavia.apps.babycal.camera;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of one day, as grouped by PhotoReader.
 */
public class PhotoInfo {

  /** "yyyy-MM-dd" */
  private String date;
  private String dayOfWeek;
  /** Starts empty; PhotoReader adds to it through getImageList(). */
  private List<ImageInfo> imageList = new ArrayList<ImageInfo>();

  public PhotoInfo() {
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getDayOfWeek() {
    return dayOfWeek;
  }

  public void setDayOfWeek(String dayOfWeek) {
    this.dayOfWeek = dayOfWeek;
  }

  public List<ImageInfo> getImageList() {
    return imageList;
  }
}
