package com.daldavia.apps.babycal.util;

import android.content.Context;
import android.os.Environment;

import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.fetus.Fetus;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Path builders for app data. Every folder path returned here ends with "/", so callers append a
 * file name directly.
 */
public class BabyCalUtils {
  public static final String       MOM_FOLDER          = "MomID_001/";
  public static final String       PICTURE_FOLDER      = "/GuideWit/babycal/pictures/";
  /**
   * The leading dot marks the thumbnail folder as hidden, by the usual file-name convention.
   */
  public static final String       PICTURE_FOLDER_SMALL= "/GuideWit/babycal/.thumbnails/";  
  
  /**
   * 用于存储数据的文件夹
   * @param context 上下文
   * @return 存储数据的文件夹
   */
  public static String getBabyCalDataFolder(Context context) {
  	// Data folders are on internal storage under the app's files dir. The child, fetus and mom
  	// folders all sit below "ikuji/".
  	return context.getFilesDir()+"/ikuji/";
  }
  
  /**
   * 返回某个child专用文件夹
   * @param context 上下文
   * @param child 对象
   */
  public static String getBabyCalDataFolderOfChild(Context context, Child child) {
  	return getBabyCalDataFolder(context)+child.getBabyId()+"/";
  }
  
  /**
   * 返回某个child专用文件夹
   * @param context 上下文
   * @param childId childId
   */
  public static String getBabyCalDataFolderOfChild(Context context, String childId) {
    // Gives the same result as the Child overload when childId equals child.getBabyId().
    return getBabyCalDataFolder(context)+childId+"/";
  }
  
  /**
   * 返回某个fetus专用文件夹
   * @param context 上下文
   * @param fetus 对象
   */
  public static String getBabyCalDataFolderOfFetus(Context context, Fetus fetus) {
    return getBabyCalDataFolder(context)+fetus.getBabyId()+"/";
  }
  
  /**
   * 返回妈妈专用文件夹
   * @param context 上下文
   */
  public static String getMomFolder(Context context) {
    return getBabyCalDataFolder(context)+MOM_FOLDER;
  }
  
  /**
   * 返回某个fetus专用文件夹
   * @param context 上下文
   * @param fetusId fetusId
   */
  public static String getBabyCalDataFolderOfFetus(Context context, String fetusId) {
    return getBabyCalDataFolder(context)+fetusId+"/";
  }

  /**
   * 返回图片文件夹
   * @return 图片文件夹路径
   */
  public final static String getPicturesFolder() {
    // Picture paths depend on external storage, unlike the data folders, which use getFilesDir.
    return Environment.getExternalStorageDirectory()+PICTURE_FOLDER;
  }
  
  /**
   * 返回小图片文件夹
   * @return 小图片文件夹路径
   */
  public final static String getPicturesSmallFolder() {
    return Environment.getExternalStorageDirectory()+PICTURE_FOLDER_SMALL;
  }
  
  /**
   * 返回某个Child专用的图片文件夹
   * @param child 照片属于的child 对象
   * @return 专用图片文件夹路径
   */
  public final static String getPicturesFolderOfChild(Child child) {
    return getPicturesFolder()+child.getBabyId()+"/";
  }
  
  /**
   * 返回某个Fetus专用的图片文件夹
   * @param fetus 照片属于的fetus对象
   * @return 专用图片文件夹路径
   */
  public final static String getPicturesFolderOfFetus(Fetus fetus) {
    return getPicturesFolder()+fetus.getBabyId()+"/";
  }
  
  /**
   * 返回妈妈专用的图片文件夹
   * @return 专用图片文件夹路径
   */
  public final static String getPicturesFolderOfMom() {
    return getPicturesFolder()+MOM_FOLDER;
  }
  
  /**
   * The name is the local time to the millisecond: 17 digits plus ".png". Two calls in the same
   * millisecond yield the same name.
   */
  public static String getPhotoFileName() {
    Date date = new Date();   
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    return dateFormat.format(date) + ".png";
  }
}
