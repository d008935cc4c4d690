/*
 * Implements an ad slot as a WebView that fetches its HTML from a frame URL and routes taps on the
 * page to other apps. The constructors take or read slot settings, then start SDK initialization;
 * when the SDK callback fires, the initialized flag is set and the subclass's onSdkReady runs on
 * the main thread. loadWhenInitialized polls that flag in the background, then collects installed
 * package names and calls requestAd, which posts the slot settings and loads the returned HTML
 * with the frame URL as base. An inner WebViewClient resolves click-tracking links through the
 * server, records the click, and opens the returned URL; other links open externally or stay in
 * the frame. Failure paths hide the outer view and, if a listener is set, report a reason code to
 * it.
 */
package jp.ne.telrabex.atadkit.view;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.ne.telrabex.atadkit.InitSdkCallback;
import jp.ne.telrabex.atadkit.SdkController;
import jp.ne.telrabex.atadkit.tool.AppMetaData;
import jp.ne.telrabex.atadkit.tool.ClientSchemeSync;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Subclasses supply onSdkReady and decide when to call loadWhenInitialized; outerView is the view
 * that gets shown or hidden.
 */
abstract class AdFrame extends WebView
{
    /**
     * Slot settings; null when the attribute-based constructor could not read its attributes, and
     * left null in edit mode.
     */
    protected FrameParams params = null;

    /**
     * Written only on the main thread after the SDK callback; loadWhenInitialized reads it from a
     * background thread.
     */
    protected boolean initialized = false;
    /**
     * Holds -1 until the SDK callback arrives; loadWhenInitialized compares it against
     * SdkController.INIT_MANIFEST_ERROR.
     */
    protected int initStatus = -1;
    
    /**
     * View whose visibility shows whether the ad loaded. It is cast to AdView when the listener is
     * notified, so it must be an AdView whenever a listener is set.
     */
    protected View outerView = null;
    
    /**
     * Endpoint of the ad POST, base URL for the loaded HTML, and the URL that onReceivedError
     * matches failures against.
     */
    private String frameUrl = "";
    private int frameType = 0;
    
    private AdViewStateChangeListener stateChangeListener = null;

    /**
     * WebView's default user agent, captured in init and reused on both HTTP clients so the
     * requests identify like the WebView.
     */
    private String userAgent = null;

    /**
     * Layout constructor: slot settings come from XML attributes via createParams.
     */
    protected AdFrame(
            Context context, AttributeSet attrs, boolean enableRefresh,
            String frameUrl, int frameType,
            View outerView, AdViewStateChangeListener listener)
    {
        super(context, attrs);
        
        // In the layout editor nothing is set up, so fields keep their defaults and no SDK or
        // network work starts.
        if (!isInEditMode())
        {
            params = createParams(context, attrs, enableRefresh);
            
            this.frameUrl = frameUrl;
            this.frameType = frameType;
            
            // A null outerView falls back to this frame, so outside edit mode the later visibility
            // calls always have a target.
            if (outerView != null)
            {
                this.outerView = outerView;
            }
            else
            {
                this.outerView = this;
            }

            setStateChangeListener(listener);

            // Runs after the fields above are set, because the SDK callback it registers leads to
            // onSdkReady.
            init(context);
        }
    }

    /**
     * Programmatic constructor: uses the given parameters as they are instead of reading
     * attributes.
     */
    protected AdFrame(
            Context context, FrameParams baseParameters,
            String frameUrl, int frameType,
            View outerView, AdViewStateChangeListener listener)
    {
        super(context);
        
        if (!isInEditMode())
        {
            params = baseParameters;
            
            this.frameUrl = frameUrl;
            this.frameType = frameType;

            if (outerView != null)
            {
                this.outerView = outerView;
            }
            else
            {
                this.outerView = this;
            }

            setStateChangeListener(listener);

            init(context);
        }
    }

    /**
     * Reads frame number (default 1), refresh (default 0) and auto-start (default true) from
     * attributes in no namespace. Any exception, such as one from a null attrs, is swallowed and
     * null is returned. Example: atadkit_refresh=30 with enableRefresh false gives refresh 0, so
     * requestAd leaves out the refresh field.
     */
    protected static FrameParams createParams(Context context, AttributeSet attrs, boolean enableRefresh)
    {
        FrameParams ret = null;
        
        try
        {
            int frameNo = attrs.getAttributeIntValue(null, "atadkit_frame_no", 1);
            int refresh = attrs.getAttributeIntValue(null, "atadkit_refresh", 0);
            
            if (!enableRefresh)
            {
                refresh = 0;
            }
            
            boolean autoStart = attrs.getAttributeBooleanValue(null, "atadkit_auto_start", true);
    
            ret = new FrameParams(frameNo, refresh, autoStart);
        }
        catch (Exception ex) {}
        
        return ret;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context)
    {
        // Drops cached content, including files on disk, before any ad is loaded.
        clearCache(true);

        // JavaScriptを有効に
        getSettings().setJavaScriptEnabled(true);
        
        // ユーザエージェントを退避・覚えておく
        userAgent = getSettings().getUserAgentString();

        // リンク（アイコン等）から別画面に行く時に必要
        setWebViewClient(new AdWebViewClient(context));
        
        // The callback may arrive off the main thread. initStatus is written there directly, while
        // the flag and onSdkReady are posted to the main looper, so subclass view work runs on the
        // UI thread.
        SdkController.init(context, new InitSdkCallback()
        {
            @Override
            public void onSdkInitialized(int initStatus, int manifestStatus)
            {
                AdFrame.this.initStatus = initStatus;
                
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        initialized = true;
                        
                        onSdkReady();
                    }
                });
            }
        });
    }

    /**
     * Builds the form fields on the calling thread and posts them from a background task. A
     * non-empty body replaces the frame content; an empty one goes to onLoadFailed with the
     * current connectivity.
     */
    protected void requestAd(final String instClients) throws UnsupportedEncodingException
    {
        final ArrayList<BasicNameValuePair> postValueAry = new ArrayList<BasicNameValuePair>();
        
        postValueAry.add(new BasicNameValuePair("aver", "1.0.3"));

        postValueAry.add(new BasicNameValuePair("ua", "1"));
        postValueAry.add(new BasicNameValuePair("ver", "1"));
        
        String atadId = AppMetaData.getAtadId(getContext());
        postValueAry.add(new BasicNameValuePair("pt", AppMetaData.valueOrDefault(atadId, "")));

        // Needs params to be non-null. When called from loadWhenInitialized, an exception here is
        // swallowed by its catch before the view is made visible.
        postValueAry.add(new BasicNameValuePair("fn", Integer.toString(params.frameNo)));

        postValueAry.add(new BasicNameValuePair("type", Integer.toString(frameType)));

        postValueAry.add(new BasicNameValuePair("scheme", AppMetaData.valueOrDefault(instClients, "")));

        // Refresh is sent only when non-zero, so zero means the field is absent.
        if (params.refresh != 0)
        {
            postValueAry.add(new BasicNameValuePair("refresh", Integer.toString(params.refresh)));
        }

        // Test-mode requests carry an extra mode field.
        if (AppMetaData.isTestMode(getContext()))
        {
            postValueAry.add(new BasicNameValuePair("mode", "istestad"));
        }
        
        AsyncTask<Void, Void, String> actingTask = new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                String htmlBody = "";

                // A new client per request; its connection manager is shut down after the try, so
                // it is released on both success and failure.
                DefaultHttpClient client = new DefaultHttpClient();
                try
                {
                    HttpParams clientPrm = client.getParams();
                    // 20000 ms limit both for connecting and for each socket read.
                    HttpConnectionParams.setConnectionTimeout(clientPrm, 20000);
                    HttpConnectionParams.setSoTimeout(clientPrm, 20000);
                    clientPrm.setParameter("http.useragent", userAgent);
                    
                    HttpPost post = new HttpPost(frameUrl);
                    post.setEntity(new UrlEncodedFormEntity(postValueAry, "UTF-8"));

                    HttpResponse response = client.execute(post);
                    int status = response.getStatusLine().getStatusCode();
                    // Any status other than 200 becomes an exception, so it ends in the same
                    // empty-body result as a network error.
                    if (status != 200)
                    {
                        throw new Exception();
                    }

                    htmlBody = EntityUtils.toString(response.getEntity(), "UTF-8");
                }
                catch (Exception e) {}

                client.getConnectionManager().shutdown();
                
                return htmlBody;
            }

            @Override
            protected void onPostExecute(String htmlBody)
            {
                super.onPostExecute(htmlBody);

                // An empty body is the only failure signal from doInBackground; it covers
                // timeouts, a bad status and an empty response.
                if (htmlBody.length() == 0)
                {
                    boolean isConnected = false;
                    try
                    {
                        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                        // With no active network getActiveNetworkInfo returns null, so this throws
                        // and isConnected stays false, which gives reason 2.
                        isConnected = info.isConnected();
                    }
                    catch (Exception e) {}

                    onLoadFailed(isConnected);
                }
                else
                {
                    // With frameUrl as base, relative links in the returned HTML resolve against
                    // the ad endpoint.
                    loadDataWithBaseURL(frameUrl, htmlBody, "text/html", "UTF-8", null);
                }
            }
        };
        actingTask.execute();
    }
    
    /**
     * Returns false only when the URL's host contains the fixed host fragment, so those links load
     * inside the WebView. Any parse failure, such as a URL with no host where getHost returns
     * null, leaves the result true.
     */
    boolean shouldLoadUrl(String url)
    {
        boolean ret = true;
        
        try
        {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host.indexOf("labs.adservice.example") >= 0)
            {
                ret = false;
            }
        }
        catch (Exception ex) {}
        
        return ret;
    }
    
    /**
     * Stops at once when the SDK reported a manifest error. Otherwise waits in the background for
     * SDK initialization, then requests the ad on the UI thread; if the SDK is not ready in time,
     * the view is hidden and the listener is told why.
     */
    protected void loadWhenInitialized()
    {
        if (initStatus == SdkController.INIT_MANIFEST_ERROR)
        {
            Log.d("ISATAD", "CANCELED (MANIFEST_ERROR)");
            return;
        }

        AsyncTask<Void, Void, Boolean> actingTask = new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                boolean initFlg = false;
                
                // Counts from 40 down to -1, which is 42 checks with a 500 ms sleep after each
                // miss, so waiting gives up after about 21 seconds.
                for (int waitCnt = 40; waitCnt >= -1; waitCnt--)
                {
                    if (initialized)
                    {
                        initFlg = true;
                        
                        break;
                    }
                    else
                    {
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt ends the wait and counts as not initialized.
                            break;
                        }
                    }
                }
                
                return initFlg;
            }

            @Override
            protected void onPostExecute(Boolean initFlg)
            {
                super.onPostExecute(initFlg);

                if (initFlg)
                {
                    try
                    {
                        // Installed package names become the scheme field of the ad request.
                        String instClients = ClientSchemeSync.getInstalledPackageNames(getContext());

                        requestAd(instClients);
                        
                        // Shown as soon as requestAd has started, before the HTML arrives; a later
                        // load failure hides it again through onLoadFailed.
                        if (outerView != null)
                        {
                            outerView.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (Exception e) {}
                }
                else
                {
                    // Timeout path: the view is hidden the same way as after a failed load.
                    outerView.setVisibility(View.GONE);
                    
                    if (getStateChangeListener() != null)
                    {
                        boolean isConnected = false;
                        try
                        {
                            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                            isConnected = info.isConnected();
                        }
                        catch (Exception e) {}

                        int reason = (isConnected ? 3 : 2);  // 2:ネット接続が無い, 3:それ以外
                        getStateChangeListener().onStateChange(reason, (AdView)outerView);
                    }
                }
            }
        };
        actingTask.execute();
    }
    
    /**
     * Keeps the context given to init, for starting activities and for the click-record store.
     */
    private class AdWebViewClient extends WebViewClient
    {
        Context context = null;
        
        public AdWebViewClient(Context context)
        {
            this.context = context;
        }

        /**
         * Returning true stops the WebView from navigating; only URLs that shouldLoadUrl rejects
         * return false and load in place. URLs containing /adnw/adcj? are resolved in the
         * background, and the redirect URL they return is opened in another activity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url)
        {
            boolean ret = true;
            
            if (url.indexOf("/adnw/adcj?") >= 0)
            {
                AsyncTask<Void, Void, String> actingTask = new AsyncTask<Void, Void, String>()
                {
                    @Override
                    protected String doInBackground(Void... params)
                    {
                        String rurl = null;

                        try
                        {
                            DefaultHttpClient client = new DefaultHttpClient();

                            // Same timeouts and user agent as the ad request.
                            HttpParams clientPrm = client.getParams();
                            HttpConnectionParams.setConnectionTimeout(clientPrm, 20000);
                            HttpConnectionParams.setSoTimeout(clientPrm, 20000);
                            clientPrm.setParameter("http.useragent", userAgent);

                            HttpGet get = new HttpGet(url);

                            HttpResponse response = client.execute(get);
                            int status = response.getStatusLine().getStatusCode();
                            if (status == 200)
                            {
                                String resBody = EntityUtils.toString(response.getEntity(), "UTF-8");

                                // getString throws for a missing key, and an empty value after
                                // valueOrDefault throws below, so scheme, sessionid, tag and rurl
                                // must all be present and non-empty or nothing is opened.
                                JSONObject json = new JSONObject(resBody);
                                String scheme = json.getString("scheme");
                                scheme = AppMetaData.valueOrDefault(scheme, "");
                                    
                                String sessionid = json.getString("sessionid");
                                sessionid = AppMetaData.valueOrDefault(sessionid, "");
                                    
                                String tag = json.getString("tag");
                                tag = AppMetaData.valueOrDefault(tag, "");

                                rurl = json.getString("rurl");
                                rurl = AppMetaData.valueOrDefault(rurl, "");
                                    
                                if (scheme.length() == 0 || sessionid.length() == 0 || tag.length() == 0 || rurl.length() == 0)
                                {
                                    throw new Exception();
                                }
                                
                                // The scheme value is the package key in the click-record store:
                                // an unknown key gets a new click record, and a known one is
                                // updated according to its earlier flags.
                                ContentValues prvValues = ClientSchemeSync.findClientRecord(context, scheme);
                                if (prvValues == null)
                                {
                                    ClientSchemeSync.insertClickRecord(context, scheme, sessionid, tag);
                                }
                                else
                                {
                                    // getAsInteger returns an Integer; a missing column fails on
                                    // unboxing, ends in the catch and cancels the redirect.
                                    int prvClick = prvValues.getAsInteger("click");
                                    int prvInstall = prvValues.getAsInteger("install");
                                    int prvTracking = prvValues.getAsInteger("tracking");

                                    // Every update sets click to 1 and overwrites session and tag;
                                    // tracking and remark are only added in the first-click branch
                                    // below.
                                    ContentValues newValues = new ContentValues();
                                    newValues.put("package", scheme);
                                    newValues.put("click", 1);
                                    newValues.put("session", sessionid);
                                    newValues.put("tag", tag);

                                    // First click on a known package: the update always runs, with
                                    // extra tracking fields when the package already counts as
                                    // installed.
                                    if (prvClick == 0)
                                    {
                                        // Install state is read from the device as well as from
                                        // the stored record; either one equal to 1 adds the extra
                                        // fields.
                                        int termInstall = ClientSchemeSync.getInstallFlag(context, scheme);

                                        // ※クリックを入れる前に、既にインストール状態になっているかを判定
                                        if (termInstall == 1 || prvInstall == 1)
                                        {
                                            newValues.put("tracking", 100);
                                            newValues.put("remark", "click after install");
                                        }

                                        ClientSchemeSync.updatePackageFlags2(context, newValues);
                                    }
                                    else
                                    {
                                        // Repeat click: only records whose tracking value is 0 or
                                        // 10 are updated; any other value leaves the record
                                        // untouched.
                                        if (prvTracking == 0 || prvTracking == 10)
                                        {
                                            ClientSchemeSync.updatePackageFlags2(context, newValues);
                                        }
                                    }
                                }
                            }
                            else
                            {
                                throw new Exception();
                            }
                        }
                        catch (Exception e)
                        {
                            // Any failure gives null, which openRedirect treats as nothing to
                            // open.
                            rurl = null;
                        }

                        return rurl;
                    }

                    @Override
                    protected void onPostExecute(String rurl)
                    {
                        openRedirect(rurl);
                    }
                    
                    protected void openRedirect(String rurl)
                    {
                        if (rurl != null)
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rurl));
                            // NEW_TASK is needed because context may not be an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                };
                actingTask.execute();
            }
            else if (shouldLoadUrl(url))
            {
                // An exception from startActivity, such as no app that can handle the URL, is
                // swallowed, and the tap still counts as handled because ret stays true.
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                catch (Exception e) {}
            }
            else
            {
                // URLs that shouldLoadUrl rejects are left to the WebView to load in the frame.
                ret = false;
            }
            
            return ret;
        }

        /**
         * Only a failure of frameUrl itself counts as a failed ad; errors for other URLs are
         * ignored. The error page is replaced with about:blank before the failure is reported.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            
            if (frameUrl.equals(failingUrl))
            {
                loadUrl("about:blank");

                boolean isConnected = false;
                try
                {
                    ConnectivityManager connectivityManager = (ConnectivityManager) AdFrame.this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    isConnected = info.isConnected();
                }
                catch (Exception e) {}

                onLoadFailed(isConnected);
            }
       }
    }
    
    /**
     * Shared failure path for an empty ad response and a frame load error. It hides the outer
     * view, then turns connectivity into a reason code for the listener.
     */
    private void onLoadFailed(boolean isConnected)
    {
        outerView.setVisibility(View.GONE);

        if (getStateChangeListener() != null)
        {
            int reason = (isConnected ? 3 : 2);  // 2:ネット接続が無い, 3:それ以外
            getStateChangeListener().onStateChange(reason, (AdView)outerView);
        }
    }

    public AdViewStateChangeListener getStateChangeListener()
    {
        return stateChangeListener;
    }

    public void setStateChangeListener(AdViewStateChangeListener listener)
    {
        stateChangeListener = listener;
    }
    
    /**
     * Called on the main thread once SDK initialization has reported back.
     */
    abstract void onSdkReady();

    /**
     * frameNo is sent as the fn field, and a non-zero refresh as the refresh field.
     */
    protected static class FrameParams
    {
        public int frameNo = -1;
        public int refresh = 0;
        public boolean autoStart = true;
        
        public FrameParams(int frameNo, int refresh, boolean autoStart)
        {
            this.frameNo = frameNo;
            this.refresh = refresh;
            this.autoStart = autoStart;
        }
    }
}
