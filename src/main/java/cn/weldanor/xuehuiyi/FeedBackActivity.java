/*
 * Loads the feedback page, whose address comes from a string resource, into a JavaScript-enabled
 * WebView under an ActionBarFragment title bar. The views are set up in initializeViews and the
 * page is loaded in initializeData, in the order BaseActivity's onCreate calls them.
 */
package cn.weldanor.xuehuiyi;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;

/**
 * The feedback page of the server, in a web view under the title bar.
 */
public class FeedBackActivity extends BaseActivity {
    private ActionBarFragment mActionBarFragment;
    private WebView mWvFeedback;

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_NORMAL);
        getFragmentManager().beginTransaction().add(R.id.include_title_top, mActionBarFragment, "title").commit();
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        mWvFeedback = getViewById(R.id.wv_feedback);
        // JavaScript is turned on because the page's own scripts need it to work.
        mWvFeedback.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links the page follows inside this WebView instead of
        // handing them to an outside browser.
        mWvFeedback.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initializeEvents() {
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
        // Runs after initializeViews, so the WebView and its client are already set up.
        mWvFeedback.loadUrl(getString(R.string.feedback_url));
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActionBarFragment.setMiddleText(R.string.feedback);
    }

    @Override
    public void onClick(View v) {
    }
}
