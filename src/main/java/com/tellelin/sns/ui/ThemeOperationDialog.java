/*
 * Two-button chooser whose buttons forward to a ThemeOperationListener, one to choose a photo and
 * one to take a photo, and then close the dialog. The listener is stored by the themed constructor
 * and read only when a button is pressed.
 */
package com.tellelin.sns.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tellelin.sns.listeners.ThemeOperationListener;
import com.tellelin.ttqjh.R;

public class ThemeOperationDialog extends Dialog {

    private ThemeOperationListener themeOperationListener;


    /**
     * This constructor and the one-argument one leave themeOperationListener null, so either button
     * would throw. Only the themed constructor with a listener supports clicks.
     */
    public ThemeOperationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ThemeOperationDialog(Context context, int theme, ThemeOperationListener themeOperationListener) {
        super(context, theme);
        this.themeOperationListener = themeOperationListener;
    }

    public ThemeOperationDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_themeoperation);

        // The buttons are looked up after setContentView, since findViewById on a Dialog searches
        // the content view set there.
        Button btnCp = (Button) findViewById(R.id.btn_cp);
        Button btnTp = (Button) findViewById(R.id.btn_tp);

        btnCp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the listener can start its work while the
                // dialog is still showing.
                themeOperationListener.onChoosePhoto();
                dismiss();
            }
        });

        btnTp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                themeOperationListener.onTakePhoto();
                dismiss();
            }
        });


    }
}
