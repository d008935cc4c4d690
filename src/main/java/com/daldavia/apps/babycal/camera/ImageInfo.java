package com.daldavia.apps.babycal.camera;

/**
 * One photo file found by PhotoReader.
 */
public class ImageInfo {

  private String fileName;
  private String fullPath;
  /**
   * The first 14 characters of the file name ("yyyyMMddHHmmss"), or "" for shorter names; the
   * photo list sorts and groups by it.
   */
  private String timeForSort;

  public ImageInfo() {
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getFullPath() {
    return fullPath;
  }

  public void setFullPath(String fullPath) {
    this.fullPath = fullPath;
  }

  public String getTimeForSort() {
    return timeForSort;
  }

  public void setTimeForSort(String timeForSort) {
    this.timeForSort = timeForSort;
  }
}
