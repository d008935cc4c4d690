package com.daldavia.base.smartinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;
import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.diary.FacebookWithoutPhotoDialogFragment;
import com.daldavia.base.smartinfo.cloud.data.SmartInfoStatisticsLogic;
import com.daldavia.base.smartinfo.data.SmartBookMark;
import com.daldavia.base.smartinfo.data.SmartBookMarkDao;
import com.daldavia.base.smartinfo.data.SmartBookMarkProfile;
import com.daldavia.base.smartinfo.data.SmartInfoComment;
import com.daldavia.base.smartinfo.data.SmartInfoCommentDao;
import com.daldavia.base.smartinfo.data.SmartInfoCommentProfile;
import com.daldavia.base.smartinfo.data.SmartRecord;
import com.daldavia.base.ui.ActionBarFragment;
import com.daldavia.base.ui.BaseModuleFragment;
import com.daldavia.base.util.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.daldavia.fw.R;

/**
 * One page of SmartInfoDetailPager: shows the record of ARG_SMARTINFO_ID with its bookmark star,
 * link, Facebook/Weibo share and the rating/comment form. The page lives in the pager's child
 * fragment manager, so the action bar and the module fragment are reached through the pager.
 * The comment is submitted from the action bar's right button, which the page that is on screen
 * takes over.
 */
public class SmartInfoDetail extends SmartInfoBaseFragment {

	private static final String TAG = "SmartInfoDetail";
	public static final String ARG_SMARTINFO_ID = "SmartInfoID";
	public static final String ARG_FLAG = "Flag";
	public static final String ARG_ACTION = "Action";
	/** Link types for the link statistics; list, banner and bookmarks use "3". */
	private static final String LINK_TYPE_LINK = "1";
	private static final String LINK_TYPE_IMAGE = "2";

	private String smartInfoID;
	private String mFlag;
	private String mAction;
	private SmartRecord mSmartRecord;

	private ImageButton mBookBtn;
	private ImageView mImageView;
	private RatingBar mRatingBar;
	private EditText mCommentInput;
	private String mShareMessage;
	/** Whether this showing of the page is counted; cleared when the pager hides the page. */
	private boolean mShown;

	// for facebook
	private static final String[] PERMISSIONS = new String[] { "publish_stream", "read_stream", "offline_access", "user_photos" };
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	/** MainActivity.onActivityResult hands the Facebook sign-in result to this field. */
	public Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;

	// for weibo
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	private static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,"
			+ "statuses_to_me_read,follow_app_official_microblog";
	public Weibo mWeibo;
	/** MainActivity.onActivityResult hands the Weibo sign-in result to this field. */
	public SsoHandler mSsoHandler;

	/**
	 * The SDK callbacks run on other threads and only send a message; the result is shown here on
	 * the UI thread. 5/7 Facebook posted/failed, 15/17 Weibo posted/failed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				dismissModalProgressMessage();
				showToast(getString(R.string.babycal_facebook_post_success));
				break;
			case 15:
				dismissModalProgressMessage();
				showToast(getString(R.string.babycal_weibo_post_success));
				break;
			case 7:
			case 17:
				dismissModalProgressMessage();
				showToast(getString(R.string.babycal_facebook_post_failed));
				break;
			default:
				break;
			}
		}
	};

	public SmartInfoDetail() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		Bundle extras = getArguments();
		smartInfoID = extras.getString(ARG_SMARTINFO_ID);
		mFlag = extras.getString(ARG_FLAG);
		mAction = extras.getString(ARG_ACTION);
		// The pager only makes pages for ids that have a record with a description.
		mSmartRecord = getRecommendProfile().getSmartRecordById(smartInfoID);

		View view = inflater.inflate(R.layout.smartinfo_detail_fragment, container, false);
		setupViews(view);
		return view;
	}

	private void setupViews(View view) {
		((TextView) view.findViewById(R.id.textView1)).setText(mSmartRecord.getTitleDisplayString());
		String subTitle = isNullOrEmpty(mSmartRecord.getCompanyName()) ? "" : mSmartRecord.getCompanyName();
		if (!isNullOrEmpty(mSmartRecord.getWriter())) {
			subTitle = subTitle.length() > 0 ? subTitle + "  " + mSmartRecord.getWriter() : mSmartRecord.getWriter();
		}
		((TextView) view.findViewById(R.id.textView2)).setText(subTitle);
		((TextView) view.findViewById(R.id.textView3)).setText(mSmartRecord.getDescript());

		// image: hidden without ImgUrl; the placeholder stays until the download succeeds
		mImageView = (ImageView) view.findViewById(R.id.imageView2);
		if (isNullOrEmpty(mSmartRecord.getImgUrl())) {
			mImageView.setVisibility(View.GONE);
		} else {
			new ImageTask().execute(mSmartRecord.getImgUrl());
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doLinkClick(mSmartRecord.getImgLink(), LINK_TYPE_IMAGE);
				}
			});
		}

		// link
		TextView link = (TextView) view.findViewById(R.id.smartUrlLink);
		if (isNullOrEmpty(mSmartRecord.getLink())) {
			link.setVisibility(View.GONE);
		} else {
			link.setText(isNullOrEmpty(mSmartRecord.getLinkName()) ? mSmartRecord.getLink() : mSmartRecord.getLinkName());
			link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doLinkClick(mSmartRecord.getLink(), LINK_TYPE_LINK);
				}
			});
		}

		// bookmark star, as on the banner: the selected state mirrors the stored bookmark
		mBookBtn = (ImageButton) view.findViewById(R.id.imageSmartDetailBook);
		SmartBookMark bookMarkRecord = new SmartBookMarkDao(getActivity()).getSmartBookMarkProfile()
				.getSmartBookMarkById(smartInfoID);
		if (bookMarkRecord == null || isNullOrEmpty(bookMarkRecord.getID())) {
			mBookBtn.setBackgroundResource(R.drawable.stargrey);
			mBookBtn.setSelected(false);
		} else {
			mBookBtn.setBackgroundResource(R.drawable.staryellow);
			mBookBtn.setSelected(true);
		}
		mBookBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSmartBook();
			}
		});

		// share buttons only for the services the user turned on (as in the diary)
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean isFacebookEnable = prefs.getBoolean("fbOpenFlg", false);
		boolean isWeiboEnable = prefs.getBoolean("wbOpenFlg", false);
		View facebookMenu = view.findViewById(R.id.FaceBookMenu);
		View weiboMenu = view.findViewById(R.id.WeiBoMenu);
		facebookMenu.setVisibility(isFacebookEnable ? View.VISIBLE : View.GONE);
		weiboMenu.setVisibility(isWeiboEnable ? View.VISIBLE : View.GONE);
		if (!isFacebookEnable && !isWeiboEnable) {
			view.findViewById(R.id.shareSection).setVisibility(View.GONE);
		}
		facebookMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSharePicker(1);
			}
		});
		weiboMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSharePicker(2);
			}
		});

		// comment form, filled with the comment saved earlier
		mRatingBar = (RatingBar) view.findViewById(R.id.rb);
		mCommentInput = (EditText) view.findViewById(R.id.EditText01);
		SmartInfoComment comment = new SmartInfoCommentDao(getActivity()).getSmartInfoCommentProfile()
				.getSmartInfoCommentById(smartInfoID);
		if (comment != null) {
			if (!isNullOrEmpty(comment.getPoint())) {
				mRatingBar.setRating(Float.parseFloat(comment.getPoint()));
			}
			mCommentInput.setText(comment.getComment());
		}
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		// The pager resumes its neighbour pages too; only the page on screen counts.
		if (getUserVisibleHint()) {
			onShown();
		}
	}

	/**
	 * The pager's adapter sets the hint when the page on screen changes. A page that onResume has
	 * counted is not counted again when the adapter then marks it visible.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			mShown = false;
		} else if (isResumed() && !mShown) {
			onShown();
		}
	}

	/**
	 * Called when this page becomes the one on screen: counts the view and binds the action bar's
	 * submit button to this page.
	 */
	private void onShown() {
		mShown = true;
		SmartInfoStatisticsLogic.doDetailDisplayed(getActivity(), smartInfoID);

		ActionBarFragment actionBar = ((SmartInfoDetailPager) getParentFragment()).getActionBar();
		actionBar.setRightItemType(ActionBarFragment.ITEM_TYPE_BUTTON_SMALL);
		actionBar.getRightButtonTextSmall().setText(R.string.smartinfo_submit);
		actionBar.getRightButtonTextSmall().setOnClickListener(submitClicked);
	}

	private View.OnClickListener submitClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doComment();
		}
	};

	/**
	 * Saves the rating (whole stars) and the memo for this record, replacing an earlier comment,
	 * and records them in the statistics.
	 */
	public void doComment() {
		SmartInfoComment comment = new SmartInfoComment();
		comment.setID(smartInfoID);
		comment.setComment(mCommentInput.getText().toString().trim());
		comment.setPoint(String.valueOf((int) mRatingBar.getRating()));

		SmartInfoCommentDao commentDao = new SmartInfoCommentDao(getActivity());
		SmartInfoCommentProfile commentProfile = commentDao.getSmartInfoCommentProfile();
		commentProfile.updateOrAddSmartInfoComment(comment);
		commentDao.saveSmartInfoCommentProfile(commentProfile);

		SmartInfoStatisticsLogic.doComment(getActivity(), comment);

		UIUtils.hideSoftKeyboard(getActivity());
		showToast(getString(R.string.smartinfo_submit_ok));
	}

	/**
	 * Toggles the bookmark like SmartInfoBannerFragment.doSmartBook: the star state decides.
	 */
	public void doSmartBook() {
		SmartBookMarkDao bookmarkDao = new SmartBookMarkDao(getActivity());
		SmartBookMarkProfile bookmarkProfile = bookmarkDao.getSmartBookMarkProfile();
		if (mBookBtn.isSelected()) {
			mBookBtn.setBackgroundResource(R.drawable.stargrey);
			mBookBtn.setSelected(false);
			bookmarkProfile.removeSmartBookMark(smartInfoID);
			bookmarkDao.saveSmartBookMarkProfile(bookmarkProfile);

			SmartInfoStatisticsLogic.doUnBookMark(getActivity(), smartInfoID);
		} else {
			mBookBtn.setBackgroundResource(R.drawable.staryellow);
			mBookBtn.setSelected(true);
			SmartBookMark bookmark = new SmartBookMark();
			bookmark.setID(smartInfoID);
			bookmark.setTitle(mSmartRecord.getTitleDisplayString());
			bookmark.setSubTitle(mSmartRecord.getSubTitleDisplayString());
			bookmark.setBookMark("1");
			bookmarkProfile.addSmartBookMark(bookmark);
			bookmarkDao.saveSmartBookMarkProfile(bookmarkProfile);

			SmartInfoStatisticsLogic.doBookMark(getActivity(), smartInfoID);
		}
	}

	/**
	 * Opens a link as SmartInfoList does: a link with the mail suffix opens a mail chooser with the
	 * record's mail fields, any other link is counted and opened in SmartInfoWeb. The id is left
	 * in the application so that the pager comes back to this page.
	 */
	public void doLinkClick(String link, String linkType) {
		if (isNullOrEmpty(link)) {
			return;
		}
		if (link.endsWith("@company.example")) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			String[] strEmailReciver = { mSmartRecord.getMailTo() };
			intent.putExtra(Intent.EXTRA_EMAIL, strEmailReciver);
			intent.putExtra(Intent.EXTRA_SUBJECT, mSmartRecord.getMailTitle());
			intent.putExtra(Intent.EXTRA_TEXT, mSmartRecord.getOther());
			startActivity(Intent.createChooser(intent, "set Mail"));
		} else {
			SmartInfoStatisticsLogic.doLinkClicked(getActivity(), smartInfoID, linkType);

			BabyCalApplication app = (BabyCalApplication) getActivity().getApplication();
			app.setSmartInfoId(smartInfoID);
			app.setImgClickFlg(true);

			// parent: the pager; its parent: the module fragment that holds it
			BaseModuleFragment module = (BaseModuleFragment) getParentFragment().getParentFragment();
			module.pushFragment(SmartInfoWeb.newInstance(link, mSmartRecord.getReferer(), mAction, mFlag));
		}
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() <= 0;
	}

	/**
	 * Loads the record's image; on any failure the placeholder stays.
	 */
	private class ImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {
			try {
				InputStream in = new URL(urls[0]).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Log.w(TAG, "image not loaded: " + urls[0] + " " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null && getView() != null) {
				mImageView.setImageBitmap(bitmap);
			}
		}
	}

	// ---------------------------------------------------------------- share

	/**
	 * Opens the message dialog of the diary (type 1 Facebook, 2 Weibo) with the title and link.
	 */
	private void showSharePicker(final int type) {
		mShareMessage = mSmartRecord.getTitleDisplayString();
		if (!isNullOrEmpty(mSmartRecord.getLink()) && !mSmartRecord.getLink().endsWith("@company.example")) {
			mShareMessage = mShareMessage + " " + mSmartRecord.getLink();
		}
		FacebookWithoutPhotoDialogFragment dialog = FacebookWithoutPhotoDialogFragment.newInstance(getActivity(), mShareMessage, type);
		dialog.setFacebookWithoutPhotoDialogFragmentListener(new FacebookWithoutPhotoDialogFragment.FacebookWithoutPhotoDialogFragmentListener() {
			@Override
			public void facebookWithoutPhotoDialogFragmentDataPost(String message) {
				mShareMessage = message;
				showModalProgressMessage(R.string.operating);
				if (type == 1) {
					startPost();
				} else {
					startPostWeiBo();
				}
			}
		});
		dialog.show(getFragmentManager(), "FacebookWithoutPhotoDialogFragment");
	}

	/**
	 * Posts with the token saved by the diary or by an earlier sign-in, else signs in first; the
	 * sign-in result comes back through MainActivity.onActivityResult.
	 */
	private void startPost() {
		mFacebook = new Facebook(FACEBOOK_APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if (prefs.getString("FacebookToken", "").equals("")) {
			mFacebook.authorize(getActivity(), PERMISSIONS, new Facebook.DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					prefs.edit().putString("FacebookToken", mFacebook.getAccessToken()).commit();
					prefs.edit().putLong("FacebookExpires", mFacebook.getAccessExpires()).commit();
					postToFacebook();
				}

				@Override
				public void onFacebookError(FacebookError error) {
					Log.d(TAG, "Facebook.authorize Error: " + error.toString());
					mHandler.sendEmptyMessage(7);
				}

				@Override
				public void onError(DialogError e) {
					Log.d(TAG, "Facebook.authorize DialogError: " + e.toString());
					mHandler.sendEmptyMessage(7);
				}

				@Override
				public void onCancel() {
					dismissModalProgressMessage();
				}
			});
		} else {
			if (!mFacebook.isSessionValid()) {
				mFacebook.setAccessToken(prefs.getString("FacebookToken", null));
				mFacebook.setAccessExpires(prefs.getLong("FacebookExpires", 0));
			}
			postToFacebook();
		}
	}

	private void postToFacebook() {
		Bundle bundle = new Bundle();
		bundle.putString("message", mShareMessage);
		mAsyncRunner.request("me/feed", bundle, "POST", new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				mHandler.sendEmptyMessage(5);
			}

			@Override
			public void onIOException(IOException e, Object state) {
				Log.e(TAG, "" + e);
				mHandler.sendEmptyMessage(7);
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
				Log.e(TAG, "" + e);
				mHandler.sendEmptyMessage(7);
			}

			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
				Log.e(TAG, "" + e);
				mHandler.sendEmptyMessage(7);
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
				Log.e(TAG, "" + e);
				mHandler.sendEmptyMessage(7);
			}
		}, null);
	}

	/**
	 * Posts with the Weibo token saved by the diary or by an earlier sign-in, else signs in
	 * through SSO first.
	 */
	private void startPostWeiBo() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Oauth2AccessToken token = new Oauth2AccessToken(prefs.getString("WeiBoToken", ""),
				String.valueOf(prefs.getLong("WeiBoExpires", 0)));
		if (token.isSessionValid()) {
			postToWeiBo(token);
		} else {
			mWeibo = Weibo.getInstance(WEIBO_APP_KEY, WEIBO_REDIRECT_URL, WEIBO_SCOPE);
			mSsoHandler = new SsoHandler(getActivity(), mWeibo);
			mSsoHandler.authorize(new WeiboAuthListener() {
				@Override
				public void onComplete(Bundle values) {
					String tokenWB = values.getString("access_token");
					String expiresWB = values.getString("expires_in");
					if (tokenWB == null || expiresWB == null) {
						mHandler.sendEmptyMessage(17);
						return;
					}
					prefs.edit().putString("WeiBoToken", tokenWB).commit();
					prefs.edit().putLong("WeiBoExpires", Long.parseLong(expiresWB)).commit();
					postToWeiBo(new Oauth2AccessToken(tokenWB, expiresWB));
				}

				@Override
				public void onWeiboException(WeiboException error) {
					Log.e(TAG, "" + error);
					mHandler.sendEmptyMessage(17);
				}

				@Override
				public void onError(WeiboDialogError error) {
					Log.e(TAG, "" + error);
					mHandler.sendEmptyMessage(17);
				}

				@Override
				public void onCancel() {
					dismissModalProgressMessage();
				}
			});
		}
	}

	private void postToWeiBo(Oauth2AccessToken token) {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("access_token", token.getToken());
		bundle.add("status", mShareMessage);
		AsyncWeiboRunner.request("https://api.weibo.com/2/statuses/update.json", bundle, "POST", new RequestListener() {
			@Override
			public void onComplete(String response) {
				mHandler.sendEmptyMessage(15);
			}

			@Override
			public void onComplete4binary(ByteArrayOutputStream responseOS) {
				mHandler.sendEmptyMessage(15);
			}

			@Override
			public void onError(WeiboException e) {
				Log.e(TAG, "" + e);
				mHandler.sendEmptyMessage(17);
			}

			@Override
			public void onIOException(IOException e) {
				Log.e(TAG, "" + e);
				mHandler.sendEmptyMessage(17);
			}
		});
	}
}
