/*
 * Keeps a local SQLite table, client_tbl, with one row per package name plus click, session, tag,
 * install, tracking and remark fields. downloadNewClient builds a request URL from the manifest
 * ID, the last server-supplied day kept in preferences and the test flag. It then fetches a
 * package list on an AsyncTask, inserts rows for packages not yet present with their current
 * install state, stores the server's new day and reports a result to the callback on the main
 * thread. The other static methods read or update the same table; each is synchronized on the
 * class and opens and closes its own connection.
 */
package jp.ne.telrabex.atadkit.tool;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClientSchemeSync {

    /**
     * Receives a result code and a category: (100, 1200) after a full sync, (200, 1202) when the
     * ID is missing or the server rejected it, and (300, 1200) for any other failure.
     */
    public interface ResultCallback {
        public void onResult(int resultHttpCode, int categoryId);
    }
    
    /**
     * 全アクセス解析スキームをサーバーから取得し、ローカルに登録する
     * @param context
     * @param downloadCallback
     */
    public static void downloadNewClient(final Context context, final ResultCallback downloadCallback) {
        DebugLog.log(ClientSchemeSync.class, "downloadNewClient()");

        // reqURL
        String apiUrl;
        try {
            // IS ATAD IDを取得
            String atadId = AppMetaData.getAtadId(context);
            // A missing manifest ID is handled like a rejected one: the catch below reports (200,
            // 1202) without starting the task.
            if (atadId == null) {
                throw new Exception();
            }
            // 前回のAPIコール時の日付を取得する
            String lastApiCallDate = AppMetaData.getPref(context, "lastApiCallDate", "");
            // An empty diff is sent on the first call or when the stored day is malformed; for
            // example, a 7-character string fails the 8-digit check.
            if (!isValidDate(lastApiCallDate)) {
                lastApiCallDate = "";
            }

            // APIコール用URL作成
            Uri.Builder builder = Uri.parse(com.daldavia.base.util.Utils.serverUrl("http://xml.adtracking.example/at/atad_scheme_api?ua=1&ver=1&aver=1.0.3")).buildUpon();
            builder.appendQueryParameter("pt", atadId);
            builder.appendQueryParameter("diff", lastApiCallDate);
            // The mode parameter is added only in test mode; otherwise the query carries the fixed
            // parameters plus pt and diff.
            if (AppMetaData.isTestMode(context)) {
                builder.appendQueryParameter("mode", "istestad");
            }

            apiUrl = builder.build().toString();
            
        } catch (Exception e) {
            // This failure is reported synchronously on the calling thread, unlike task results,
            // which arrive through onPostExecute.
            if (downloadCallback != null) {
                downloadCallback.onResult(200, 1202);
            }
            return;
        }

        // doInBackground runs fetchScheme off the main thread, and onPostExecute then runs on the
        // main thread, so the callback is invoked there.
        AsyncTask<String, String, Integer> newClientsTask = new AsyncTask<String, String, Integer>() {
            @Override
            protected Integer doInBackground(String... apiUrlAry) {
                return fetchScheme(apiUrlAry);
            }
            @Override
            protected void onPostExecute(Integer result) {
                notifyResult(result);
            }

            // The result starts at 300 for any failure. It is set to 200 just before throwing when
            // the server's error text matches the rejection string, and to 100 only after every
            // step succeeds. synchronized here locks the task instance, not the class.
            protected synchronized Integer fetchScheme(String... apiUrlAry) {
                int result = 300;
                DefaultHttpClient client = new DefaultHttpClient();
                try {

                    // 20秒でタイムアウト
                    HttpParams clientPrm =  client.getParams();
                    // Connect and read waits are each capped at 20000 ms; a timeout throws and
                    // leaves the result at 300.
                    HttpConnectionParams.setConnectionTimeout(clientPrm, 20000);
                    HttpConnectionParams.setSoTimeout(clientPrm, 20000);

                    DebugLog.log(getClass(), "downloadNewClient() url:"+apiUrlAry[0]);
                    HttpResponse response = client.execute(new HttpGet(apiUrlAry[0]));

                    int status = response.getStatusLine().getStatusCode();
                    // Any status other than 200 skips parsing and leaves the result at 300.
                    if (status != 200) {
                        throw new Exception();
                    }
                    String resBody = EntityUtils.toString(response.getEntity(), "UTF-8");

                    JSONObject jsonObj = new JSONObject(resBody);
                    String error = "";
                    // A response without an error key makes getString throw; the empty default
                    // then lets parsing continue.
                    try {
                        error = jsonObj.getString("error");
                    } catch (Exception e) {}
                    if ("ATAD ID\u306e\u6307\u5b9a\u304c\u4e0d\u6b63\u3067\u3059".equals(error)) {
                        result = 200;
                        throw new Exception();
                    }
                    // scheme must be an array of package-name strings; a missing key throws and
                    // leaves the result at 300.
                    JSONArray jsonSchemeAry = jsonObj.getJSONArray("scheme");
                    
                    ArrayList<String> packageAry = new ArrayList<String>();
                    ArrayList<Integer> instFlgAry = new ArrayList<Integer>();

                    String pkg;
                    // Install state is sampled now, per package, so inserted rows reflect what is
                    // installed at fetch time; the two lists stay index-aligned for
                    // insertClientRows.
                    for (int schemeCnt=0; schemeCnt < jsonSchemeAry.length(); schemeCnt++) {
                        pkg = jsonSchemeAry.getString(schemeCnt);
                        packageAry.add(pkg);
                        instFlgAry.add(getInstallFlag(context, pkg));
                    }

                    // Rows are stored before the day is saved, so if a later step fails the old
                    // day is kept and the next call sends the same diff again.
                    insertClientRows(context, packageAry, instFlgAry);

                    // A missing today key throws after the rows were inserted, so the callback
                    // gets 300 even though the table has changed.
                    String today = jsonObj.getString("today");

                    // An invalid day is not saved and the previous value stays, but the result
                    // still becomes 100.
                    if (isValidDate(today)) {
                        // 今回のAPIコール日付として保存
                        AppMetaData.setPref(context, "lastApiCallDate", today);
                    }
                    result = 100;
                } catch (Exception e) {
                } finally {
                    // The client's connections are released on every path, including early throws.
                    client.getConnectionManager().shutdown();
                }
                return result;
            }
            
            // The base onPostExecute does no work here; only the callback matters. Result 200 maps
            // to category 1202, and anything else (100 or 300) maps to 1200.
            protected void notifyResult(Integer result) {
                super.onPostExecute(result);
                if (downloadCallback != null) {
                    if (result == 200) {
                        downloadCallback.onResult(result, 1202);
                    } else {
                        downloadCallback.onResult(result, 1200);
                    }
                }
            }
        };
        // The single URL arrives in doInBackground as apiUrlAry[0].
        newClientsTask.execute(apiUrl);

    }
    
    
    /**
     * Accepts only yyyyMMdd strings that name a real calendar day. The parsed parts go through a
     * lenient GregorianCalendar and back to text, so an overflowing day such as 30 in month 02
     * rolls into month 03, the text differs and the check fails. Shorter strings throw in
     * substring, longer ones never equal the 8-character result and null throws; all of these give
     * false.
     */
    private static boolean isValidDate(String date) {
        boolean ret = false;
        try {
            int yyyy = Integer.parseInt(date.substring(0, 4));
            int mm = Integer.parseInt(date.substring(4, 6));
            int dd = Integer.parseInt(date.substring(6, 8));
            GregorianCalendar cal = new GregorianCalendar(yyyy, mm-1, dd);
            String date2 = String.format("%04d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
            if (!date2.equals(date)) {
                throw new Exception();
            }
            ret = true;
        } catch (Exception e) {}
        return ret;
    }
    
    /**
     * 指定されたパッケージが既にインストールされているかを取得する。
     * @param context
     * @param packageName
     * @return 1:インストールされている, 0:インストールされていない
     */
    public static int getInstallFlag(Context context, String packageName) {
        int ret = 0;
        try {
            PackageManager pm = context.getPackageManager();
            // getApplicationInfo throws for a package that is not installed, which leaves 0; any
            // other exception also yields 0.
            pm.getApplicationInfo(packageName, 0);
            ret = 1;
        } catch (Exception e) {}
        return ret;
    }

    /** client_tblの複数レコードを作成する */
    private synchronized static void insertClientRows(Context context, ArrayList<String> packageAry, ArrayList<Integer> instFlgAry) throws Exception {
        SQLiteDatabase clientdb = null;
        try {
            // 件数チェック
            if (packageAry.size() != instFlgAry.size()) {
                throw new Exception();
            }

            clientdb = ClientDbHelper.openWritableDatabase(context);
            // One transaction covers every insert, so either all new rows are stored or, on any
            // exception, none are.
            clientdb.beginTransaction();

            StringBuilder sqlSb = new StringBuilder();
            sqlSb.append(" insert into client_tbl \n");
            sqlSb.append("                            (   package \n");
            sqlSb.append("                              , install ");
            sqlSb.append("                            ) ");
            // INSERT ... SELECT with WHERE NOT EXISTS inserts nothing when the package already has
            // a row, so a sync never overwrites existing click, session, tracking or install
            // values; the unique index on package backs this.
            sqlSb.append("               select  ?, ? \n");
            sqlSb.append("                                       where not exists ( select 1\n");
            sqlSb.append("                                           from client_tbl ");
            sqlSb.append("                            where package = ?");
            sqlSb.append("                    ) ");
            sqlSb.append("                ");
            
            // recordをinsertするSQL文
            SQLiteStatement pstmt = clientdb.compileStatement(sqlSb.toString());

            
            int cnt;
            // Placeholders 1 and 3 both take the package name, one for the inserted value and one
            // for the existence check. An empty list runs no inserts and commits an empty
            // transaction.
            for (cnt=0; cnt < packageAry.size(); cnt++) {
                // PreparedStatementに設定点値をセットする
                pstmt.clearBindings();
                pstmt.bindString(1, packageAry.get(cnt));
                pstmt.bindLong(2, instFlgAry.get(cnt));
                pstmt.bindString(3, packageAry.get(cnt));
                // SQL実行
                pstmt.executeInsert();
            }
            pstmt.close();

            clientdb.setTransactionSuccessful();
        } catch(Exception e) {
            // Errors propagate to fetchScheme, which turns them into result 300.
            throw e;
        } finally {
            clientdb.endTransaction();
            if (clientdb != null && clientdb.isOpen()) {
                clientdb.close();
            }
        }
    }

    /**
     * スキーマクリック履歴をinsertする
     * @param context
     * @param packageName
     * @param session
     * @param tag
     * @throws Exception
     */
    public synchronized static void insertClickRecord(Context context, String packageName, String session, String tag) throws Exception {
        SQLiteDatabase clientdb = null;
        try {
            clientdb = ClientDbHelper.openWritableDatabase(context);
            clientdb.beginTransaction();
            
            StringBuilder sqlSb = new StringBuilder();
            sqlSb.append(" insert into client_tbl \n");
            sqlSb.append("                           (   package \n");
            sqlSb.append("                             , click \n");
            sqlSb.append("                             , session \n");
            sqlSb.append("                             , tag \n");
            sqlSb.append("                             , install \n");
            sqlSb.append("                             , tracking \n");
            sqlSb.append("                             , remark ");
            sqlSb.append("                           )");
            sqlSb.append("               select ");
            sqlSb.append("                                                     ?, ?, ?, ?, ?, ?, ?");
            // As in insertClientRows, an existing row for the package blocks the insert, so a
            // click on a package already synced from the server changes nothing here.
            sqlSb.append("                        where not exists ( select 1\n");
            sqlSb.append("                                            from client_tbl ");
            sqlSb.append("                            where package = ?");
            sqlSb.append("                    ) ");
            sqlSb.append("                ");
            
            // recordをinsertするSQL文
            SQLiteStatement pstmt = clientdb.compileStatement(sqlSb.toString());
            
            // Install state is checked at click time and decides the tracking value bound below.
            int install = getInstallFlag(context, packageName);

            // PreparedStatementに設定点値をセットする
            pstmt.bindString(1, packageName);
            // Rows created here always have click 1; InstalledPackageSync later acts on click ==
            // 1.
            pstmt.bindLong(2, 1);
            // bindString rejects null, so session and tag must be non-null strings.
            pstmt.bindString(3, session);
            pstmt.bindString(4, tag);
            pstmt.bindLong(5, install);

            // tracking 100 marks a click on a package that is already installed. A value of 0
            // leaves the row for InstalledPackageSync to raise to 10 once the package appears.
            if (install == 1) {
                // クリック済かつインストール済の場合はトラッキング済[100]を設定
                pstmt.bindLong(6, 100);
                pstmt.bindString(7, "click after install");
            } else {
                // クリック済かつインストール未の場合
                pstmt.bindLong(6, 0);
                pstmt.bindString(7, "");
            }

            // Placeholder 8 repeats the package name for the existence check.
            pstmt.bindString(8, packageName);

            // SQL実行
            pstmt.executeInsert();
            pstmt.close();

            clientdb.setTransactionSuccessful();
        } catch(Exception e) {
            throw e;
        } finally {
            clientdb.endTransaction();
            if (clientdb != null && clientdb.isOpen()) {
                clientdb.close();
            }
        }
    }
    
    
    
    
    /**
     * package指定でキャッシュレコードを取得する
     * @param context
     * @param packageName
     * @return 該当レコード。存在しない場合はnull
     * @throws Exception
     */
    public synchronized static ContentValues findClientRecord(Context context, String packageName) throws Exception {
        ContentValues values = null;
        SQLiteDatabase clientdb = null;
        Cursor cursor = null;
        try {
            // An empty name is rejected with an exception, and a null name throws from length().
            if (packageName.length() == 0) {
                throw new Exception();
            }
            clientdb = ClientDbHelper.openWritableDatabase(context);

            StringBuilder sqlSb = new StringBuilder();
            sqlSb.append(" select  _id");
            sqlSb.append("   ,           package");
            sqlSb.append("   ,           click");
            sqlSb.append("   ,           session");
            sqlSb.append("   ,           tag");
            sqlSb.append("   ,           install");
            sqlSb.append("   ,           tracking");
            sqlSb.append("   ,           remark");
            sqlSb.append("       from  client_tbl");
            sqlSb.append("           where package = ?    ");
            cursor = clientdb.rawQuery(sqlSb.toString()
                    , new String[] {packageName});

            // The unique index on package allows at most one row, so only the first is read; when
            // there is no row, values stays null.
            if ( cursor.moveToNext() ) {
                values = new ContentValues();
                values.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
                values.put("package", cursor.getString(cursor.getColumnIndex("package")));
                values.put("click", cursor.getInt(cursor.getColumnIndex("click")));
                values.put("session", cursor.getString(cursor.getColumnIndex("session")));
                values.put("tag", cursor.getString(cursor.getColumnIndex("tag")));
                values.put("install", cursor.getInt(cursor.getColumnIndex("install")));
                values.put("tracking", cursor.getInt(cursor.getColumnIndex("tracking")));
                values.put("remark", cursor.getString(cursor.getColumnIndex("remark")));
            }
        } catch(Exception e) {
            throw e;
        } finally {
            if (cursor != null) cursor.close();
            if (clientdb != null && clientdb.isOpen()) {
                clientdb.close();
            }
        }
        return values;
    }


    /**
     * packageNameList内に含まれる行をすべて返す
     * @param context
     * @param packageNameList
     * @param exceptInstalled trueの場合はinstall=1の行を除く
     * @throws Exception
     */
    public synchronized static ArrayList<ContentValues> queryClientRecords(Context context, ArrayList<String> packageNameList, boolean exceptInstalled) throws Exception {
        ArrayList<ContentValues> valuesAry = new ArrayList<ContentValues>();
        SQLiteDatabase clientdb = null;
        Cursor cursor = null;
        try {
            // Empty input returns the empty list without opening the database.
            if (packageNameList.size() == 0) {
                return valuesAry;
            }
            String[] packageNameAry = packageNameList.toArray(new String[0]);

            StringBuilder sqlSb = new StringBuilder();
            sqlSb.append(" select  _id    , ");
            sqlSb.append("         package    , ");
            sqlSb.append("         click    , ");
            sqlSb.append("         session    , ");
            sqlSb.append("         tag    , ");
            sqlSb.append("         install    , ");
            sqlSb.append("         tracking    , ");
            sqlSb.append("         remark       \n");
            sqlSb.append(" from  client_tbl       \n");
            // The IN list starts with a fixed literal so that each name can append ',?' the same
            // way. For example, two names give IN ( literal ,? ,? ), bound from packageNameAry in
            // order.
            sqlSb.append(" where package IN ( 'dummmmmy_dayo' \n");
            for (int cnt=0; cnt < packageNameList.size(); cnt++) {
                sqlSb.append(",? ");
            }
            sqlSb.append(") \n");
            // With exceptInstalled, rows with install 1 are dropped; InstalledPackageSync uses
            // this to fetch only rows that still need marking.
            if (exceptInstalled) {
                sqlSb.append(" and install != 1\n");
            }
            sqlSb.append(" order by package");
            
            clientdb = ClientDbHelper.openWritableDatabase(context);
            cursor = clientdb.rawQuery(sqlSb.toString(), packageNameAry);

            // Each matching row is copied column by column into its own ContentValues, in package
            // order.
            while ( cursor.moveToNext() ) {
                ContentValues values = new ContentValues();
                values.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
                values.put("package", cursor.getString(cursor.getColumnIndex("package")));
                values.put("click", cursor.getInt(cursor.getColumnIndex("click")));
                values.put("session", cursor.getString(cursor.getColumnIndex("session")));
                values.put("tag", cursor.getString(cursor.getColumnIndex("tag")));
                values.put("install", cursor.getInt(cursor.getColumnIndex("install")));
                values.put("tracking", cursor.getInt(cursor.getColumnIndex("tracking")));
                values.put("remark", cursor.getString(cursor.getColumnIndex("remark")));
                valuesAry.add(values);
            }
        } catch(Exception e) {
            throw e;
        } finally {
            if (cursor != null) cursor.close();
            if (clientdb != null && clientdb.isOpen()) {
                clientdb.close();
            }
        }
        return valuesAry;
    }
    
    
    
    /**
     * tracking=10のレコードのpackage, session, tagを取得する。
     * @param context
     * @throws Exception
     */
    protected synchronized static ArrayList<ContentValues> getTrackedRecords(Context context) throws Exception {
        ArrayList<ContentValues> recAry = new ArrayList<ContentValues>();
        SQLiteDatabase clientdb = null;
        Cursor cursor = null;
        try {

            clientdb = ClientDbHelper.openWritableDatabase(context);
            StringBuilder sqlSb = new StringBuilder();

            sqlSb.append(" select  ");
            sqlSb.append("  package ");
            sqlSb.append(" , session ");
            sqlSb.append(" , tag ");
            sqlSb.append("     from ");
            sqlSb.append("    client_tbl   ");
            sqlSb.append("    where ");
            sqlSb.append("   tracking = ? ");
            sqlSb.append("order by package       ");
            
            // rawQuery binds only strings; by column affinity SQLite compares '10' as an integer
            // against tracking, so rows with tracking 10 match.
            cursor = clientdb.rawQuery(sqlSb.toString()
                    , new String[] {Integer.toString(10)});

            // Only package, session and tag are returned; callers get neither _id nor the flags.
            while ( cursor.moveToNext() ) {
                ContentValues rec = new ContentValues(3);
                recAry.add(rec);
                rec.put("package", cursor.getString(cursor.getColumnIndex("package")));
                rec.put("session", cursor.getString(cursor.getColumnIndex("session")));
                rec.put("tag", cursor.getString(cursor.getColumnIndex("tag")));
            }
            
        } catch(Exception e) {
            throw e;
        } finally {
            if (cursor != null) cursor.close();
            if (clientdb != null && clientdb.isOpen()) {
                clientdb.close();
            }
        }
        
        return recAry;
    }
    
    
    
    /**
     * packageに紐づく各フラグを上書きする
     * 
     * @param context
     * @param values
     * @throws Exception
     */
    public synchronized static void updatePackageFlags2(Context context, ContentValues values) throws Exception {
        SQLiteDatabase clientdb = null;
        
        // A missing or null package becomes empty, and blank names are rejected before any
        // database work.
        String packageName = AppMetaData.valueOrDefault(values.getAsString("package"), "");
        if (packageName.trim().length() == 0) {
            throw new Exception("updatePackageFlags() : no package name ");
        }

        try {
            clientdb = ClientDbHelper.openWritableDatabase(context);
            clientdb.beginTransaction();
            // packageNameに紐づくレコードを上書きする
            String where = " package = ? ";
            String[] whereArgs = new String[] {packageName};

            // Only keys present in values are written, including package itself with its unchanged
            // value. With the unique index at most one row changes, and an unmatched name changes
            // none without error.
            clientdb.update("client_tbl", values, where, whereArgs);

            
            clientdb.setTransactionSuccessful();
        } catch(Exception e) {
            throw e;
        } finally {
            clientdb.endTransaction();
            if (clientdb != null && clientdb.isOpen()) {
                clientdb.close();
            }
        }
    }
    
    
    /**
     * [install=1]レコードすべてのpackageを返す。
     * @param context
     * @return "[[ISAT]]"区切りのパッケージ名
     * @throws Exception
     */
    public synchronized static String getInstalledPackageNames(Context context) throws Exception {
        StringBuilder sb = new StringBuilder();
        SQLiteDatabase clientdb = null;
        Cursor cursor = null;
        try {

            clientdb = ClientDbHelper.openWritableDatabase(context);
            StringBuilder sqlSb = new StringBuilder();

            sqlSb.append(" select  ");
            sqlSb.append("  package from ");
            sqlSb.append("    client_tbl   ");
            sqlSb.append("    where ");
            sqlSb.append("   install = ? ");
            sqlSb.append("order by package");
            
            cursor = clientdb.rawQuery(sqlSb.toString()
                    , new String[] { Integer.toString(1) });
            // The flag puts the separator only between names: rows a and b give a[[ISAT]]b, one
            // row gives just its name, and no rows give an empty string.
            boolean firstRow = true;
            

            while ( cursor.moveToNext() ) {
                if (firstRow) {
                    firstRow = false;
                } else {
                    sb.append("[[ISAT]]");
                }
                sb.append(cursor.getString(0));
            }
            
        } catch(Exception e) {
            throw e;
        } finally {
            if (cursor != null) cursor.close();
            if (clientdb != null && clientdb.isOpen()) {
                clientdb.close();
            }
        }
        
        return sb.toString();
    }

    /** client_tblを保持するDBのヘルパー */
    private static class ClientDbHelper extends SQLiteOpenHelper {
        public ClientDbHelper(Context context) {
            // Database file atadkit.db at version 1; onCreate runs only when the file does not yet
            // exist.
            super(context, "atadkit.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "create table client_tbl                                                  \n(                                                                                \n     _id   integer    not null primary key autoincrement        \n  ,  package   text       not null default ''                       \n  ,  click   integer    not null default 0        \n  ,  session   text       not null default ''                       \n  ,  tag   text       not null default ''                       \n  ,  install   integer    not null default 0        \n  ,  tracking   integer    not null default 0  \n  ,  remark   text       not null default ''                       \n)                                                                                \n";
            db.execSQL(sql);
            // The unique index on package makes package the key that every lookup, update and NOT
            // EXISTS insert relies on.
            db.execSQL("create unique index client_tbl_idx1 on client_tbl( package )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

        /** 書き込み可能なDBを開く */
        private static SQLiteDatabase openWritableDatabase(Context context) {
            // Each call builds a fresh helper; callers close the returned database in their
            // finally blocks.
            return new ClientDbHelper(context).getWritableDatabase();
        }
    }
    
}
