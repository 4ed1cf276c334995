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

public class TabExpenseFragment extends Fragment implements MonthYearChangeListener {
    private int diaryId = 0;
    private static String diaryName = "";
    private WebView expenseWebView;
    private WebSettings webSettings;
    private String xAuthToken = "";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ShimmerFrameLayout mShimmerViewContainer;
    private String searchQuery = "";

    public static TabExpenseFragment newInstance(int diary_id, String diary_name) {
        TabExpenseFragment fragment = new TabExpenseFragment();
        Bundle args = new Bundle();
        args.putInt("diary_id", diary_id);
        args.putString("diary_name", diary_name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab_expense, container, false);
        Bundle bundle = this.getArguments();
        diaryId = bundle.getInt("diary_id", 0);
        diaryName = bundle.getString("diary_name");

        initializeViewControls(rootView);
        return rootView;
    }

    public void initializeViewControls(ViewGroup rootView) {
        //Initialising View Controls
        expenseWebView = rootView.findViewById(R.id.expense_webview);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_to_refresh);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container);

        webSettings = expenseWebView.getSettings();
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
        expenseWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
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
                mShimmerViewContainer.setVisibility(View.VISIBLE);
                // On the error page, going back retries the page that failed; reloading would only
                // fetch the error page again.
                if ("file:///android_asset/error_page.html".equals(expenseWebView.getUrl())) {
                    expenseWebView.goBack();
                } else {
                    expenseWebView.reload();
                }
            }
        });

        //Exposing native methods to the page's javascript as "Expense"
        expenseWebView.addJavascriptInterface(new ExpenseWebAppInterface(getContext()), "Expense");
        expenseWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload also reports failed sub-resources; only a failed page itself is
                // swapped for the error page.
                if (request.isForMainFrame()) {
                    expenseWebView.loadUrl("file:///android_asset/error_page.html");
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
                        Log.d("ExpenseTabFragment", "No activity to open url: " + url);
                    }
                }
                return true;
            }

        });

        mSwipeRefreshLayout.setRefreshing(true);
        mShimmerViewContainer.startShimmerAnimation();

        //Getting api token of user
        xAuthToken = Preferences.getInstance(getContext()).getString("api_token");
    }

    //Pages of the app's own server and bundled assets are shown inside the web view
    private static boolean isAppPage(Uri uri) {
        String scheme = uri.getScheme();
        if ("https".equalsIgnoreCase(scheme)) {
            return "api.example".equalsIgnoreCase(uri.getHost());
        }
        if ("file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            return path != null && path.startsWith("/android_asset/") && !path.contains("..");
        }
        return false;
    }

    //Load expense list URl in web view
    @Override
    public void onResume() {
        super.onResume();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (!AppCommonUtils.isNetworkAvailable(getContext())) {
            //Check if no internet, then prefer the cache
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        expenseWebView.loadUrl("https://api.example/api/expenses/expense-list-wv/" + diaryId + "?token=" + xAuthToken);
    }

    //Load expense list URl in web view with new diary when diary is changed
    public void reloadExpenseTab (int diary_id, String diary_name) {
        diaryId = diary_id;
        diaryName = diary_name;

        mSwipeRefreshLayout.setRefreshing(true);
        expenseWebView.loadUrl("https://api.example/api/expenses/expense-list-wv/" + diary_id + "?token=" + xAuthToken);
    }

    //Load expense list URl in web view for search result in parent activity
    public void searchExpense (String search_query, int tag) {
        searchQuery = search_query;
        String Url = "https://api.example/api/expenses/expense-list-wv/" + diaryId + "?token=" + xAuthToken;
        if (searchQuery != null && !searchQuery.isEmpty()) {
            Url = Url + "&search_query=" + Uri.encode(searchQuery);
        }
        if (tag != 0) {
            Url = Url + "&tag=" + tag;
        }
        mSwipeRefreshLayout.setRefreshing(true);
        expenseWebView.loadUrl(Url);
    }

    //Class attached to the web view javascript at loading to link with native code
    public class ExpenseWebAppInterface {
        Context mContext;
        ExpenseWebAppInterface(Context c) {
            mContext = c;
        }

        //Routine opens expense form activity in edit mode
        @JavascriptInterface
        public void editExpense(int diary_id, int expense_id) {
            // To pass any data to next activity
            Intent edit_expense_intent = new Intent(getContext(), ExpenseFormActivity.class);
            // Pass parameters to intent
            edit_expense_intent.putExtra("diary_id", diary_id);
            edit_expense_intent.putExtra("diary_name", diaryName);
            edit_expense_intent.putExtra("expense_id", expense_id);
            edit_expense_intent.putExtra("transaction_form_action", "expense_form_action_edit");

            startActivity(edit_expense_intent);
        }

        @JavascriptInterface
        public void openMonthSwitchDialog() {
            MonthSelectionDialog monthSelectionDialog = new MonthSelectionDialog(TabExpenseFragment.this);
            monthSelectionDialog.show(getActivity().getSupportFragmentManager(), "MonthSelectionDialog");
        }

        //Open Expense by filtered tag
        @JavascriptInterface
        public void filterExpenseByTag(int tag) {
            Log.d("ExpenseTabFragment", "Tag id posted:" + tag);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Reload the expense list filtered by the current search and tag
                    searchExpense(searchQuery, tag);
                }
            });
        }
    }

    //Loading webview for the provided month and year
    @Override
    public void onMonthChanged(int month, int year) {
        expenseWebView.loadUrl("https://api.example/api/expenses/expense-list-wv/" + diaryId + "?token=" + xAuthToken +
                "&selected_month=" + month + "&selected_year=" + year);
    }
}
