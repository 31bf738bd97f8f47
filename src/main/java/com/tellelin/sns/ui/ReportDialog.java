/*
 * Shows a small menu for the 人, 活动 and 动态 types. Tapping the report row opens a ReportChildDialog
 * with the same AQuery, context, id and type, then closes this menu. The handlers are attached in
 * onCreate from the type given to the constructor.
 */
package com.tellelin.sns.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.tellelin.ttqjh.R;

public class ReportDialog extends Dialog {

    /**
     * Kept so the child dialog is built with the same context this dialog was created with.
     */
    Context context;
    AQuery aq;
    private LinearLayout stopLayout;
    private LinearLayout reportLayout;
    private String id;
    private String type;

    public ReportDialog(AQuery aq, Context context, int theme, String id, String type) {
        super(context, theme);
        this.context = context;
        this.id = id;
        this.type = type;
        this.aq = aq;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_warning_report);


        reportLayout = (LinearLayout) findViewById(R.id.reportLayout);
        stopLayout = (LinearLayout) findViewById(R.id.stopLayout);


        // With any other type, including null, reportLayout gets no listener and tapping it does
        // nothing.
        if ("人".equals(type)) {
            //给举报绑定相应监听
            reportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The child is shown before this dialog is dismissed. The child is its own
                    // window, so closing this menu leaves the confirmation on screen.
                    Dialog childDialog = new ReportChildDialog(aq, context, R.style.Translucent_NoTitle, id, type);
                    childDialog.show();
                    dismiss();
                }
            });
        }

        if ("活动".equals(type)) {
            //给举报绑定相应监听
            reportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog childDialog = new ReportChildDialog(aq, context, R.style.Translucent_NoTitle, id, type);
                    childDialog.show();
                    dismiss();
                }
            });
        }

        if ("动态".equals(type)) {
            //给举报绑定相应监听
            reportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog childDialog = new ReportChildDialog(aq, context, R.style.Translucent_NoTitle, id, type);
                    childDialog.show();
                    dismiss();
                }
            });
        }
    }
}
