/*
 * Login screen that fills in the last name and password, checks input, signs in and stores the
 * account for later screens. When it is created it asks for the storage permissions, and the name
 * field accepts only letters and digits up to 30 characters. Submitting sends the login request. A
 * reply whose "list" has no "code" counts as success: the account fields go into the "msg"
 * preferences, MainActivity opens and this screen closes. Any other reply shows the server
 * message. Separate links open the shop card and activation screens.
 */
package com.belvoria.xicai.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.h.android.utils.StringUtils;
import com.h.android.utils.UiUtils;
import com.h.android.utils.ViewUtils;
import com.h.android.utils.annotation.V;
import com.belvoria.xicai.App;
import com.belvoria.xicai.R;
import com.belvoria.xicai.util.JSONHandler;
import com.belvoria.xicai.util.NetUtils;
import com.belvoria.xicai.util.TextViewUtils;
import com.belvoria.xicai.util.UpdataUtil;

import org.apache.http.Header;

/**
 * 登陆界面
 * 
 */

public class LoginActivity extends XCActivity {

	@V(R.id.a_login_shopCard)
	private TextView shop;
	@V(R.id.a_login_activation)
	private TextView activation;
	@V(R.id.a_login_loginName)
	private EditText name;
	@V(R.id.a_login_password)
	private EditText pwd;
	@V(R.id.a_login_submit)
	private Button submit;

	@Override
	public void onCreate2(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_login);
		ViewUtils.inject(this);
		
		// Asks for both storage permissions when either one is missing. Both branches send the
		// same request with code 0, so the rationale check does not change what is asked.
		if (ContextCompat.checkSelfPermission(LoginActivity
				.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED
			|| ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
			
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					LoginActivity.this,	Manifest.permission.READ_PHONE_STATE)) {

				ActivityCompat.requestPermissions(LoginActivity.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE},
						0);

			} else {
				ActivityCompat.requestPermissions(LoginActivity.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE},
						0);
			}
		}
		findViewById(R.id.test).setOnClickListener(v->{

		});
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// Sets the hint text to size 14 for both fields.
		TextViewUtils.modifyHintSize(name, 14);
		TextViewUtils.modifyHintSize(pwd, 14);
		
		// Keeps typed text within 30 characters and to letters and digits. Typing "_" after "ab"
		// fails the pattern, plays the error animation and returns the replaced span of dest, so
		// "ab" stays unchanged. A pasted "ab-c" is refused whole, because the pattern must match
		// all of source. Deletions have an empty source and go straight to the length limit.
		name.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(30) {

					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
							int dend) {
						// Clearing first lets each new bad keystroke restart the animation.
						name.clearAnimation();
						if(source.toString().length() != 0
								&& !source.toString().matches("[a-zA-Z0-9]+")){
							name.startAnimation(AnimationUtils.loadAnimation(App.getContext(), R.anim.input_error));
							return dest.subSequence(dstart, dend);
						}
						return super.filter(source, start, end, dest, dstart, dend);
					}
			}
		});
	}

	@Override
	public void initListener() {
		shop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				activityIntent(ShopCardActivity.class);
			}
		});
		activation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activityIntent(ActivationActivity.class);
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String username = name.getText().toString();
				final String password = pwd.getText().toString();
				// An empty field only plays the error animation and sends no request.
				if (StringUtils.isNullOrEmpty(username)) {
					name.startAnimation(AnimationUtils.loadAnimation(App.getContext(), R.anim.input_error));
					return;
				}
				if (StringUtils.isNullOrEmpty(password)) {
					pwd.startAnimation(AnimationUtils.loadAnimation(App.getContext(), R.anim.input_error));
					return;
				}

				// Only the password is encoded; the input filter already limits the name to
				// letters and digits.
				String url = "http://api.example/api/app/xckj.asmx/"
						+ "Xckjw_User_Login?username=" + username
						+ "&userpassword=" + Uri.encode(password) + NetUtils.v;
				loadUrl(url, true, new JSONHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String content, com.alibaba.fastjson.JSONObject data) {
						if (data == null) {
							UiUtils.showLong(App.getContext(), "网络异常，请重试！");
							return;
						}
						JSONObject object = data.getJSONObject("list");
						// Success is marked by the absence of "code" in "list"; any code shows the
						// server message instead.
						if (object.getString("code") == null) {
							// The server's pass_word goes under "password", which
							// InvoiceApplyActivity sends, while the typed password goes under
							// "password_", which initData uses to fill the field.
							getSharedPreferences("msg", Context.MODE_PRIVATE)
									.edit()
									.putString("name",
											object.getString("user_name"))
									.commit();
							getSharedPreferences("msg", Context.MODE_PRIVATE)
									.edit()
									.putString("password",
											object.getString("pass_word"))
									.commit();
							getSharedPreferences("msg", Context.MODE_PRIVATE)
									.edit().putInt("cardType",
									object.getIntValue("user_xxk_type")).commit();
							getSharedPreferences("msg", Context.MODE_PRIVATE)
									.edit().putString("password_", password)
									.commit();
							// Finishing the screen keeps Back from returning to login after
							// sign-in.
							activityIntent(MainActivity.class);
							finish();
						} else {
							UiUtils.showLong(LoginActivity.this, object.getString("message"));
						}

					}
				});
			}
		});

	}

	@Override
	public void initData() {
		// The name comes from the server's user_name saved at the last login and the password from
		// the typed value; both are empty until a login succeeds.
		UpdataUtil.checkUpdate(this, false);
		name.setText(getSharedPreferences("msg", Context.MODE_PRIVATE)
				.getString("name", ""));
		pwd.setText(getSharedPreferences("msg", Context.MODE_PRIVATE)
				.getString("password_", ""));
	}
}
