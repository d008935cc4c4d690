/*
 * Shows an FAQ web page in a WebView within the settings screens. The view is wired to a custom
 * client when it is created. On each resume the action bar gets a back button and the page is
 * loaded from a server URL built from a string resource. The title shows a loading text while the
 * page loads and switches back to the FAQ title when the client reports the page finished. Links
 * containing mailto leave the WebView for a mail app.
 */
package com.daldavia.base.settings.faq;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldavia.base.settings.SettingsActionBar;
import com.daldavia.base.ui.ActionBarFragment;
import com.daldavia.base.ui.BaseFragment;
import com.daldavia.base.util.Utils;

import jp.co.daldavia.fw.R;

public class FAQFragment extends BaseFragment {
    private static final String TAG = "FAQFragment";

    private WebView mWebView;

    public FAQFragment() {
        Log.v(TAG, "constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.settings_faq, container, false);

        setupViews(view);

        return view;
    }

    private void setupViews(View view) {
        mWebView = (WebView) view.findViewById(R.id.settingFAQWeb);
        // The client has to be set before any load so that link taps and the finish callback go
        // through it.
        mWebView.setWebViewClient(new myWebViewClient());
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onCreateView");
        super.onResume();

        setupActionBar();
        setupData();
    }

    private void setupActionBar() {
        SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
        actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_BUTTON);
        actionBar.getLeftButtonText().setText(getString(R.string.guidewit_actionbar_button_back));
        actionBar.getLeftButtonText().setBackgroundResource(R.drawable.ab_pink_left);
        actionBar.setRightItemType(ActionBarFragment.ITEM_TYPE_NONE);
        actionBar.setTitleText(getString(R.string.settings_faq_title), 1);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupData() {
        mWebView.getSettings().setJavaScriptEnabled(true);

        int index = getCurrentLanguageIndex();

        mWebView.loadUrl(getFaqUrl(index));

        SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
        // Set after setupActionBar has applied the FAQ title, so the loading text shows until
        // onPageFinished restores the FAQ title.
        actionBar.setTitleText(getString(R.string.settings_faq_nowloading), 1);
    }

    private String getFaqUrl(int index) {
        String url = com.daldavia.base.util.Utils.serverUrl(getString(R.string.settings_faq_url));

        return url;

    }

    private class myWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL containing "mailto" anywhere is handed off; if starting the activity fails,
            // for example because no app handles the intent, the failure is only logged.
            if (url.contains("mailto")) {
                // mailto links are handed to a mail app
                Intent i = Utils.mailtoIntent(url);

                try {
                    getActivity().startActivity(i);
                } catch (Exception e) {
                    Log.e("Error\t", e.toString());
                }

            } else {
                // Other links load in this same WebView; returning true tells the WebView the app
                // has handled the URL itself.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The page can finish after the fragment is detached, when getString and the action
            // bar lookup cannot be used, so the title is reset only while the fragment is still
            // added.
            if (isAdded()) {
                SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
                actionBar.setTitleText(getString(R.string.settings_faq_title), 1);
            }
        }
    }
}
