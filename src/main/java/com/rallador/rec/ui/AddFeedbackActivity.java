/*
 * Lets the user type feedback and post it to the server. The button handler rejects empty text
 * with a toast; otherwise addFeedback shows a progress dialog and sends the text through
 * RecHttpApi. The callback closes the dialog, finishes the screen when the response's success flag
 * is true and otherwise shows the message mapped from the response code. A network error shows a
 * timeout toast and leaves the typed text in place for another try.
 */
package com.rallador.rec.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rallador.rec.R;
import com.rallador.rec.entity.ResultCode;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.utils.PreferenceUtil;
import com.rallador.rec.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表意见反馈
 */
public class AddFeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText editContent;
    private Button btnAdd;
    private PreferenceUtil ps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ps = new PreferenceUtil(this);

        initView();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_add_feedback);
    }

    public void initView() {
        setTitleText(R.string.label_add_feedback);

        editContent = (EditText) findViewById(R.id.edit_content);
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add: {
                String content = editContent.getText().toString();
                // Only non-empty text is sent, as judged by StringUtil.isEmpty.
                if (!StringUtil.isEmpty(content)) {
                    addFeedback(content);
                } else {
                    showShortToast(R.string.tip_empty_feedback_content);
                }
                break;
            }
        }
    }

    private void addFeedback(String content) {
        // The dialog is closed first thing in both callbacks, so it goes away whatever the
        // response holds.
        showProgressDialog(R.string.tip_add_feedback);

        RecHttpApi.getInstance().addFeedback(content, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                dismissProgressDialog();
                try {
                    // An empty JSON response leaves the screen open with no message.
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        if (jo.optBoolean("success")) {
                            // Finishing returns to the previous screen; when that is
                            // FeedbackActivity, its onResume reloads the list so the new entry
                            // appears.
                            finish();
                        } else {
                            // optInt yields 0 when the response has no code, and that 0 is still
                            // passed to ResultCode.getErrorMsg.
                            int code = jo.optInt("code");
                            showShortToast(ResultCode.getErrorMsg(AddFeedbackActivity.this, code));
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; the dialog is already closed and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                dismissProgressDialog();
                showShortToast(R.string.tip_request_timeout);
            }
        });
    }
}
