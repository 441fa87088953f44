/*
 * Dialog with a dimmed background that inflates either a plain message layout or a variant with a
 * password field. The constructor stores the title, message, optional hint, button captions and
 * click listeners. Nothing is applied until onCreate, which works in a fixed order: set the
 * content view, look up the views, then push text and listeners into them. getInputText reads the
 * typed text back, and only for the password layout.
 */
package com.kd.SmartTokEng.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kd.SmartTokEng.R;

public class CustomDialog extends Dialog {

    private TextView mTitleView;
    private TextView mContentView;
    private EditText mEditText;
    private Button mLeftButton;
    private Button mRightButton;

    public String mTitle;
    public String mContent;
    public String mHint;
    private String mStringLeft;
    private String mStringRight;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    /**
     * Layout resource id chosen by the caller; it decides which views are looked up and whether
     * the hint, button captions and input text apply.
     */
    private int mLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new LayoutParams replaces the window attributes as a whole, so only the dim flag and
        // dim amount are customised and everything else takes default values.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        // The layout must be inflated before setLayout, because findViewById finds nothing
        // earlier, and the setters below need the views that setLayout fills in.
        setContentView(mLayout);

        setLayout();

        setTitle(mTitle);
        setContent(mContent);

        if (mLayout == R.layout.customdialog_inputpassword) setHint(mHint); //비밀번호 입력 창일때만 힌트 넣어줌
        setClickListener(mLeftClickListener, mRightClickListener);

        // For the password layout these calls change nothing, so its buttons keep the captions
        // from the layout file.
        setLeftButtonTxt(mStringLeft);
        setRightButtonTxt(mStringRight);
    }

    public CustomDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * Single-button form: the right listener and caption stay null, so the right button gets no
     * listener and its text is set from null.
     */
    public CustomDialog(Context context, int layout, String title, String content, View.OnClickListener singleListener, String strLeft) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mLayout = layout;
        this.mTitle = title;
        this.mContent = content;
        this.mLeftClickListener = singleListener;
        this.mStringLeft = strLeft;
    }

    public CustomDialog(Context context, int layout, String title, String content, View.OnClickListener leftListener, View.OnClickListener rightListener, String strLeft, String strRight) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mLayout = layout;
        this.mTitle = title;
        this.mContent = content;
        this.mLeftClickListener = leftListener;
        this.mRightClickListener = rightListener;
        this.mStringLeft = strLeft;
        this.mStringRight = strRight;
    }
    /**
     * Only this constructor sets a hint; with the others mHint stays null, and the non-text layout
     * then hides its input field.
     */
    public CustomDialog(Context context, int layout, String title, String content, View.OnClickListener leftListener, View.OnClickListener rightListener, String strLeft, String strRight, String hint) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mLayout = layout;
        this.mTitle = title;
        this.mContent = content;
        this.mHint = hint;
        this.mLeftClickListener = leftListener;
        this.mRightClickListener = rightListener;
        this.mStringLeft = strLeft;
        this.mStringRight = strRight;
    }

    /**
     * Any layout other than customdialog_textview is treated as the one holding edit_password, so
     * a third layout must also contain that id.
     */
    private void setLayout() {
        if(mLayout == R.layout.customdialog_textview) {
            mTitleView = (TextView) findViewById(R.id.text_title);
            mContentView = (TextView) findViewById(R.id.text_msg);
            mContentView.setMovementMethod(new ScrollingMovementMethod());

            mLeftButton = (Button) findViewById(R.id.button_ok);
            mRightButton = (Button) findViewById(R.id.button_cancel);
        } else {
            mTitleView = (TextView) findViewById(R.id.text_title);
            mContentView = (TextView) findViewById(R.id.text_msg);
            mContentView.setMovementMethod(new ScrollingMovementMethod());
            mEditText = (EditText) findViewById(R.id.edit_password);
            if (mHint == null) mEditText.setVisibility(View.GONE); //힌트가 없으면 입력창을 숨김

            mLeftButton = (Button) findViewById(R.id.button_ok);
            mRightButton = (Button) findViewById(R.id.button_cancel);
        }
    }

    private void setTitle(String title) {
        mTitleView.setText(title);
    }

    private void setContent(String content) {
        mContentView.setText(content);
    }

    private void setHint(String hint) { mEditText.setHint(hint); }

    private void setLeftButtonTxt(String strLeft) {

        if (mLayout != R.layout.customdialog_inputpassword) {

            mLeftButton.setText(strLeft);
        }
    }

    private void setRightButtonTxt(String strRight)
    {
        if (mLayout != R.layout.customdialog_inputpassword) {

            mRightButton.setText(strRight);
        }
    }

    /**
     * A null listener is skipped, leaving that button with no click handler, so pressing it
     * neither runs code nor dismisses the dialog.
     */
    private void setClickListener(View.OnClickListener left, View.OnClickListener right) {
        if (left != null) mLeftButton.setOnClickListener(left);
        if (right != null) mRightButton.setOnClickListener(right);
    }

    /**
     * Returns null for any other layout, so callers must know which layout they built before using
     * the value.
     */
    public String getInputText() {

        return mLayout == R.layout.customdialog_inputpassword ? mEditText.getText().toString() : null;
    }
}
