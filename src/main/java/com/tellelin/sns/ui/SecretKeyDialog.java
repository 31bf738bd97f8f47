/*
 * Asks for the password and compares the trimmed input with the value read from
 * SharedPreferencesUtils. On a match it calls one OnPasswordListener callback chosen by the type
 * number, then closes: type 1 goes to onPasswordListener, 2 to onUnlockListener and 3 to
 * onEnterSecretListener. A wrong entry shows a toast and leaves the dialog open for another try.
 */
package com.tellelin.sns.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tellelin.framework.MToast;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.sns.listeners.OnPasswordListener;
import com.tellelin.ttqjh.R;

public class SecretKeyDialog extends Dialog {

    private Button okBtn;
    private Button cancelBtn;
    private EditText input_password;
    private OnPasswordListener listener;
    private TextView menu_text;
    /**
     * Chooses the heading and the callback in onCreate. Values other than 1, 2 and 3 leave the ok
     * button without a handler.
     */
    private int type;


    public SecretKeyDialog(Context context, int theme, OnPasswordListener listener, int type) {
        super(context, theme);
        this.listener = listener;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_secretkey_1);

        input_password = (EditText) findViewById(R.id.et_password);
        okBtn = (Button) findViewById(R.id.btn_ok);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        menu_text = (TextView) findViewById(R.id.menu_text);

        if (type == 1) {
            menu_text.setText("开启密码访问");
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored password is read at click time, so a value saved while the dialog
                    // is open is used. Only the input is trimmed, and the comparison is exact and
                    // case-sensitive.
                    if (SharedPreferencesUtils.readPwd(getContext()).equals(input_password.getText().toString().trim())) {
                        listener.onPasswordListener();
                        dismiss();
                    } else {
                        MToast.showToast(getContext(), "密码错误", 2000);
                    }

                }
            });
        }

        if (type == 2) {
            menu_text.setText("关闭密码访问");
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SharedPreferencesUtils.readPwd(getContext()).equals(input_password.getText().toString().trim())) {
                        listener.onUnlockListener();
                        dismiss();
                    } else {
                        MToast.showToast(getContext(), "密码错误", 2000);
                    }
                }
            });
        }

        if (type == 3) {
            menu_text.setText("请输入密锁密码");
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SharedPreferencesUtils.readPwd(getContext()).equals(input_password.getText().toString().trim())) {
                        listener.onEnterSecretListener();
                        dismiss();
                    } else {
                        MToast.showToast(getContext(), "密码错误", 2000);
                    }
                }
            });
        }

        // Cancel dismisses for every type and calls no listener.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
