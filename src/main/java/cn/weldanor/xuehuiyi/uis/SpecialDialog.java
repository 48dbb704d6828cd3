/*
 * Shows a modal two-button dialog whose title and both button labels are supplied as strings, for
 * prompts that need custom action names. onCreateDialog inflates a custom layout, sets the title
 * and labels, and sends both buttons to onClick. onClick tells the optional listener which button
 * was pressed and then dismisses the dialog.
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
public class SpecialDialog extends DialogFragment implements View.OnClickListener {

    private DialogListener mListener;
    private String mTitleStr;
    /**
     * Label for the OK button. The next field labels the cancel button, which maps to the
     * listener's cancel().
     */
    private String mPositiveName;
    private String mNagativeName;

    /**
     * Used when the system restores the dialog: no listener, so either button only dismisses.
     */
    public SpecialDialog() {
        super();
    }

    /**
     * The values are kept only in fields, so a fragment recreated through the no-argument
     * constructor has no title or labels.
     */
    public SpecialDialog(String positiveName, String nagativeName, String title, DialogListener listener) {
        super();
        mListener = listener;
        mTitleStr = title;
        mPositiveName = positiveName;
        mNagativeName = nagativeName;

    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        /* 建立AlertDialog的Builder */
        AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).create();
        // Outside touches do not close the dialog, so a button press is expected.
        dialog.setCanceledOnTouchOutside(false);
        View view = CommonUtils.initView(getActivity(), R.layout.special_dialog);
        TextView textView = (TextView) view.findViewById(R.id.dialog_content);
        TextView textViewTitle = (TextView) view.findViewById(R.id.tv_title);
        Button ok = (Button) view.findViewById(R.id.dialog_ok);
        Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        textViewTitle.setText(mTitleStr);
        ok.setText(mPositiveName);
        cancel.setText(mNagativeName);
        // show() comes first because AlertDialog sets up its own layout there. Setting the view
        // afterwards makes the custom one replace it.
        dialog.show();
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view reach neither listener method but still dismiss.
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
        // This dismiss call tolerates being made after the activity's state has been saved.
        dismissAllowingStateLoss();
    }

    /**
     * 监听接口
     */
    public interface DialogListener {
        void ok();

        void cancel();
    }
}
