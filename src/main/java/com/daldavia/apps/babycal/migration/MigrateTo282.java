/*
 * Reorganises stored images in three steps. Pictures under each subfolder of the app data folder
 * are moved into matching subfolders of the pictures folder. Avatar images at the top of the
 * pictures folder are then deleted, and two thumbnail folders are moved to new locations.
 * doMigration runs these steps in that order, and ctx is used only to locate the data folder.
 */
package com.daldavia.apps.babycal.migration;

import android.content.Context;
import android.os.Environment;

import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.util.Utils;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

public final class MigrateTo282 {
	
	private static final String TAG = "MigrateTo282";
	
	private final String AVATAR_FILENAME_BABY = "avatar.png";
	private final String AVATAR_FILENAME_MOM = "MomAvatar.png";

    private Context ctx;

	public MigrateTo282(Context context) {
		ctx = context;
	}
	

	
	public void doMigration() {
		doMovePictures();
		doDeleteAvatarImages();
		
		hideThumnailForImageViewer();
	}

    /**
     * 移行対象ディレクトリ情報を取得<br>
     * @return File[]<br>
     */
    private File[] getMigratedDirectories() {
    	File mainDir = new File(BabyCalUtils.getBabyCalDataFolder(ctx));
        // listFiles returns null when the folder is missing or unreadable, and doMovePictures then
        // treats it as nothing to migrate.
        File[] fileList = mainDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    return true;
                }
				return false;
			}
        });
        return fileList;
    }

    /**
     * アバター画像情報を取得<br>
     * @return File[]<br>
     */
    private File[] getAvatarImageFiles() {
    	File mainDir = new File(BabyCalUtils.getPicturesFolder());
        // Only files directly in the pictures folder are matched, so pictures that doMovePictures
        // placed in its subfolders are never matched, even when they have the same name.
        File[] fileList = mainDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
                if (pathname.isFile()) {
                    if (AVATAR_FILENAME_BABY.equals(pathname.getName())
                            || AVATAR_FILENAME_MOM.equals(pathname.getName())) {
                        return true;
                    }
                }
				return false;
			}
        });
        return fileList;
    }

	private Iterator<File> getMigratedPictures() {
		File dir = new File(BabyCalUtils.getBabyCalDataFolder(ctx));
        String[] extensions = { "png", "jpg" };

        // The search is recursive, so png and jpg files at any depth are returned.
        Iterator<File> iter = FileUtils.iterateFiles(dir, extensions, true);
        return iter;
	}
	
	private void doMovePictures() {
		File[] fileList = getMigratedDirectories();
    	if (fileList == null) {
    		return;
    	}
    	
    	// folderを作る
        for(File file : fileList) {
        	// Target folders are created before any move so that the destinations exist. The
        	// pictures folder path is joined without a separator, so it must end with one.
        	String path = BabyCalUtils.getPicturesFolder() + file.getName();
            Utils.createFolderWhenNotExist(path);
        }
        
        // 写真を移動
    	Iterator<File> pictureFiles = getMigratedPictures();
    	if (pictureFiles == null) {
    		return;
    	}
    	while(pictureFiles.hasNext()) {
        	File file = pictureFiles.next();
        	// Only the immediate parent's name is kept, so data/ikuji/a.jpg becomes
        	// pictures/ikuji/a.jpg, and data/ikuji/x/b.jpg becomes pictures/x/b.jpg.
        	String linkPath = BabyCalUtils.getPicturesFolder() + file.getParentFile().getName() + "/" + file.getName();
        	Utils.moveFile(file.getPath(), linkPath, false);
    	}
	}
	
	private void doDeleteAvatarImages() {
    	File[] fileList = getAvatarImageFiles();
    	if (fileList != null) {
    		for(File file : fileList) {
        		Utils.deleteFileWhenExist(file.getPath());
            }
    	}
	}
	
	private void hideThumnailForImageViewer() {
		hideThumnailPictures();
		hideThumnailPhotos();
	}
	
	private void hideThumnailPictures() {
		String oldlDir = Environment.getExternalStorageDirectory()
				+ "/GuideWit/babycal/thumbnails/";
		String newDir = BabyCalUtils.getPicturesSmallFolder();
		
		// Moves the whole old thumbnail folder to the small-pictures folder that BabyCalUtils
		// returns.
		Utils.moveDirectory(oldlDir, newDir);
	}
	
	private void hideThumnailPhotos() {
		String oldDir = Environment.getExternalStorageDirectory()
				+ "/GuideWit/images/small/ikuji/";
		// The only difference from the old path is that the new folder name begins with a dot.
		String newDir = Environment.getExternalStorageDirectory()
				+ "/GuideWit/images/.small/ikuji/";
		
		Utils.moveDirectory(oldDir, newDir);
		
		// 上の階層に写真が何もないフォルダを削除
		File parent = new File(oldDir).getParentFile();
		if (!parent.exists()) {
			return;
		}
		File[] files = parent.listFiles();
		if (files != null && files.length == 0) {
			Utils.deleteFolderWhenExist(parent.getPath());
		}
	}
}
