/*
 * Reads the kit's settings from the host app's manifest meta-data and keeps small string values in
 * a private SharedPreferences file named AtadKitPref. Each meta-data getter repeats the same
 * lookup of the app's own ApplicationInfo with GET_META_DATA and swallows any exception. A missing
 * bundle, a missing key or a failed lookup therefore yields that getter's default (null, false or
 * 0) instead of an error. setPref and getPref are synchronized on the class, so a write and a read
 * through them do not interleave.
 */
package jp.ne.telrabex.atadkit.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * メニフェストにこんな記述がある前提。
 *         <meta-data
 *            android:name="IS_ATAD_ID"
 *            android:value="▼▼atad_idここ" />
 *       <meta-data
 *            android:name="IS_TEST_ID"
 *            android:value="▼▼test_idここ" />
 *
 */
public class AppMetaData {

    /** SharedPreferencesへ書き込む */
    protected synchronized static void setPref(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("AtadKitPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        // commit writes synchronously, so a getPref made right after it sees the new value.
        edit.commit();
    }

    /** SharedPreferencesから読み込む */
    protected synchronized static String getPref(Context context, String key, String defVal) {
        SharedPreferences pref = context.getSharedPreferences("AtadKitPref", Context.MODE_PRIVATE);
        return pref.getString(key, defVal);
    }


    /**
     * メタデータIS_ATAD_IDを返却。取得できない場合はnull
     */
    public static String getAtadId(Context context)  {
        String atadId = null;
        try {

            String packageName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // If the application declares no meta-data at all, metaData is null and the resulting
            // exception leaves atadId null.
            atadId = appInfo.metaData.getString("IS_ATAD_ID");
        } catch (Exception e) {}
        
        return atadId;
    }

    public static boolean isIgnoreExternalStorage(Context context) {
        boolean ret = false;
        try {
            
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Only the exact integer 1 turns the flag on; a missing key reads as 0 and any other
            // value keeps false.
            int intVal = appInfo.metaData.getInt("IS_ATAD_IGNORE_EXTERNAL_STORAGE_PERMISSION");
            if (intVal == 1) {
                ret = true;
            }
        } catch (Exception e) {
        }
        
        return ret;
    }

    
    public static String valueOrDefault(String val, String substitution) {
        return val == null ? substitution : val;
    }


    public static int getDelay(Context context) {
        int delay = 0;
        try {
            
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            delay = appInfo.metaData.getInt("IS_ATAD_DELAY", 0);
        } catch (Exception e) {
        }
        
        return delay;
    }

    
    
    public static boolean isTestMode(Context context) {
        boolean mode = false;
        try {

            String packageName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Test mode is on only when the IS_TEST_ID value equals the literal text IS_TEST_ID;
            // any other value, or no value, means off.
            if ("IS_TEST_ID".equals(appInfo.metaData.getString("IS_TEST_ID"))) {
                mode = true;
            }
        } catch (Exception e) { }

        return mode;
    }


}
