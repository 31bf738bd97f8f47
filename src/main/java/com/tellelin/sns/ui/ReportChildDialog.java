/*
 * Shows a yes/no confirmation whose prompt and ok action depend on the type string given to a
 * constructor. For 活动, 动态 and 人, the ok button sends a report through the Global singleton with
 * the stored AQuery, type and id, and shows a toast once the request completes. For 密锁, it hands
 * control to the OnPasswordListener instead. All wiring happens in onCreate, so type must be set
 * before the dialog is shown, and cancel only dismisses.
 */
package com.tellelin.sns.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.MToast;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.sns.Global;
import com.tellelin.sns.listeners.OnPasswordListener;
import com.tellelin.ttqjh.R;

import org.json.JSONObject;

public class ReportChildDialog extends Dialog {

    AQuery aq;
    private String id;
    private String type;
    /**
     * Only set by the constructor that takes a listener, and read only by the 密锁 branch.
     */
    private OnPasswordListener listener;
    private TextView contentTv;
    private Button okBtn;
    private Button cancelBtn;
    private boolean isOk = false;

    public ReportChildDialog(Context context) {
        super(context);
    }

    /**
     * Leaves id unset, which suits the 密锁 confirmation because that branch never reads id.
     */
    public ReportChildDialog(AQuery aq, Context context, int theme, String type, OnPasswordListener listener) {
        super(context, theme);
        this.type = type;
        this.aq = aq;
        this.listener = listener;
    }

    /**
     * Leaves listener unset; this is the constructor ReportDialog uses for the three report types,
     * whose ok handlers pass id to the report call.
     */
    public ReportChildDialog(AQuery aq, Context context, int theme, String id, String type) {
        super(context, theme);
        this.id = id;
        this.type = type;
        this.aq = aq;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_warning_report_child);

        contentTv = (TextView) findViewById(R.id.tv_content);
        okBtn = (Button) findViewById(R.id.btn_ok);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);

        // Each type string is compared with equals on the constant, so a null or unknown type
        // matches no branch and the ok button gets no handler.
        if ("活动".equals(type)) {
            contentTv.setText("确定要举报该活动?");

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the stored type and id straight through. Of the three callbacks, only
                    // onComplete acts: it sets isOk and shows a success toast with 2000 as its
                    // duration argument.
                    Global.getInstance().report(aq, type, id, new OnResultReturnListener() {
                        @Override
                        public void onFault(Throwable err) {

                        }

                        @Override
                        public void onError(MAppException err) {

                        }

                        @Override
                        public void onComplete(JSONObject json) {
                            isOk = true;
                            MToast.showToast(aq.getContext(), "举报成功!", 2000);
                        }
                    });
                    // The flag and the dismiss run right after report is called; the toast
                    // waits for the server's answer.
                    isOk = true;
                    dismiss();
                }
            });
        }

        if ("动态".equals(type)) {
            contentTv.setText("确定要举报该动态?");

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the 活动 branch; only the prompt text and the type sent to report
                    // differ.
                    Global.getInstance().report(aq, type, id, new OnResultReturnListener() {
                        @Override
                        public void onFault(Throwable err) {

                        }

                        @Override
                        public void onError(MAppException err) {

                        }

                        @Override
                        public void onComplete(JSONObject json) {
                            isOk = true;
                            MToast.showToast(aq.getContext(), "举报成功!", 2000);
                        }
                    });
                    isOk = true;
                    dismiss();
                }
            });
        }

        if ("人".equals(type)) {
            contentTv.setText("确定要举报该用户?");

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow again, with type 人 sent to report.
                    Global.getInstance().report(aq, type, id, new OnResultReturnListener() {
                        @Override
                        public void onFault(Throwable err) {

                        }

                        @Override
                        public void onError(MAppException err) {

                        }

                        @Override
                        public void onComplete(JSONObject json) {
                            isOk = true;
                            MToast.showToast(aq.getContext(), "举报成功!", 2000);
                        }
                    });
                    isOk = true;
                    dismiss();
                }
            });
        }

        if ("密锁".equals(type)) {
            contentTv.setText("确定要取消密锁?");

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No server call is made here; the listener decides what cancelling the lock
                    // means. The listener must have come from the listener constructor, or this
                    // call throws a NullPointerException.
                    listener.onPasswordListener();
                    dismiss();
                }
            });
        }

        // Cancel is bound for every type, including one that matched no branch.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }
}
