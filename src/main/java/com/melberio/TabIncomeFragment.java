package com.melberio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.melberio.apputils.AppCommonUtils;
import com.melberio.apputils.Preferences;

public class TabIncomeFragment extends Fragment implements MonthYearChangeListener {
    private int diaryId = 0;
    private static String diaryName = "";
    private WebView incomeWebView;
    private WebSettings webSettings;
    private String xAuthToken = "";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ShimmerFrameLayout mShimmerViewContainer;
    private String searchQuery = "";

    public static TabIncomeFragment newInstance(int diary_id, String diary_name) {
        TabIncomeFragment fragment = new TabIncomeFragment();
        Bundle args = new Bundle();
        args.putInt("diary_id", diary_id);
        args.putString("diary_name", diary_name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab_income, container, false);
        Bundle bundle = this.getArguments();
        // Arguments are expected to come from newInstance; a missing diary id falls back to 0.
        diaryId = bundle.getInt("diary_id", 0);
        diaryName = bundle.getString("diary_name");

        initializeViewControls(rootView);
        return rootView;
    }

    public void initializeViewControls(ViewGroup rootView) {
        //Initialising View Controls
        incomeWebView = rootView.findViewById(R.id.income_webview);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_to_refresh);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container);

        webSettings = incomeWebView.getSettings();
        //Enable javascript for webview
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowFileAccess(true);
        //Using default cache mode of webview
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (!AppCommonUtils.isNetworkAvailable(getContext())) {
            //Check if no internet, then prefer the cache
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        //Stop the refresh indicator and shimmer once the page has fully loaded
        incomeWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Reached once per completed load, including the error page, so the spinner and
                // shimmer stop on failure too.
                if(newProgress == 100) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mShimmerViewContainer.stopShimmerAnimation();
                    mShimmerViewContainer.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        //Enabling Swipe to Refresh
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Code for Swipe to refresh
                mShimmerViewContainer.startShimmerAnimation();
                // The shimmer is hidden at 100% progress, so it has to be made visible again for
                // every reload.
                mShimmerViewContainer.setVisibility(View.VISIBLE);
                // On the error page, going back retries the page that failed; reloading would only
                // fetch the error page again.
                if ("file:///android_asset/error_page.html".equals(incomeWebView.getUrl())) {
                    incomeWebView.goBack();
                } else {
                    incomeWebView.reload();
                }
            }
        });

        //Exposing native methods to the page's javascript as "Income"
        incomeWebView.addJavascriptInterface(new IncomeWebAppInterface(getContext()), "Income");
        incomeWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload also reports failed sub-resources; only a failed page itself is
                // swapped for the error page.
                if (request.isForMainFrame()) {
                    incomeWebView.loadUrl("file:///android_asset/error_page.html");
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                //Intercept the url loading in webview
                Uri uri = Uri.parse(url);
                if (isAppPage(uri)) {
                    view.setVisibility(View.VISIBLE);
                    view.loadUrl(url);
                } else {
                    //Pages of other sites are opened outside the app
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // With no app to handle the link, the tap is dropped and the current page
                        // stays.
                        Log.d("IncomeTabFragment", "No activity to open url: " + url);
                    }
                }
                // Always true, so the web view never navigates on its own; app pages load only
                // through the explicit loadUrl above.
                return true;
            }

        });

        // Started before the first load in onResume and stopped by onProgressChanged at 100.
        mSwipeRefreshLayout.setRefreshing(true);
        mShimmerViewContainer.startShimmerAnimation();

        //Getting api token of user
        xAuthToken = Preferences.getInstance(getContext()).getString("api_token");
    }

    //Pages of the app's own server and bundled assets are shown inside the web view
    private static boolean isAppPage(Uri uri) {
        String scheme = uri.getScheme();
        if ("https".equalsIgnoreCase(scheme)) {
            // Only https on this exact host stays inside; http, other hosts and any other scheme
            // are handed to the system.
            return "api.example".equalsIgnoreCase(uri.getHost());
        }
        if ("file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            // Bundled pages count only under /android_asset/, and any path with ".." is refused,
            // so "/android_asset/../x" goes to the outside-app branch.
            return path != null && path.startsWith("/android_asset/") && !path.contains("..");
        }
        return false;
    }

    //Load income list URl in web view
    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on each resume because connectivity may have changed since the view was
        // created.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (!AppCommonUtils.isNetworkAvailable(getContext())) {
            //Check if no internet, then prefer the cache
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        incomeWebView.loadUrl("https://api.example/api/income/income-list-wv/" + diaryId + "?token=" + xAuthToken);
    }

    //Load income list URl in web view with new diary when diary is changed
    public void reloadIncomeTab (int diary_id, String diary_name) {
        diaryId = diary_id;
        diaryName = diary_name;

        // Only the spinner is shown here; the shimmer is not restarted for a diary change.
        mSwipeRefreshLayout.setRefreshing(true);
        incomeWebView.loadUrl("https://api.example/api/income/income-list-wv/" + diary_id + "?token=" + xAuthToken);
    }

    //Load income list URl in web view for search result in parent activity
    public void searchIncome (String search_query, int tag) {
        searchQuery = search_query;
        // Rebuilt from the base list URL each time, so a month picked through onMonthChanged is
        // not kept; "rice oil" is sent as search_query=rice%20oil.
        String Url = "https://api.example/api/income/income-list-wv/" + diaryId + "?token=" + xAuthToken;
        if (searchQuery != null && !searchQuery.isEmpty()) {
            Url = Url + "&search_query=" + Uri.encode(searchQuery);
        }
        // Tag 0 means no tag filter.
        if (tag != 0) {
            Url = Url + "&tag=" + tag;
        }
        mSwipeRefreshLayout.setRefreshing(true);
        incomeWebView.loadUrl(Url);
    }

    //Class attached to the web view javascript at loading to link with native code
    public class IncomeWebAppInterface {
        Context mContext;
        IncomeWebAppInterface(Context c) {
            mContext = c;
        }

        //Routine opens income form activity in edit mode
        @JavascriptInterface
        public void editIncome(int diary_id, int income_id) {
            // To pass any data to next activity
            Intent edit_income_intent = new Intent(getContext(), IncomeFormActivity.class);
            // Pass parameters to intent
            edit_income_intent.putExtra("diary_id", diary_id);
            // The diary name comes from the fragment, while the diary id comes from the page.
            edit_income_intent.putExtra("diary_name", diaryName);
            edit_income_intent.putExtra("income_id", income_id);
            edit_income_intent.putExtra("transaction_form_action", "income_form_action_edit");

            startActivity(edit_income_intent);
        }

        @JavascriptInterface
        public void openMonthSwitchDialog() {
            MonthSelectionDialog monthSelectionDialog = new MonthSelectionDialog(TabIncomeFragment.this);
            monthSelectionDialog.show(getActivity().getSupportFragmentManager(), "MonthSelectionDialog");
        }

        //Open Income by filtered tag
        @JavascriptInterface
        public void filterIncomeByTag(int tag) {
            Log.d("IncomeTabFragment", "Tag id posted:" + tag);
            // Javascript interface methods run on a background thread, and the web view must be
            // driven from the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Reload the income list filtered by the current search and tag
                    searchIncome(searchQuery, tag);
                }
            });
        }
    }

    //Loading webview for the provided month and year
    @Override
    public void onMonthChanged(int month, int year) {
        // Search text and tag are not carried into the month view.
        incomeWebView.loadUrl("https://api.example/api/income/income-list-wv/" + diaryId + "?token=" + xAuthToken +
                "&selected_month=" + month + "&selected_year=" + year);
    }
}
