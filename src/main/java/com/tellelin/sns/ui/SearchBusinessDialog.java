/*
 * Collects a search phrase and hands it, trimmed, to a SearchBusinessListener. The dialog closes
 * only when the phrase is non-empty; cancel closes it without calling the listener.
 */
package com.tellelin.sns.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tellelin.sns.listeners.SearchBusinessListener;
import com.tellelin.ttqjh.R;

public class SearchBusinessDialog extends Dialog {

    private Button searchBtn;
    private Button cancelBtn;
    private EditText et_searchBar;
    private SearchBusinessListener listener;
    private Context context;

    public SearchBusinessDialog(Context context, int theme, SearchBusinessListener listener) {
        super(context, theme);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search_business);

        searchBtn = (Button) findViewById(R.id.btn_search);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        et_searchBar = (EditText) findViewById(R.id.searchContent);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input of only spaces counts as empty. For example, "  "
                // becomes "", so the toast appears and the dialog stays open.
                if ("".equals(et_searchBar.getText().toString().trim())) {
                    Toast.makeText(context, "内容不能为空!", 2000).show();
                }else {
                    // The text is read and trimmed again rather than reused, which yields the same
                    // value that passed the check above.
                    listener.searchListener(et_searchBar.getText().toString().trim());
                    dismiss();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
