/*
 * A bottom-aligned confirmation dialog with no title, built from one layout that holds a content
 * text, a positive button, an optional negative button and a divider line between the buttons. The
 * constructor finds the views, makes the dialog itself the click listener so that either button
 * only dismisses, then sets the text and hides the negative button and the divider. Callers then
 * call setPositiveButton and, if they want one, setNegativeButton. Both may swap in their own
 * listener and then recompute whether the divider shows.
 */
package com.project.jjan.supersimplefilter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.project.jjan.supersimplefilter.R;
import com.project.jjan.supersimplefilter.util.FunctionUtil;

public class CustomAlertDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private Button mBtnNegative;
    private Button mBtnPositive;
    private View mViewLine;
    private TextView mTvContent;


    public CustomAlertDialog(Context context, String content) {
        super(context);

        // initView must run first, because initListener and setViewValue use the views it finds.
        initView();
        initListener();
        setViewValue(context, content);
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_okcancel);

        FunctionUtil.setDialogCommonSetting(this, true, true, false, Gravity.BOTTOM);

        mViewLine = findViewById(R.id.line);
        mTvContent = findViewById(R.id.tvContent);
        mBtnNegative = findViewById(R.id.btnNegative);
        mBtnPositive = findViewById(R.id.btnPositive);
    }

    private void initListener() {
        mBtnNegative.setOnClickListener(this);
        mBtnPositive.setOnClickListener(this);
    }


    /**
     * This is the only place mContext is assigned.
     */
    private void setViewValue(Context context, String content) {
        mContext = context;

        mViewLine.setVisibility(View.GONE);
        mTvContent.setText(content);
        mBtnNegative.setVisibility(View.GONE);
    }

    public void setNegativeButton(boolean isVisible, String text, View.OnClickListener negativeBtnClickListener) {
        mBtnNegative.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mBtnNegative.setText(text);
        // A null listener keeps the default dismiss handler from initListener.
        if (negativeBtnClickListener != null) mBtnNegative.setOnClickListener(negativeBtnClickListener);

        setVisibleViewLine();
    }

    public void setPositiveButton(String text, View.OnClickListener positiveBtnClickListener) {
        mBtnPositive.setText(text);
        // A caller's listener replaces the dismiss handler, so that listener has to dismiss the
        // dialog itself if the dialog should close.
        mBtnPositive.setOnClickListener(positiveBtnClickListener);

        setVisibleViewLine();
    }

    // The divider is shown only when both buttons are visible
    private void setVisibleViewLine() {
        // For example, after the constructor the negative button is GONE and the positive is
        // VISIBLE, so the divider stays GONE. After setNegativeButton(true, ...) both are VISIBLE
        // and the divider appears.
        boolean stateN = mBtnNegative.getVisibility() == View.VISIBLE;
        boolean stateP = mBtnPositive.getVisibility() == View.VISIBLE;
        mViewLine.setVisibility(stateN && stateP ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Reached only for buttons still using the default listener. Either button just closes the
        // dialog.
        switch (view.getId()) {
            case R.id.btnNegative: {
                dismiss();
                break;
            }
            case R.id.btnPositive: {
                dismiss();
                break;
            }
        }
    }
}
