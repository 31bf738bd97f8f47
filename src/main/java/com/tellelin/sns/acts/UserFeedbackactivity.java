/*
 * Sends the text from the edit field with Global.userFeedBack when the title bar's "提交" button is
 * tapped. The screen closes only after the call completes; fault and error leave it open. Text
 * that is empty after trimming is not sent, and a prompt toast is shown instead.
 */
package com.tellelin.sns.acts;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.sns.Global;
import com.tellelin.ttqjh.R;

import org.json.JSONObject;

public class UserFeedbackactivity extends BaseActivity {

    private Spinner spinner_type;
    private Spinner spinner_cost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        aq.find(R.id.titlebar_title).text(R.string.feedback_title);
        aq.find(R.id.titlebar_left_btn).image(R.drawable.back)
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        aq.find(R.id.titlebar_right).text("提交").visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Input made only of whitespace trims to empty, so it shows the prompt and
                    // sends nothing.
                    String content=aq.find(R.id.edit).getText().toString().trim();
                    if(content.trim().isEmpty()){
                        showToast("说点什么呀");
                    }else{
                        Global.getInstance().userFeedBack(aq, content, new OnResultReturnListener() {
                            // Fault and error are both ignored, so the typed text stays on screen
                            // and can be sent again.
                            @Override
                            public void onFault(Throwable e) {

                            }

                            @Override
                            public void onError(MAppException e) {

                            }

                            @Override
                            public void onComplete(JSONObject response) {
                                // Closes only after the server call completes, and sets no result
                                // for the caller.
                                finish();
                            }
                        });
                    }

            }
        });
    }
}
