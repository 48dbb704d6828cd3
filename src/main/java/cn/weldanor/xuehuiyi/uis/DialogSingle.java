/*
 * Shows a modal single-button notice built from either strings or resource IDs given to a
 * constructor. onCreateDialog inflates a custom layout and fills its text. The one button reports
 * to an optional listener and then dismisses the dialog.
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
 * The constructors that take arguments keep their values only in fields, so a fragment rebuilt by
 * the system through the no-argument constructor shows no text.
 */
@SuppressLint("ValidFragment")
public class DialogSingle extends DialogFragment implements View.OnClickListener {

    private DialogListener mListener;
    private String mString;
    private String mStringTitle;

    private int mStringID;
    private int mStringTitleId;

    public DialogSingle() {
        super();
    }

    /**
     * A messageId of 0 makes onCreateDialog skip the resource branch, so the title ID is then
     * ignored too.
     */
    public DialogSingle(int messageId, int titleId, DialogListener listener) {
        super();
        mListener = listener;
        mStringID = messageId;
        mStringTitleId = titleId;
    }

    public DialogSingle(String message, String title, DialogListener listener) {
        super();
        mListener = listener;
        mString = message;
        mStringTitle = title;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // The outside-touch dismissal is off, leaving the button as the on-screen way to close.
        dialog.setCanceledOnTouchOutside(false);
        View view = CommonUtils.initView(getActivity(), R.layout.dialog_single);
        TextView textView = (TextView) view.findViewById(R.id.dialog_content);
        TextView textViewTitle = (TextView) view.findViewById(R.id.dialog_title);
        Button ok = (Button) view.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(this);
        // A non-empty string message wins. Otherwise both views take the resource IDs, so the
        // title follows the message's branch. Without either, as after a restore, both stay empty.
        if (mString != null && !"".equals(mString)) {
            textView.setText(mString);
            textViewTitle.setText(mStringTitle);
        } else if (mStringID != 0) {
            textView.setText(mStringID);
            textViewTitle.setText(mStringTitleId);
        }
        // The custom view is set after show() because AlertDialog installs its default layout
        // during show().
        dialog.show();
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The OK button is the only view wired to this handler, so every click means OK.
        if (mListener != null) {
            mListener.ok();
        }
        dismissAllowingStateLoss();
    }

    public interface DialogListener {
        void ok();
    }
}
