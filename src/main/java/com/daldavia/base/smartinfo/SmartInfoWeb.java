/*
 * Fetches a web page itself on a background thread, works out its character set and shows the
 * decoded HTML in a WebView, with back, forward, refresh and share buttons around it. newInstance
 * stores the URL, referer, action and flag as arguments; onCreateView reads them and wires the
 * buttons, and onResume styles the action bar and then starts a new HttpTask, so every resume
 * fetches the page again. The charset comes from the response header or, failing that, from a
 * second request that scans the page's meta tag. The action and flag strings decide both the
 * action bar styling and which action bar subclass getActionBar casts to.
 */
package com.daldavia.base.smartinfo;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.base.calendar.CalendarActionBar;
import com.daldavia.base.ui.ActionBarFragment;
import com.daldavia.base.ui.SmartInfoWebDailogFragment;
import com.daldavia.base.util.Utils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.daldavia.fw.R;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class SmartInfoWeb extends SmartInfoBaseFragment {
	private final static String TAG = "SmartInfoWeb";
	private ImageButton mSmartInfoWebBack;
	private ImageButton mSmartInfoWebForward;
	private ImageButton mSmartInfoWebRefresh;
	private ImageButton mSmartInfoWebShare;
	private WebView mSmartInfoWebView;
	private WebSettings mSettings;
	private String mUrl;
	private String mReferer;
	private String mAction;
	private String mFlag;
	public static final String URL_KEY="url_key";
	public static final String REFERER_KEY="referer_key";
	public static final String ACTION_KEY="action_key";
	public static final String ARG_FLAG="Flag";
	private String mUserAgent;
	private String mValue;
	private String mCurrentUrl;

	//ActionBarFragment
	private ActionBarFragment actionBar;
	/**
	 * All four values travel as Serializable strings under the public keys and are cast back to
	 * String in onCreateView; setupActionBar and getActionBar call equals on the action, so
	 * callers must pass a non-null action.
	 */
	public static SmartInfoWeb newInstance(String Url,String referer,String taction,String FlagMenu) {
		SmartInfoWeb fragment = new SmartInfoWeb();
		Bundle args = new Bundle();
		args.putSerializable(URL_KEY,Url);
		args.putSerializable(REFERER_KEY,referer);
		args.putSerializable(ACTION_KEY,taction);
		args.putSerializable(ARG_FLAG,FlagMenu);

		fragment.setArguments(args);
		return fragment;
	}

	public SmartInfoWeb(){
		Log.v(TAG,"constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG,"onCreateView");
		// retrieve Bundle values
		mUrl = (String)getArguments().getSerializable(URL_KEY);
		mReferer = (String)getArguments().getSerializable(REFERER_KEY);
		mAction = (String)getArguments().getSerializable(ACTION_KEY);
		mFlag = (String)getArguments().getSerializable(ARG_FLAG);

		View view = inflater.inflate(R.layout.smartinfo_web, container, false);
		setupViews(view);
		return view;
	}

	private void setupViews(View view){
		mSmartInfoWebView = (WebView)view.findViewById(R.id.smartInfoWebView);
		mSmartInfoWebBack =  (ImageButton)view.findViewById(R.id.smartInfoWebBack);
		mSmartInfoWebForward = (ImageButton) view.findViewById(R.id.smartInfoWebForward);
		mSmartInfoWebRefresh = (ImageButton) view.findViewById(R.id.smartInfoWebRefresh);
		mSmartInfoWebShare =(ImageButton) view.findViewById(R.id.smartInfoWebShare);
		// Wide viewport plus overview mode makes the page fit the screen width. The WebView's user
		// agent is saved so the background requests send the same one and get the same variant of
		// the page the WebView would get.
		mSettings = mSmartInfoWebView.getSettings();
		mSettings.setUseWideViewPort(true);
		mSettings.setLoadWithOverviewMode(true);
		mSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mUserAgent = mSettings.getUserAgentString();
		Log.d(TAG,"userAgent:" + mUserAgent);

		//Back
		mSmartInfoWebBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mSmartInfoWebView.goBack();
			}
		});
		//Forward
		mSmartInfoWebForward.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mSmartInfoWebView.goForward();            		
			}
		});
		//Refresh
		mSmartInfoWebRefresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Refresh reloads the WebView's current URL directly in the WebView, so it skips
				// HttpTask and its charset handling.
				mSmartInfoWebView.loadUrl(mSmartInfoWebView.getUrl());
			}	
		});
		//Share
		mSmartInfoWebShare.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showSmartInfoWebPicker();
			}	
		});
	}

	//InfoWeb Upload dialog
	private void showSmartInfoWebPicker() {
		//SmartInfoWeb Share picker
		if(getActionBar().getTitle().getText().equals(getString(R.string.smartinfo_web_title))){
			// The label is chosen by comparing the shown title with the default title or the page
			// title; if neither matches, mValue keeps its previous value, which is null on first
			// use.
			mValue = getString(R.string.smartinfo_web_title); 
		}else if(getActionBar().getTitle().getText().equals(mSmartInfoWebView.getTitle())){
			mValue = mSmartInfoWebView.getTitle();
		}

		SmartInfoWebDailogFragment siwdf = SmartInfoWebDailogFragment.newInstance(getActivity(),
				mValue);
		siwdf.setSmartInfoWebDailogFragmentListener(new SmartInfoWebDailogFragment.SmartInfoWebDailogFragmentListener() {
			@Override
			public void smartInfoWebUpLoadDialogFragmentSet(){
			}

			@Override
			public void smartInfoWebUploadYes() {
				Intent viewIntent;
				// Opens mUrl, the URL given to newInstance, not the redirected URL or a page
				// reached later by following links.
				viewIntent = new Intent("android.intent.action.VIEW",Uri.parse(mUrl));
				startActivity(viewIntent);
			} 
		});
		siwdf.show(getFragmentManager(), "SmartInfoWebDailogFragment");

	}//end showSmartInfoWebPicker
	/**
	 * life cycler
	 */
	@Override
	public void onResume() {
		Log.v(TAG,"onResume");
		super.onResume();
		setupActionBar();
		displayPage();
	}

	/**
	 * setup action
	 */
	private void setupActionBar(){
		//ActionBarFragment
		actionBar = getActionBarFragment();

		// The BabyCal and Calendar branches cast the action bar to a specific subclass, so
		// getActionBarFragment must return that type for those flags or a ClassCastException
		// follows.
		if(mFlag == null){
			//actionbar
			actionBar.getLeftButtonImage().setBackgroundResource(R.drawable.ab_blue_left);

		}else if(mFlag.equalsIgnoreCase("bookmark")){
			//actionbar
			actionBar.getLeftButtonImage().setBackgroundResource(R.drawable.ab_blue_left);
			actionBar.getActionBarLayout().setBackgroundResource(R.drawable.actionbar_smartinfo_background);
		}
		//Back
		else if(mFlag.equalsIgnoreCase("BabyCal")){
			actionBar.getLeftButtonTextSmall().setBackgroundResource(R.drawable.ab_blue_left);
			actionBar.getLeftButtonTextSmall().setText(R.string.guidewit_tab_label_app);
			actionBar.getLeftButtonTextSmall().setOnClickListener(actionBar.defaultBackAction);
			actionBar.getActionBarLayout().setBackgroundResource(R.drawable.actionbar_smartinfo_background);

			((BabyCalActionBar) actionBar).setTitleAsSimpleStyle();
		}
		else if(mFlag.equalsIgnoreCase("Calendar")){
			actionBar.getLeftButtonTextSmall().setBackgroundResource(R.drawable.ab_blue_left);
			actionBar.getLeftButtonTextSmall().setText(R.string.guidewit_tab_label_calendar);
			actionBar.getLeftButtonTextSmall().setOnClickListener(actionBar.defaultBackAction);
			actionBar.getActionBarLayout().setBackgroundResource(R.drawable.actionbar_smartinfo_background);

			((CalendarActionBar) actionBar).setTitleAsSimpleStyle();
		}
		else{
			actionBar.getLeftButtonTextSmall().setBackgroundResource(R.drawable.ab_blue_left);
			actionBar.getLeftButtonTextSmall().setOnClickListener(actionBar.defaultBackAction);
			actionBar.getActionBarLayout().setBackgroundResource(R.drawable.actionbar_smartinfo_background);
		}

		//action backgroundimage+ text
		if (mAction.equals("SmartInfoBannerFragment")){
			getActionBar().getLeftButtonText().setBackgroundResource(R.drawable.ab_blue_left);
		}else{
			getActionBar().getLeftButtonImage().setBackgroundResource(R.drawable.ab_blue_left);
		}

		// Left Item default type
		getActionBar().setLeftItemType(ActionBarFragment.ITEM_TYPE_BUTTON);
		getActionBar().getLeftButtonText().setText(getString(R.string.back));

		//Calendar Back
		if(mFlag.equalsIgnoreCase("Calendar")){
			// For the Calendar flag the left text button pops the child back stack of
			// MainActivity's current fragment through goBack, instead of keeping its default back
			// behaviour.
			actionBar.getLeftButtonText().setOnClickListener(goBack);
		}

		// Right Button default type: no item
		setActionBarRightHidden(getActionBar());

		// title default text
		getActionBar().setTitleText(getString(R.string.smartinfo_web_title), 0);
		getActionBar().getTitle().setLines(2);
		getActionBar().getTitle().setEllipsize(TextUtils.TruncateAt.END);
	}

	private void displayPage(){
		// A new task is made on every call because an AsyncTask instance can be executed only
		// once.
		HttpTask htask = new HttpTask();
		htask.execute(mUrl);
	}

	/**
	 * Takes the charset parameter of the first Content-Type element, for example "text/html;
	 * charset=Shift_JIS" gives "Shift_JIS". A missing value or the literal "none" or "null" falls
	 * back to scanning the HTML, which costs a second full download; a null entity gives "utf-8".
	 */
	private String getContentCharSet(final HttpEntity entity) {
		String charset = "utf-8";
		if (entity == null) {
			return charset;
		}
		charset = null;
		if (entity.getContentType() != null) {
			HeaderElement values[] = entity.getContentType().getElements();
			if (values.length > 0) {
				NameValuePair param = values[0].getParameterByName("charset");
				if (param != null) {
					charset = param.getValue();
				}
			}
		}
		if (charset == null || "none".equalsIgnoreCase(charset) || "null".equalsIgnoreCase(charset)) {
			charset = getCharsetFromHtml();
			if (charset == null) {
				charset = "utf-8";
			} 
		}

		return charset;
	}

	/**
	 * Downloads mUrl again without a Referer header and decodes it as UTF-8 only to find the meta
	 * tag, which is ASCII. Protocol and IO errors are swallowed, and any failure or non-200 status
	 * leaves the "utf-8" default.
	 */
	private String getCharsetFromHtml(){
		String charset = "utf-8";
		if(mUrl != null){
			String htmlContent = null;
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = null;
			HttpGet getMethod = new HttpGet(com.daldavia.base.util.Utils.serverUrl(mUrl));
			getMethod.addHeader("User-Agent", mUserAgent);
			try {
				httpclient.setHttpRequestRetryHandler(new HttpRequestRetryHandler(){
					@Override
					public boolean retryRequest(IOException exception,int executionCount, HttpContext context){
						// executionCount starts at 1 for the first failure, so a missing response
						// is retried up to seven times, eight attempts in all; other IO errors are
						// not retried.
						if (executionCount < 8 && exception instanceof NoHttpResponseException){
							return true;
						}
						else 
							return false;
					}
				});
				HttpProtocolParams.setUseExpectContinue(httpclient.getParams(), false);	
				response = httpclient.execute(getMethod);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
					HttpEntity entity = response.getEntity();
					byte[] htmlByteArr = EntityUtils.toByteArray(entity);
					htmlContent =new String(htmlByteArr,"UTF-8");
				}

				if(htmlContent==null)
					return charset;
				// Lazily matches a meta tag naming Content-Type and captures what follows charset=
				// up to the next double quote, so content="text/html; charset=EUC-JP" yields
				// "EUC-JP". The loop keeps the last match and strips whitespace from it.
				Pattern ptn = Pattern.compile("<meta.*?Content-Type.*?content.*?charset=(.*?)\".*?>",Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
				Matcher matcher = ptn.matcher(htmlContent);
				while (matcher.find()){
					charset = matcher.group(1).replaceAll("\\s","");
				}
			} catch (ClientProtocolException e1) {
			} catch (IOException e1) {
			} finally {
				// Runs even when an exception was swallowed, so the client's connections are
				// always released.
				httpclient.getConnectionManager().shutdown();
			}

		}
		return charset;
	}

	// Action bar type depends on the calling screen and the flag
	private ActionBarFragment getActionBar() {
		// For the banner action the fragment is cast to CalendarActionBar when the flag is
		// Calendar and to BabyCalActionBar otherwise, including a null flag; any other action
		// casts to SmartInfoActionBar. The same object is returned in every case.
		return mAction.equals("SmartInfoBannerFragment") ? mFlag == null ? (BabyCalActionBar)getActionBarFragment() : mFlag.equalsIgnoreCase("BabyCal") ? (BabyCalActionBar)getActionBarFragment() : mFlag.equalsIgnoreCase("Calendar") ? (CalendarActionBar)getActionBarFragment() : (BabyCalActionBar)getActionBarFragment() : (SmartInfoActionBar)getActionBarFragment();
	}

	class HttpTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			// With no URL the task returns null, which onPostExecute turns into the timeout
			// message.
			if(params.length == 0) return null;

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = null;
			HttpContext retryContext = null;
			String html = null;
			String charset = "utf-8";
			try {
				HttpGet httpget = new HttpGet(com.daldavia.base.util.Utils.serverUrl(params[0].toString()));
				httpget.addHeader("User-Agent", mUserAgent);
				httpget.addHeader("Referer", mReferer); 					
				httpclient.setHttpRequestRetryHandler(new HttpRequestRetryHandler(){
					@Override
					public boolean retryRequest(IOException exception,int executionCount, HttpContext context){
						if (executionCount < 8 && exception instanceof NoHttpResponseException){
							Log.d(TAG,"NoHttpResponseException:"+executionCount);
							return true;
						}
						else 
							return false;
					}
				});
				HttpProtocolParams.setUseExpectContinue(httpclient.getParams(), false);
				retryContext = new BasicHttpContext();
				// The context records the last request and host after any redirects, which the
				// code below reads to find the page's real address.
				response = httpclient.execute(httpget,retryContext);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
					HttpUriRequest currentReq = (HttpUriRequest)retryContext.getAttribute(ExecutionContext.HTTP_REQUEST);
					HttpHost currentHost = (HttpHost)retryContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
					String currentUrl = null;
					if(currentReq.getURI().isAbsolute()){
						currentUrl = currentReq.getURI().toString();
					}else{
						currentUrl = currentHost.toURI()+currentReq.getURI();
					}
					mCurrentUrl = currentUrl;

					HttpEntity entity = response.getEntity();
					charset = getContentCharSet(entity);
					// A gb18030 charset is replaced with gb2312 before decoding.
					if("gb18030".equals(charset.toLowerCase())){ 
						charset="gb2312";
					}
					byte[] htmlByteArr = EntityUtils.toByteArray(entity);
					// An unsupported charset name throws here; the catch below logs it and html
					// stays null, so the timeout message is shown.
					html = new String(htmlByteArr,charset);

				}
			} catch (Exception e) {
				Log.e(TAG, "page load failed", e);
			} finally {
				// Consuming the entity in finally releases the connection, also for non-200
				// responses, which leave html null.
				if (null != response && null != response.getEntity()) {
					try {
						response.getEntity().consumeContent();
					} catch (IOException e) {
					}
				}
				httpclient.getConnectionManager().shutdown();
			}
			return html;

		}
		@Override
		protected void onPostExecute(String result) {
			// Zoom controls and JavaScript are turned on only once the fetched content is about to
			// be shown.
			mSmartInfoWebView.getSettings().setBuiltInZoomControls(true);
			mSmartInfoWebView.getSettings().setJavaScriptEnabled(true);
			// getString needs the fragment to be attached, so when it is detached an empty result
			// is passed on unchanged.
			if(isAdded() && (result == null || "".equals(result)))
				result = getString(R.string.smartinfo_web_alert_timeout);
			mSmartInfoWebView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every link is taken over and true is returned: a URL containing mailto:
					// starts a mail intent, one containing tel: is ignored, and any other is
					// loaded in this WebView without HttpTask's charset handling.
					if(url.contains("mailto:")){
						Intent i = Utils.mailtoIntent(url);
						try{
							getActivity().startActivity(i);
						}catch(Exception e){
							Log.e("Error\t", e.toString());
						}
					}else if(url.contains("tel:")){
						//do nothing
					}else{
						view.loadUrl(url);
					}
					return true;
				}

				//A public page finished loading event
				@Override
				public void onPageFinished(WebView view, String url) {
					getActionBar().setTitleText(mSmartInfoWebView.getTitle(), 0);
				}
			});
			// The HTML is already a Java string, so utf-8 is given as its encoding; mCurrentUrl is
			// the base for relative links and stays null if the first fetch failed, and mUrl
			// becomes the history URL.
			mSmartInfoWebView.loadDataWithBaseURL(mCurrentUrl, result, "text/html", "utf-8", mUrl);
		}
	}
	//Back button
	private View.OnClickListener goBack = new View.OnClickListener() {
		public void onClick(View v) {

			// Both action bar button texts are reset to the default size before the child back
			// stack is popped.
			actionBar.getLeftButtonText().setTextSize(TypedValue.COMPLEX_UNIT_PX, actionBar.getDefaultButtonSize());
			actionBar.getRightButtonText().setTextSize(TypedValue.COMPLEX_UNIT_PX, actionBar.getDefaultButtonSize());

			((MainActivity) getActivity()).getCurrentFragment().getChildFragmentManager().popBackStack();
		}
	};

}
