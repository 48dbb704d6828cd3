/*
 * Shows a modal two-button confirm dialog whose message and title come either from strings or from
 * resource IDs, set by a constructor before the fragment is shown. onCreateDialog inflates a
 * custom layout, fills it, and routes both buttons to onClick. onClick reports which button was
 * pressed to the optional listener and then closes the dialog.
 */
package cn.weldanor.xuehuiyi.uis;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.weldanor.xuehuiyi.R;
import cn.weldanor.xuehuiyi.utils.CommonUtils;

/**
 * 带两个按钮的对话框
 */
@SuppressLint("ValidFragment")
public class Dialog extends DialogFragment implements View.OnClickListener {

    private DialogListener mListener;

    /**
     * The constructors set either these two IDs or the two strings below, not both. An ID of 0
     * means no resource was given.
     */
    private int mStringID;
    private int mTitleID;
    private String mTitleStr;
    private String mStringStr;

    /**
     * Used when the system restores the dialog: no listener and no text, so a click only
     * dismisses.
     */
    public Dialog() {
        super();
    }

    public Dialog(int messageId, int titleId, DialogListener listener) {
        super();
        mListener = listener;
        mTitleID = titleId;
        mStringID = messageId;

    }

    /**
     * The title appears only when the message is non-empty. A null or empty message leaves both
     * views blank, even if a title was passed.
     */
    public Dialog(String message, String title, DialogListener listener) {
        super();
        mListener = listener;
        mTitleStr = title;
        mStringStr = message;

    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        /* 建立AlertDialog的Builder */
        AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).create();
        // Touches outside are ignored, so the user has to pick a button to close it this way.
        dialog.setCanceledOnTouchOutside(false);
        View view = CommonUtils.initView(getActivity(), R.layout.dialog);
        TextView textView = (TextView) view.findViewById(R.id.dialog_content);
        TextView textViewTitle = (TextView) view.findViewById(R.id.tv_title);
        Button ok = (Button) view.findViewById(R.id.dialog_ok);
        Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // A non-empty string message takes priority. Otherwise both views use the resource IDs, so
        // the title always follows the message's branch. Without either, both stay empty.
        if (mStringStr != null && !"".equals(mStringStr)) {
            textView.setText(mStringStr);
            textViewTitle.setText(mTitleStr);
        } else if (mStringID != 0) {
            textView.setText(mStringID);
            textViewTitle.setText(mTitleID);
        }

        // AlertDialog installs its own layout while show() runs, so the custom view is set
        // afterwards to replace it rather than be overwritten.
        dialog.show();
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // A view with any other ID calls neither listener method, but the dialog is still
        // dismissed below.
        switch (v.getId()) {
            case R.id.dialog_ok:
                if (mListener != null) {
                    mListener.ok();
                }
                break;

            case R.id.dialog_cancel:
                if (mListener != null) {
                    mListener.cancel();
                }
                break;
        }
        // This variant does not throw if the click arrives after the activity has saved its state.
        dismissAllowingStateLoss();
    }

    public interface DialogListener {
        void ok();

        void cancel();
    }
}
