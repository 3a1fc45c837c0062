/*
 * Collects a device password for the plug in mPlugId and posts it to a caller's Handler. onCreate
 * inflates the layout passed to the constructor, and initView wires the two buttons. The sure
 * button runs modifyPwd, which applies the length rule in checkDevicePwd and then compares the
 * entry against mPwd. Accepted input is posted and closes the dialog; rejected input shows a short
 * notice and leaves the dialog open. Only the six-argument constructor sets the fields; the
 * one-argument form leaves mViewID at 0 and mHandler null.
 */
package com.aldaza.tech.midi.smart.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.EditTextTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;

/**
 * Asks for a device password. On acceptance it sends INPUT_PWD_MSG to mHandler with arg1 =
 * mPlugId and obj = the typed password, then dismisses itself.
 */
public class DialogModifyPwd extends Dialog {
    public static final int INPUT_PWD_MSG = 2;
    /**
     * Receives INPUT_PWD_MSG, so it must be non-null by the time a password is accepted.
     */
    private Handler mHandler;
    private int mViewID;
    private Button mSureBtn, mCancelBtn;
    /**
     * Expected password; when null, any input that passes the length rule is accepted.
     */
    private String mPwd;
    private EditText mPwdText;
    private Context mContext;
    private int mPlugId;

    public DialogModifyPwd(Context context) {
        super(context);
    }

    public DialogModifyPwd(Context context, int theme, int resLayout, Handler handler, String pwd, int id) {
        super(context, theme);
        mViewID = resLayout;
        mHandler = handler;
        mPwd = pwd;
        mContext = context;
        mPlugId = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mViewID);
        initView();
        // Touches outside do not dismiss; the cancel button or the back key closes the dialog.
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        mPwdText = (EditText)findViewById(R.id.modify_pwd_input_edit_text);
        EditTextTools.rightCursorEdit(mPwdText);
        // Keeps the soft keyboard shown while the dialog is up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mSureBtn = (Button)findViewById(R.id.modify_pwd_input_sure_btn);
        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPwd();
            }
        });
        mCancelBtn = (Button)findViewById(R.id.modify_pwd_input_cancle_btn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelModifyPwd();
            }
        });
    }

    private void modifyPwd() {
        String pwd = mPwdText.getText().toString();
        boolean check = checkDevicePwd();
        // Example: with mPwd "123456", input "123456" posts the message, "12345" fails the length
        // rule and shows the format notice, and "654321" shows the wrong-password notice.
        if (check) {
            if (mPwd == null) {
                // Message.obtain takes a pooled Message, and the Handler owns it after
                // sendMessage.
                Message message  = Message.obtain();
                message.what = INPUT_PWD_MSG;
                message.arg1 = mPlugId;
                message.obj = pwd;
                mHandler.sendMessage(message);
                dismiss();
            } else if (pwd.equals(mPwd)) {
                Message message = Message.obtain();
                message.what = INPUT_PWD_MSG;
                message.arg1 = mPlugId;
                message.obj = pwd;
                mHandler.sendMessage(message);
                dismiss();
            } else {
                ShowNotice.showShortNotice(mContext, mContext.getResources().getString(R.string.device_pwd_error));
            }
        } else {
            ShowNotice.showShortNotice(mContext, mContext.getResources().getString(R.string.device_pwd_error_format));
        }

    }

    /**
     * Returns false only for non-empty input whose length is not six. An empty field counts as
     * valid, so with mPwd null an empty password is posted.
     */
    private boolean checkDevicePwd() {
        boolean res = true;
        if (mPwdText.getText().toString() == null || mPwdText.getText().toString().length() == 0) {
            res = true;
        } else if (mPwdText.getText().toString().length() != 6) {
            res = false;
        }
        return res;
    }

    private void cancelModifyPwd() {
        dismiss();
    }

}
