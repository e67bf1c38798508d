/*
 * Lets a user request a password reset by user name or email, or move to a MAC-based password
 * change screen. The confirm button checks the trimmed input locally and only then calls
 * RecHttpApi.forgetPassword while a progress dialog is shown. The JSON reply decides the outcome.
 * A true success flag shows a dialog whose button closes the activity; otherwise the reply's code
 * is turned into a toast message.
 */
package com.rallador.rec.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.entity.ResultCode;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

    @BindView(R.id.username)
    EditText edit_username;
    @BindView(R.id.forget)
    Button btn_confirm;
    @BindView(R.id.mac)
    Button tv_password_mac;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setTitleText(R.string.label_forget_password);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_forget_password);
    }

    /**
     * One handler serves both buttons and branches on the clicked view's id.
     */
    @OnClick({R.id.forget, R.id.mac})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget:
                forgetPasswordAction();
                break;
            case R.id.mac:
                PageManager.startChangePasswordByMacAct(this);
                break;
        }
    }

    private void forgetPasswordAction() {
        String username = edit_username.getText().toString().trim();
        // An empty entry and a badly formed one both show the same invalid-user-name message.
        if (StringUtil.isEmpty(username)) {
            showConfirmDialog(R.string.tip_invalid_username, null);
        } else if (!(StringUtil.isValidUsername(username) || StringUtil.isValidEmail(username))) {
            showConfirmDialog(R.string.tip_invalid_username, null);
        } else {
            forgetPassword(username);
        }
    }

    private void forgetPassword(String username) {
        showProgressDialog(R.string.label_request);
        RecHttpApi.getInstance().forgetPassword(username, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    dismissProgressDialog();
                    // When the body counts as empty JSON, the dialog is dismissed and nothing else
                    // is shown.
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        if (jo.optBoolean("success")) {
                            showConfirmDialog(R.string.tip_forget_password_success, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        } else {
                            // optInt returns 0 when the reply has no code field, so that case is
                            // looked up as code 0.
                            int code = jo.optInt("code");
                            showShortToast(ResultCode.getErrorMsg(ForgetPasswordActivity.this, code));
                        }
                    }
                } catch (JSONException e) {
                    // Parse failures are logged and shown like other errors. The progress dialog
                    // was already dismissed before parsing.
                    e.printStackTrace();
                    showShortToast(R.string.tip_request_timeout);
                }
            }
            @Override
            public void onError(String msg) {
                super.onError(msg);
                // The progress dialog is dismissed on the error path too, so it does not stay on
                // screen after a failed request.
                dismissProgressDialog();
                showShortToast(R.string.tip_request_timeout);
            }
        });
    }
}
