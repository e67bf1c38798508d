/*
 * Changes the user's password through a form with three fields, a show-password checkbox and a
 * confirm button. A click on confirm runs local checks first: each field must be non-empty and
 * pass isValidPassword, the old value must equal the locally stored password, and the new value
 * must match the confirmation. Only then is the request sent. When the server reports success, the
 * stored password is replaced and the dialog closes the activity when tapped.
 */
package com.rallador.rec.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.R;
import com.rallador.rec.custom.MaterialEditText;
import com.rallador.rec.entity.ResultCode;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.utils.PreferenceUtil;
import com.rallador.rec.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	@BindView(R.id.checkbox)
	CheckBox checkBox;
	@BindView(R.id.btn_confirm)
	Button btnConfirm;
	@BindView(R.id.editOldPassword)
	MaterialEditText editOldPassword;
	@BindView(R.id.editNewPassword)
	MaterialEditText editPassword;
	@BindView(R.id.editConfirmPassword)
	MaterialEditText editRePassword;
	private PreferenceUtil ps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);

		ps=new PreferenceUtil(this);
		initView();
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.layout_change_password);
	}

	public void initView() {
		setTitleText(R.string.label_change_password);
		// The default typeface is set on all three fields here and again whenever the checkbox
		// changes their input type.
		editOldPassword.setTypeface(Typeface.DEFAULT);
		editPassword.setTypeface(Typeface.DEFAULT);
		editRePassword.setTypeface(Typeface.DEFAULT);
		checkBox.setOnCheckedChangeListener(this);
	}

	@OnClick({ R.id.btn_confirm })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			modifyPasswordAction();
			break;
		}
	}

	private void modifyPasswordAction() {
		String old_password = editOldPassword.getText().toString().trim();
		String password = editPassword.getText().toString().trim();
		String rePassword = editRePassword.getText().toString().trim();
		
		// The checks run in field order and stop at the first failure. Every format failure shows
		// the same invalid-password tip. For example, an empty old password shows that tip without
		// any other field being looked at.
		if (StringUtil.isEmpty(old_password)) {
			showConfirmDialog(R.string.tip_invalid_password, null);
		} else if (!StringUtil.isValidPassword(old_password)) {
			showConfirmDialog(R.string.tip_invalid_password, null);
		} else if (StringUtil.isEmpty(password)) {
			showConfirmDialog(R.string.tip_invalid_password, null);
		} else if (!StringUtil.isValidPassword(password)) {
			showConfirmDialog(R.string.tip_invalid_password, null);
		} else if (StringUtil.isEmpty(rePassword)) {
			showConfirmDialog(R.string.tip_invalid_password, null);
		} else if (!StringUtil.isValidPassword(rePassword)) {
			showConfirmDialog(R.string.tip_invalid_password, null);
		} else {
			
			String p=new PreferenceUtil(this).getPassword();
			// The old password is compared with the value stored on the device, not with the
			// server, before any request is made.
			if (!old_password.equals(p)) {
				showConfirmDialog(R.string.tip_password_wrong, null);
			} else if(!password.equals(rePassword)){
				showConfirmDialog(R.string.tip_password_not_same, null);
			}else{
				modifyPassword(old_password,password);
			}
			
		}
	}
	
	private void modifyPassword(String oldPassword,String newPassword) {
		// The progress dialog opened here is dismissed in both the success callback and the error
		// callback.
		showProgressDialog(R.string.label_request);
		RecHttpApi.getInstance().changePassword(oldPassword,newPassword,new HttpUtils.HttpCallback() {

			@Override
			public void onSuccess(String data) {
				try {
					dismissProgressDialog();

					// An empty JSON reply only dismisses the progress dialog and shows nothing
					// else.
					if (!StringUtil.isEmptyJson(data)) {
						JSONObject jo = new JSONObject(data);

						if (jo.optBoolean("success")) {
							PreferenceUtil ps=new PreferenceUtil(ModifyPasswordActivity.this);
							// The new password is read again from the field instead of being taken
							// from the newPassword argument.
							ps.setPassword(editPassword.getText().toString().trim());
							showConfirmDialog(R.string.tip_change_password_success, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
									
								}
							});							
						} else {
							// A failure reply is turned into a message through ResultCode, using
							// the numeric code from the server.
							int code = jo.optInt("code");
							showShortToast(ResultCode.getErrorMsg(ModifyPasswordActivity.this, code));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that cannot be parsed is reported with the same timeout message as a
					// network error.
					showShortToast(R.string.tip_request_timeout);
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
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows all three fields as visible text, and unchecked masks them again.
		if (isChecked) {
			editOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			editRePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			editOldPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
	                | InputType.TYPE_CLASS_TEXT);
			editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
	                | InputType.TYPE_CLASS_TEXT);
			editRePassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
	                | InputType.TYPE_CLASS_TEXT);	
		}
		// Changing the input type can change the field's font, so the default typeface is applied
		// again to keep the look consistent.
		editOldPassword.setTypeface(Typeface.DEFAULT);
		editPassword.setTypeface(Typeface.DEFAULT);
		editRePassword.setTypeface(Typeface.DEFAULT);
		
		// Moves each field's cursor to the end of its text after the input type changes.
		Editable old_editable = editOldPassword.getText();
		Selection.setSelection(old_editable, old_editable.length());
		
		Editable editable = editPassword.getText();
		Selection.setSelection(editable, editable.length());
		
		Editable editable2 = editRePassword.getText();
		Selection.setSelection(editable2, editable2.length());
	}
}
