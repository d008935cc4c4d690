/*
 * Reconciles client_tbl with the device's installed packages. It lists every installed package
 * name and asks ClientSchemeSync for the rows among them not yet marked install 1. For each such
 * row it writes install 1, and also tracking 10 when the row records a click. Each row is updated
 * through updatePackageFlags2 in its own transaction, so rows handled before a failure stay
 * updated.
 */
package jp.ne.telrabex.atadkit.tool;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * インストール済パッケージに一致する未インストールのレコードをインストール済とし、
 * クリック済のものはトラッキング対象とする。
 * sessionは更新しない。
 *
 */
public class InstalledPackageSync {



    public static void syncInstalledPackages(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // インストールされている全パッケージを取得
            List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
            ArrayList<String> packageNameList = new ArrayList<String>();
            // 全パッケージ名を取得
            for(int pCnt=0; pCnt < packageInfoList.size(); pCnt++) {
                packageNameList.add(packageInfoList.get(pCnt).packageName);
            }
            // Passing true excludes rows already at install 1, so a row is promoted only once and
            // its tracking is not raised again on later calls.
            ArrayList<ContentValues> prvValuesAry = ClientSchemeSync.queryClientRecords(context, packageNameList, true);
            ContentValues prvValues;
            ContentValues newValues;
            String prvPackageName;
            int prvClick;
            for (int recCnt=0; recCnt < prvValuesAry.size(); recCnt++) {
                // 上書き対象
                prvValues = prvValuesAry.get(recCnt);
                prvPackageName = prvValues.getAsString("package");
                // click is a non-null integer column, so getAsInteger does not return null here.
                prvClick = prvValues.getAsInteger("click");
                newValues = new ContentValues();

                newValues.put("package", prvPackageName);

                newValues.put("install", 1);

                // sessionは更新しない
                
                if (prvClick == 1) {
                    // clickフラグ＝1の場合はtrackingを更新
                    newValues.put("tracking", 10);
                }
                
                ClientSchemeSync.updatePackageFlags2(context, newValues);
            }


            
        } catch (Exception e) {
            // Any exception, whether from the query or from one update, ends the loop; remaining
            // rows wait for the next call, and nothing reaches the caller.
            e.getMessage();
        }
    }
    
    
    
    
}
