/*
 * Shows every jpg, jpeg and png found under the DCIM and Pictures folders in a grid of square
 * cells, each a third of the screen wide, and lets the user mark them. The chosen paths live in
 * GirdItemAdapter's static mSelectedImage list. initializeData refills that list from the intent,
 * each tap toggles a path in it, and the action bar's Done button sends it back as text. The
 * adapter is created in initializeData, so taps rely on that step having run.
 */
package cn.weldanor.xuehuiyi.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.weldanor.xuehuiyi.BaseActivity;
import cn.weldanor.xuehuiyi.R;
import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;
import cn.weldanor.xuehuiyi.photo.adapter.GirdItemAdapter;

/**
 * Picks pictures from the picture folders of external storage. The ones chosen before
 * ("selectedPhotos") start marked; done returns the chosen paths in "imgUrls".
 */
public class SelectPhotoActivity extends BaseActivity {
    private ActionBarFragment mActionBarFragment;
    private GridView mGridView;
    private GirdItemAdapter mAdapter;

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_photo);
        mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_MAKE_POST);
        getFragmentManager().beginTransaction().add(R.id.include_title_top, mActionBarFragment, "title").commit();
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        mGridView = getViewById(R.id.gv_photos);
    }

    @Override
    protected void initializeEvents() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.toggle(position);
            }
        });
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
        // The list is static and outlives this screen, so it is emptied first; otherwise picks
        // from an earlier visit would stay marked.
        GirdItemAdapter.mSelectedImage.clear();
        ArrayList<String> selected = getIntent().getStringArrayListExtra("selectedPhotos");
        if (selected != null) {
            for (String path : selected) {
                // Trimming lets a path with stray spaces, such as the one after a comma in "[a,
                // b]", still match the paths found on disk.
                GirdItemAdapter.mSelectedImage.add(path.trim());
            }
        }
        List<String> paths = new ArrayList<String>();
        for (String dir : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
            collect(Environment.getExternalStoragePublicDirectory(dir), paths);
        }
        // On a screen 1080 pixels wide, each cell is 360 by 360 pixels.
        mAdapter = new GirdItemAdapter(this, paths, getResources().getDisplayMetrics().widthPixels / 3);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * Walks dir depth first. listFiles gives null for a missing or unreadable folder, which ends
     * that branch. Names are lower-cased first, so IMG.JPG is kept.
     */
    private static void collect(File dir, List<String> paths) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file, paths);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActionBarFragment.setMiddleText(R.string.picture);
        mActionBarFragment.setRightTextAndListener(getString(R.string.done), this);
    }

    /**
     * Done: the chosen paths go back as the text of their list, "[a, b]".
     */
    @Override
    public void onClick(View v) {
        // When nothing is chosen, no result is set, so the caller receives RESULT_CANCELED with no
        // data.
        if (!GirdItemAdapter.mSelectedImage.isEmpty()) {
            setResult(RESULT_OK, new Intent().putExtra("imgUrls", GirdItemAdapter.mSelectedImage.toString()));
        }
        finish();
    }
}
