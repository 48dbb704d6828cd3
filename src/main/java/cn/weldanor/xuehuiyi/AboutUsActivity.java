/*
 * Shows the app's version in a text view under an ActionBarFragment, which is added to the title
 * container in setContentView and gets its title in onStart. There are no events or data to load.
 */
package cn.weldanor.xuehuiyi;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;

/**
 * The app's name and version under the title bar.
 */
public class AboutUsActivity extends BaseActivity {
    private ActionBarFragment mActionBarFragment;

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_us);
        mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_NORMAL);
        // commit schedules the transaction instead of running it at once, so the fragment is given
        // its title later, in onStart.
        getFragmentManager().beginTransaction().add(R.id.include_title_top, mActionBarFragment, "title").commit();
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        ((TextView) getViewById(R.id.tv_version)).setText(getString(R.string.version, getVersionNumber()));
    }

    @Override
    protected void initializeEvents() {
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the title each time the screen starts, after the fragment transaction from
        // setContentView has been queued.
        mActionBarFragment.setMiddleText(R.string.about_us);
    }

    @Override
    public void onClick(View v) {
    }
}
