/*
 * Displays the help page for the connected watch's model in a WebView with JavaScript off and an
 * initial scale tied to screen density. The model provider is chosen when the database connects.
 * The page loads then and again on each resume, provided both the binding and the provider are
 * set. Link taps never navigate inside the WebView: URLs matching the web-URL pattern are handed
 * to an external ACTION_VIEW activity, and others are ignored.
 */
package com.belretec.connected.functions.about;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.logging.LogAppState;
import com.belretec.connected.BuildConfig;
import com.belretec.connected.R;
import com.belretec.connected.databinding.FragmentHelpBinding;

import timber.log.Timber;

public class HelpFragment extends Fragment implements ActivityDatabaseConsumer {
    private static final String LOG_TAG = HelpFragment.class.getSimpleName();
    private FragmentHelpBinding _binding;
    /**
     * Null until the database connects with watch info; loadHelpForCurrentModel does nothing while
     * it is null.
     */
    private WatchModelProvider _modelProvider;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_help);

        _binding = FragmentHelpBinding.inflate(inflater, container, false);
        _binding.setFragment(this);

        WebSettings webSettings = _binding.webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webSettings.setBuiltInZoomControls(false);

        // This value is replaced a few lines below by the density-based scale.
        _binding.webView.setInitialScale(100);
        int scaleFactor = getResources().getInteger(R.integer.help_web_view_scale_factor);
        Timber.w("Screen density=%f, scaleFactor=%d",
                getResources().getDisplayMetrics().density,
                scaleFactor);
        // Scale percent is the resource integer times the density, truncated; for example, a
        // factor of 100 at density 2.0 gives 200.
        _binding.webView.setInitialScale((int)(scaleFactor * getResources().getDisplayMetrics().density));

        _binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Load errors are only logged; no retry or fallback page is loaded.
                Log.i(LOG_TAG, "onReceivedError, error=" + error.toString());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Log.i(LOG_TAG, "onReceivedHttpError " + errorResponse.toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i(LOG_TAG, "pageStarted, " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL keeps the WebView from following any link itself.
                if (url != null && Patterns.WEB_URL.matcher(url).matches()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    catch (Exception ex) {
                        // Covers failures such as no activity handling the intent; the link is
                        // dropped after logging.
                        Log.e(LOG_TAG, "error parsing WebView url: " + ex.getMessage());
                    }

                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Delegates to the string overload so both API paths handle links the same way.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
        });
        return _binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the database connects the provider is null, so this call loads nothing.
        loadHelpForCurrentModel();
        LogAppState.Log(getContext(), getClass().getSimpleName());
    }

    private void loadUrl(String url) {
        // formatUrl returns its input unchanged, so the URL is loaded as given.
        url = formatUrl(url);
        _binding.webView.loadUrl(url);
    }

    private String formatUrl(String url) {
        return url;
    }

    @Override
    public void onActivityDatabaseConnected(ActivityDatabase activityDatabase, ActivityDataOverview currentOverview) {
        if (currentOverview != null && currentOverview.getCurrentWatchInfo() != null) {
            // The provider is selected by the watch's model number.
            _modelProvider = FeatureManager.getInstance().getModelProvider(currentOverview.getCurrentWatchInfo()
                    .getModelNumber());
            loadHelpForCurrentModel();
        }
    }

    private void loadHelpForCurrentModel() {
        // A non-null model help URL is required even when the fixed-page branch below is taken.
        if (_modelProvider != null && _binding != null && _modelProvider.getHelpUrl() != null) {
            // One specific application id loads a fixed page instead of the model's help URL.
            if (BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.guess.Connected")) {
                loadUrl("http://shop.brand-store.example/manuals/User%20Manual.html");
            }
            else {
                loadUrl(_modelProvider.getHelpUrl());
            }
        }
    }

    @Override
    public void onActivityDatabaseConnectionFailed(String errMsg, int errCode) {

    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase db, ActivityDataOverview currentOverview, Class<?>[] changed) {

    }
}
