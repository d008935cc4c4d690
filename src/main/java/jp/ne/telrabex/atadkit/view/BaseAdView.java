/*
 * Hosts remote banner ads inside a FrameLayout for subclasses that decide how banners are shown.
 * Construction stores frame settings and starts SDK initialisation; once the SDK callback arrives,
 * sdkReady flips on the main thread and the subclass's onSdkReady runs. Subclasses can gate work
 * on waitForInit, fetch a banner list with requestBanners, and wrap each record in a
 * BannerImageView. That view downloads its image, reports an impression and handles taps. Network
 * work runs on background threads, and every result goes back to the main thread through a Handler
 * or View.post. On failure the subclass can call notifyFailure, which hides containerView and
 * tells the listener.
 */
package jp.ne.telrabex.atadkit.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.ne.telrabex.atadkit.InitSdkCallback;
import jp.ne.telrabex.atadkit.SdkController;
import jp.ne.telrabex.atadkit.tool.AppMetaData;
import jp.ne.telrabex.atadkit.tool.ClientSchemeSync;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 広告インライン表示コンポーネント
 * 
 *
 */
abstract class BaseAdView extends FrameLayout {

	/**
	 * Shared by every BannerImageView of this ad view, so their image downloads run one at a time
	 * rather than in parallel.
	 */
	private final Object imageLock = new Object();
	/**
	 * Serialises impression requests across this view's banners; the click path in onClick does
	 * not take it.
	 */
	private final Object clickLock = new Object();

	protected final Object viewLock = new Object();
	
	protected AdParams params = null;
	
	/**
	 * Volatile because waitForInit polls it from a worker thread while it is set on the main
	 * thread.
	 */
	protected volatile boolean sdkReady = false;
	/**
	 * Stays -1 until the SDK init callback stores its status; waitForInit only cancels early when
	 * this equals SdkController.INIT_MANIFEST_ERROR.
	 */
	protected int initStatus = -1;
	
	/**
	 * The view hidden by notifyFailure and handed to the listener; it defaults to this view when
	 * the caller passes null.
	 */
	protected View containerView = null;
	
	private int frameType = 0;
	/**
	 * Immutable-in-practice frame settings; refreshSeconds is clamped so it is never below the
	 * caller's minimum.
	 */
	protected static class AdParams {

		public int frameNo = -1;
		public int refreshSeconds = 0;
		public boolean autoStart = true;

		public AdParams(int frameNo, int specifiedSeconds, int minimumSeconds, boolean autoStart) {
			
			super();

			this.frameNo = frameNo;
			// Takes the larger of the two values, e.g. specified 30 with minimum 60 gives 60, and
			// specified 0 with minimum 0 gives 0 (no refresh).
			this.refreshSeconds = specifiedSeconds >= minimumSeconds ? specifiedSeconds : minimumSeconds;
			this.autoStart = autoStart;
		}
	}

	private AdViewStateChangeListener stateChangeListener = null;
	
	private String userAgent = null;

	// name of the refresh thread currently allowed to rotate banners
	protected String threadName = "DummyThreadName";

	/**
	 * XML-inflation path: settings come from layout attributes, and refreshEnabled false forces
	 * the refresh interval to zero.
	 */
	protected BaseAdView(Context context,
			AttributeSet attrs, 
			boolean refreshEnabled, 
			int baseSeconds, 
			int frameType,
			View containerView,
			AdViewStateChangeListener stateChangeListener) {

		super(context, attrs);
		
		// In the layout editor preview nothing is parsed and no SDK or WebView work starts, so
		// params stays null.
		if (isInEditMode()) {
			
		}
		else {
		
			params = parseParams(context, attrs, refreshEnabled, baseSeconds);
			this.frameType = frameType;
			
			// Lets a wrapper view own the visibility and listener identity; without one this view
			// stands in for itself.
			if (containerView != null) {
				
				this.containerView = containerView;
			}
			else {
				
				this.containerView = this;
			}
			
			setStateChangeListener(stateChangeListener);
			
			initSdk(context);
		}
	}

	/**
	 * Programmatic path: the caller supplies ready-made AdParams instead of layout attributes.
	 */
	protected BaseAdView(Context context, 
			AdParams baseParameters, 
			int frameType,
			View containerView,
			AdViewStateChangeListener stateChangeListener) {
		
	    super(context);

		if (isInEditMode()) {
		    
		}
		else {
			
			this.params = baseParameters;
			this.frameType = frameType;

			if (containerView != null) {
				
				this.containerView = containerView;
			}
			else {
				
				this.containerView = this;
			}
			
			setStateChangeListener(stateChangeListener);
			
			initSdk(context);
		}
	}

	/**
	 * Normalises optional strings so callers can test emptiness with length() without null checks.
	 */
	private static String trimOrEmpty(String org) {
		
		return org == null ? "" : org.trim(); 
	}
	
	/**
	 * Reads un-namespaced attributes with defaults frame 1, refresh 0 and auto start true; if
	 * attrs is null or a read throws, the exception is swallowed and null is returned.
	 */
	protected static AdParams parseParams(Context context, AttributeSet attrs, boolean refreshEnabled, int baseSeconds) {
    	
    	AdParams ret = null;
    	
    	try {
    		
    		int tmpFrameNo = attrs.getAttributeIntValue(null, "atadkit_frame_no", 1);
    		int tmpRefreshSeconds = attrs.getAttributeIntValue(null, "atadkit_refresh", 0);
    		// Zeroing both values makes AdParams pick max(0, 0) = 0, so no attribute can turn
    		// refresh on here.
    		if (refreshEnabled == false) {
    			
    			tmpRefreshSeconds = 0;
    			baseSeconds = 0;
    			
    		}
    		boolean tmpAutoStart = attrs.getAttributeBooleanValue(null, "atadkit_auto_start", true);
     		
    		ret = new AdParams(tmpFrameNo, tmpRefreshSeconds, baseSeconds, tmpAutoStart);
    	}
    	catch (Exception ex) {
    		
    	}
    	
    	return ret;
    }
	
	/**
	 * Must run on the UI thread, since it builds a WebView to capture the default user agent sent
	 * on every later HTTP request.
	 */
	private void initSdk(Context context) {

		userAgent = new WebView(getContext()).getSettings().getUserAgentString();
		
    	// The callback may arrive on any thread, so only initStatus is stored there; the ready
    	// flag and subclass hook are posted to the main looper.
    	SdkController.init(context, new InitSdkCallback() {
			
			@Override
			public void onSdkInitialized(int initStatus, int manifestStatus) {

				BaseAdView.this.initStatus = initStatus;
				
		        Handler handler = new Handler(Looper.getMainLooper());
		        handler.post(new Runnable() {
		            public void run() {
		            	
		            	sdkReady = true;
		            	onSdkReady();
		            	
		            }
		        });
			}
		});
    }
	
	abstract void onSdkReady();

	/**
	 * One banner parsed from the server: image and link URLs are required, and the impression URL
	 * may be empty.
	 */
	protected static class BannerRecord {
		
		public String imageUrl = null;
		public String linkUrl = null;
		public String impressionUrl = null;
		
		public BannerRecord(String image, String link, String impression) throws Exception {
			
			imageUrl = trimOrEmpty(image);
			linkUrl = trimOrEmpty(link);
			impressionUrl = trimOrEmpty(impression);
			
			// Throwing here makes requestBanners discard the whole response rather than keep a
			// banner that cannot be drawn or tapped.
			if (imageUrl.length() == 0 || linkUrl.length() == 0) {
				
				throw new Exception();
			}
		}
	}
	
	protected interface BannerCallback {
		
		public void onBannersLoaded(ArrayList<BannerRecord> bannerRecAry);
	}

	/**
	 * Posts the frame settings as form data from a new thread, parses the JSON reply, and always
	 * calls back on the main thread. The result is null on any network, status or parse failure,
	 * and empty if the "result" array is empty.
	 */
	protected void requestBanners(final String instClients, final BannerCallback callback) {
		
		(new Thread(new Runnable() {
			
			@Override
			public void run() {

				ArrayList<BasicNameValuePair> postValueAry = new ArrayList<BasicNameValuePair>();
				String atadId = AppMetaData.getAtadId(getContext());
				
				postValueAry.add(new BasicNameValuePair("pt", AppMetaData.valueOrDefault(atadId, "")));
				postValueAry.add(new BasicNameValuePair("fn", Integer.toString(params.frameNo)));
				postValueAry.add(new BasicNameValuePair("type", Integer.toString(frameType)));
				postValueAry.add(new BasicNameValuePair("ua", "1"));
				postValueAry.add(new BasicNameValuePair("ver", "1"));
				postValueAry.add(new BasicNameValuePair("scheme", AppMetaData.valueOrDefault(instClients, "")));
				// The "mode" field is added only when AppMetaData reports test mode; otherwise it
				// is left out entirely.
				if (AppMetaData.isTestMode(getContext()) == true) {
					
					postValueAry.add(new BasicNameValuePair("mode", "istestad"));
				}
				
				postValueAry.add(new BasicNameValuePair("aver", "1.0.3"));
				
				DefaultHttpClient client = new DefaultHttpClient();
				String htmlBody = null;

				try {
					
					HttpParams clientPrm = client.getParams();
					// Both connect and read timeouts are 20 seconds, so a dead server delays the
					// callback by up to about 40 seconds.
					HttpConnectionParams.setConnectionTimeout(clientPrm, 20000);
					HttpConnectionParams.setSoTimeout(clientPrm, 20000);
					clientPrm.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
					
					HttpPost post = new HttpPost(com.daldavia.base.util.Utils.serverUrl("http://xml.adserver.example/at/msdk.html"));
					post.setEntity(new UrlEncodedFormEntity(postValueAry, HTTP.UTF_8));
					
					HttpResponse response = client.execute(post);
					int status = response.getStatusLine().getStatusCode();
					// A non-200 status is routed into the catch, leaving htmlBody null so the
					// caller sees null rather than a partial list.
					if (status != HttpStatus.SC_OK) {
						
						throw new Exception();
					}

					htmlBody = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				} 
				catch (Exception ex) {
				}
					
				// Runs after both success and failure, because the catch above swallows every
				// exception.
				client.getConnectionManager().shutdown();

				ArrayList<BannerRecord> postAry;
				
				if (htmlBody == null || htmlBody.length() <= 0) {
				
					postAry = null;
				}
				else {
					
					try {
						
						ArrayList<BannerRecord> bannerRecAry = new ArrayList<BannerRecord>();
						
						JSONObject jsonAll = new JSONObject(htmlBody);
						JSONArray jsonResultAry = jsonAll.getJSONArray("result");
						JSONObject jsonResultOne;
						JSONObject jsonResultBody;
						
						// A missing key or a BannerRecord rejection in any one entry aborts the
						// loop, and the catch below turns the whole list into null.
						for(int cnt=0; cnt<jsonResultAry.length(); cnt++) {
							
							jsonResultOne = jsonResultAry.getJSONObject(cnt);
							jsonResultBody = jsonResultOne.getJSONObject("body");
							
							BannerRecord bannerRec;
		
							// Entries of type "adnw_filler" take the link from "href" and get no
							// impression URL. All other entries use "chtml" as the link and
							// "rhtml" as the impression URL.
							if ("adnw_filler".equals(jsonResultOne.getString("type"))) {

								bannerRec = new BannerRecord(jsonResultBody.getString("image"), jsonResultOne.getString("href"), "");
							}
							else {

								bannerRec = new BannerRecord(jsonResultBody.getString("image"), jsonResultOne.getString("chtml"), jsonResultOne.getString("rhtml"));
							}
							
							bannerRecAry.add(bannerRec);
						}
						
						postAry = bannerRecAry;
		            }
					catch (Exception ex) {
	        			
		            	postAry = null;
	        		}
				}

				final ArrayList<BannerRecord> finalPostAry = postAry;

		        // The callback is posted so subclasses can touch views directly inside
		        // onBannersLoaded.
		        Handler handler = new Handler(Looper.getMainLooper());
		        handler.post(new Runnable() {
		        	
		            public void run() {

		                callback.onBannersLoaded(finalPostAry);
		            }
		        });
			}
			
		})).start();

	}
	
	protected interface InitCallback {
		
		public void onInitFinished(Boolean initFlg);
	}
	
	/**
	 * Calls back with false right away on a manifest error. Otherwise it polls sdkReady every 500
	 * ms on a worker thread and posts the result to the main thread.
	 */
	protected void waitForInit(final InitCallback callback) {
		
		if (initStatus == SdkController.INIT_MANIFEST_ERROR) {
			
			Log.d("ISATAD", "CANCELED (MANIFEST_ERROR)");
			
			callback.onInitFinished(false);
		}
		else {
			
			(new Thread(new Runnable() {
				
				@Override
				public void run() {

					// Because the counter is post-decremented after each sleep, the loop continues
					// for values 40 down to 0 and stops on the 42nd sleep. That gives up after
					// about 21 seconds with false.
					int waitCnt = 40;
					boolean initFlg = false;
					while (true) {

						if (sdkReady == true) {
							
							initFlg = true;
							break;
						}
						
						try {
							
							Thread.sleep(500);
							
							if (waitCnt-- >= 0) {
								
								continue;
							}
						} 
						catch (InterruptedException e) {
						}
						
						// Reached when the countdown is exhausted or the sleep is interrupted;
						// either way initFlg stays false.
						break;
					}

			        final boolean finalInitFlg = initFlg;
					Handler handler = new Handler(Looper.getMainLooper());
			        handler.post(new Runnable() {
			        	
			            public void run() {
			            	
			                callback.onInitFinished(finalInitFlg);
			            }
			        });
				}
				
			})).start();
		}
	}
	
	/**
	 * Hides the container first, then reports a reason code only if a listener is set: 2 when
	 * there is no connected network, 3 otherwise.
	 */
	protected void notifyFailure() {
		
		containerView.setVisibility(GONE);
		
		if (getStateChangeListener() != null) {
			
			boolean isConnected = false;
			
			try {

				ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			    // If there is no active network, getActiveNetworkInfo returns null and the
			    // resulting exception is caught. isConnected stays false, which gives reason 2.
			    isConnected = manager.getActiveNetworkInfo().isConnected();
			} 
			catch (Exception ex) {
			}
			
			int reason = 3;
			if (isConnected == false) {
				
				reason = 2;
			}
			
			getStateChangeListener().onStateChange(reason, (AdView)containerView);
		}
	}
	
	/**
	 * Inner class, so it shares the outer view's user agent and locks and uses getContext for
	 * intents and the click database.
	 */
	protected class BannerImageView extends ImageView implements OnClickListener {

		private BannerRecord bannerRecord = null;
		private ImageView imageView = null;
		
		public BannerImageView(Context context, BannerRecord bannerRec) {
			
			super(context);
			
			bannerRecord = bannerRec;
			// Kept as a separate reference so the background Runnables can post back to this view.
			imageView = this;
			this.setScaleType(ImageView.ScaleType.FIT_XY);
			
			loadImage();
			sendImpression();
			
			this.setOnClickListener(this);
		}

		/**
		 * Decodes the bitmap off the UI thread and applies it through post. A non-200 status or an
		 * error hides this banner instead of leaving it blank.
		 */
		private void loadImage() {
			
			(new Thread(new Runnable() {
				
				@Override
				public void run() {

					synchronized (imageLock) {
						
						DefaultHttpClient client = new DefaultHttpClient();
						
						try {

							HttpParams clientPrm = client.getParams();
							HttpConnectionParams.setConnectionTimeout(clientPrm, 20000);
							HttpConnectionParams.setSoTimeout(clientPrm, 20000);
							clientPrm.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
							
							HttpGet get = new HttpGet(bannerRecord.imageUrl);
							
							HttpResponse response = client.execute(get);
							int status = response.getStatusLine().getStatusCode();
							if (status != HttpStatus.SC_OK) {
								
								throw new Exception();
							}
							
		                    final Bitmap bannerBitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
		                    imageView.post(new Runnable() {
		                        @Override
		                        public void run() {
		                        	
		                        	imageView.setImageBitmap(bannerBitmap);
		                        }
		                    });
						} 
						catch (Exception ex) {
							
		        			imageView.post(new Runnable() {

		        				@Override
		        				public void run() {
		        					
		        					imageView.setVisibility(GONE);
		        				}
		        			});
		        		}
							
						client.getConnectionManager().shutdown();
					}
				}
			})).start();
		}
		
		/**
		 * Fire-and-forget GET; the response is ignored and failures are silent. It is skipped when
		 * the record has no impression URL.
		 */
		private void sendImpression() {
			
			if (bannerRecord.impressionUrl.length() != 0) {
				
				(new Thread(new Runnable() {
					
					@Override
					public void run() {

						synchronized (clickLock) {
							
							DefaultHttpClient client = new DefaultHttpClient();
							
							try {

								HttpParams clientPrm = client.getParams();
								HttpConnectionParams.setConnectionTimeout(clientPrm, 20000);
								HttpConnectionParams.setSoTimeout(clientPrm, 20000);
								clientPrm.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
								
								HttpGet get = new HttpGet(bannerRecord.impressionUrl);
								
								client.execute(get);
							} 
							catch (Exception ex) {
								
			        		}
								
							client.getConnectionManager().shutdown();
						}
					}
				})).start();
			}
		}

		@SuppressWarnings("rawtypes")
		public void onClick(View v) {
			
			// Links containing "/adnw/adcj?" are resolved in the background to a JSON payload
			// before anything opens. Any other link is opened directly with ACTION_VIEW.
			if (bannerRecord.linkUrl.indexOf("/adnw/adcj?") >= 0) {
				
				AsyncTask<Void, Void, String> asyncTask = new AsyncTask(){
					
					@Override
					protected Object doInBackground(Object... os) {
						
						return fetchRedirect((Void[])os);
					}

					@Override
					protected void onPostExecute(Object o) {
						
						openUrl((String) o);
					}

					// Returns the "rurl" to open, or null if the request fails or any of scheme,
					// sessionid, tag or rurl is empty. Before returning, it records the click
					// against the scheme in ClientSchemeSync.
					protected String fetchRedirect(Void... params) {
						
						String rurl = null;
						DefaultHttpClient client = new DefaultHttpClient();
						
						try {
							
							HttpParams clientPrm = client.getParams();
							HttpConnectionParams.setConnectionTimeout(clientPrm, 20000);
							HttpConnectionParams.setSoTimeout(clientPrm, 20000);
							clientPrm.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
							
							HttpGet get = new HttpGet(bannerRecord.linkUrl);
							
							HttpResponse response = client.execute(get);
							int status = response.getStatusLine().getStatusCode();
							if (status != HttpStatus.SC_OK) {
								
								throw new Exception();
							}

							String resBody = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
							
							JSONObject json = new JSONObject(resBody);
							
							String scheme = AppMetaData.valueOrDefault(json.getString("scheme"), "");
							String sessionid = AppMetaData.valueOrDefault(json.getString("sessionid"), "");
							String tag = AppMetaData.valueOrDefault(json.getString("tag"), "");
							rurl = AppMetaData.valueOrDefault(json.getString("rurl"), "");
							
							if (scheme.length() == 0 
									|| sessionid.length() == 0
									|| tag.length() == 0
									|| rurl.length() == 0) {
								
								throw new Exception();
							}

							
					        // With no stored record for the scheme, a fresh click row is inserted.
					        // Otherwise the stored click, install and tracking values decide
					        // whether to update.
					        ContentValues prvValues = ClientSchemeSync.findClientRecord(getContext(), scheme);
					        if (prvValues == null) {
					        	
					        	ClientSchemeSync.insertClickRecord(getContext(), scheme, sessionid, tag);
					        }
					        else {
					        	
					        	int prvClick = prvValues.getAsInteger("click");
					        	int prvInstall = prvValues.getAsInteger("install");
					        	int prvTracking = prvValues.getAsInteger("tracking");

					        	ContentValues newValues = new ContentValues();
					        	newValues.put("package", scheme);
					        	newValues.put("click", 1);
					        	newValues.put("session", sessionid);
					        	newValues.put("tag", tag);
					        	
					        	// On the first click for a known scheme, the row is always
					        	// updated. Tracking becomes 100 only if either the current install
					        	// flag or the stored install value is 1.
					        	if (prvClick == 0) {
					        		
					        		int termInstall = ClientSchemeSync.getInstallFlag(getContext(), scheme);
									if (termInstall == 1
											|| prvInstall == 1) {
										
										newValues.put("tracking", 100);
										newValues.put("remark", "click after install");
									}
									
									ClientSchemeSync.updatePackageFlags2(getContext(), newValues);
					        	}
					        	else {
					        		
						        	// After an earlier click, the row is refreshed only when
						        	// tracking is 0 or 10. Any other tracking value leaves the
						        	// stored session and tag untouched.
						        	if (prvTracking == 0
						        			|| prvTracking == 10) {
						        		
						        		ClientSchemeSync.updatePackageFlags2(getContext(), newValues);
						        	}
					        	}
					        }
						} 
						catch (Exception ex) {
							
							// A null result makes openUrl do nothing, so a failed lookup ends the
							// tap silently.
							rurl = null;
						}
						finally {
							
							client.getConnectionManager().shutdown();
						}

						return rurl;
					}

					// Runs on the main thread after the background fetch. NEW_TASK is set because
					// the context may not be an Activity, and start failures are ignored.
					protected void openUrl(String rurl) {
						
						if (rurl != null) {
							
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rurl));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getContext().startActivity(intent);
							} catch (Exception e) {}
						}
					}
				};

				asyncTask.execute();
			}
			else {
				
				// This path has no try/catch, so an exception from startActivity reaches the click
				// dispatcher, unlike openUrl.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerRecord.linkUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
		}
		
	}

	/**
	 * notifyFailure reads the listener through this getter, so it stays silent while the listener
	 * is null.
	 */
	public AdViewStateChangeListener getStateChangeListener() {
		
		return stateChangeListener;
	}

	public void setStateChangeListener(AdViewStateChangeListener stateChangeListener) {
		
		this.stateChangeListener = stateChangeListener;
	}

}
