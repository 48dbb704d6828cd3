/*
 * Shows the professor-team web page inside a WebView, under a plain top bar titled with
 * info_professor_team. The page address comes from the professor_team_url string resource. Links
 * open inside the same view, a loading dialog covers each page load, and the hardware back key
 * steps back through the page history before leaving the screen.
 */
package cn.weldanor.xuehuiyi;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;

import com.umeng.analytics.MobclickAgent;

public class ProfessorTeamActivity extends BaseActivity {
    private ActionBarFragment mActionBarFragment;
    private WebView mWvProfessorTeam;

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        // Reuses the feedback layout, whose wv_feedback WebView holds this page.
        setContentView(R.layout.activity_feedback);
        mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_NORMAL);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.add(R.id.include_title_top, mActionBarFragment, "title");
        trans.commit();
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        mActionBarFragment.setMiddleText(R.string.info_professor_team);
        mWvProfessorTeam = getViewById(R.id.wv_feedback);
        WebSettings webSettings = mWvProfessorTeam.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        mWvProfessorTeam.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link keeps navigation inside this WebView
                // rather than handing the URL to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at each page start and dismissed at its finish, so each redirect or link
                // opens and closes it again.
                showSimpleLoadDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissSimpleLoadDialog();
            }
        });
    }

    @Override
    protected void initializeEvents() {
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
        mWvProfessorTeam.loadUrl(getString(R.string.professor_team_url));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_icon_back:
                // The back icon closes the screen at once, whatever the page history holds.
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first. Only with no earlier page does the key
        // reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWvProfessorTeam.canGoBack()) {
            mWvProfessorTeam.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
