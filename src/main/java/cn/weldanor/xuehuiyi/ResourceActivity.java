/*
 * Lists the attachments recorded in the local database by name and maps each list position back to
 * its ResourceBean through mResources. showResources reloads both the list and the adapter from
 * the database, so their positions line up; it runs at start and after each deletion. A tap passes
 * the file's path and name to the viewer activity. A long tap, once confirmed, removes the
 * database row and then the file on disk.
 */
package cn.weldanor.xuehuiyi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.artifex.mupdfdemo.OtherActivity;

import java.io.File;
import java.util.List;

import cn.weldanor.xuehuiyi.bean.ResourceBean;
import cn.weldanor.xuehuiyi.db.XhyDBService;
import cn.weldanor.xuehuiyi.entity.ServiceMothed;
import cn.weldanor.xuehuiyi.fragment.ActionBarFragment;
import cn.weldanor.xuehuiyi.uis.Dialog;
import cn.weldanor.xuehuiyi.utils.FileUtils;

/**
 * My resources: the downloaded attachments of the resource table. A tap opens one in the viewer,
 * a long tap deletes it with its file.
 */
public class ResourceActivity extends BaseActivity {
    private ActionBarFragment mActionBarFragment;
    private ListView mLvResource;
    /**
     * In the same order as the adapter's rows, so a click position indexes it directly;
     * showResources replaces it each time.
     */
    private List<ResourceBean> mResources;

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_resource);
        mActionBarFragment = ActionBarFragment.getInstance(ActionBarFragment.ARG_TYPE_NORMAL);
        getFragmentManager().beginTransaction().add(R.id.include_title_top, mActionBarFragment, "title").commit();
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        mLvResource = getViewById(R.id.lv_resource);
        // Shown instead of the list while the adapter is empty.
        mLvResource.setEmptyView(getViewById(R.id.ll_no_resouce));
    }

    @Override
    protected void initializeEvents() {
        mLvResource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResourceBean bean = mResources.get(position);
                Intent intent = new Intent(ResourceActivity.this, OtherActivity.class);
                // The path comes from fileOf, not from the recorded path itself.
                intent.putExtra("path", fileOf(bean).getAbsolutePath());
                intent.putExtra("fileName", bean.getResourceName());
                startActivity(intent);
            }
        });
        mLvResource.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final ResourceBean bean = mResources.get(position);
                showMyMuiltiChoiceDialog(getString(R.string.tips_title), getString(R.string.sure_to_delete, bean.getResourceName()),
                        new Dialog.DialogListener() {
                            @Override
                            public void ok() {
                                XhyDBService.getInstance(ResourceActivity.this).deleteResouce(bean);
                                fileOf(bean).delete();
                                // Reloads from the database, so the list and mResources drop the
                                // deleted row together.
                                showResources();
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                // Consumes the long tap, so no click follows it and the viewer does not open.
                return true;
            }
        });
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
        // Uses mLvResource, so it depends on initializeViews having run first.
        showResources();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActionBarFragment.setMiddleText(R.string.my_resource);
    }

    private void showResources() {
        mResources = XhyDBService.getInstance(this).getAllResource();
        // A fresh adapter each time; names are added in list order to keep positions aligned with
        // mResources.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (ResourceBean bean : mResources) {
            adapter.add(bean.getResourceName());
        }
        mLvResource.setAdapter(adapter);
    }

    /**
     * The downloaded file, in the download folder under the name of the recorded path.
     */
    private static File fileOf(ResourceBean bean) {
        // File_PATH is joined with no separator, so it has to end in one.
        return new File(ServiceMothed.File_PATH + FileUtils.getFileName(bean.getResourcePath()));
    }

    @Override
    public void onClick(View v) {
    }
}
