/*
 * Collects an invoice application, checks the required fields and sends them with the stored login
 * to the invoice endpoint. The submit button's validation runs in a fixed order, stops at the
 * first failure, and moves focus to the offending field through requestFrous. Only when every
 * check passes does submit() build a query string from the "msg" preferences and the form, send it
 * through loadUrl, and read the JSON reply. A nested "list" with a code other than 200 is shown as
 * an error and keeps the screen open. Otherwise the top-level "status" decides between a
 * confirmation dialog and an error toast, and both of those close the screen.
 */
package com.belvoria.xicai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.h.android.utils.LogUtils;
import com.h.android.utils.StringUtils;
import com.h.android.utils.UiUtils;
import com.h.android.utils.ViewUtils;
import com.h.android.utils.annotation.V;
import com.belvoria.xicai.R;
import com.belvoria.xicai.util.JSONHandler;
import com.belvoria.xicai.util.NetUtils;
import com.belvoria.xicai.util.Util;

import org.apache.http.Header;

public class InvoiceApplyActivity extends XCActivity {

	@V(R.id.w_header_back)
	private TextView back;
	@V(R.id.w_header_title)
	private TextView title;

	@V(R.id.orderid)
	private EditText orderid;
	@V(R.id.fpemail)
	private EditText fpemail;
	@V(R.id.fpmoney)
	private EditText fpmoney;
	@V(R.id.fptitle)
	private EditText fptitle;
	@V(R.id.fplsrsbh)
	private EditText fplsrsbh;
	/**
	 * Filled by the picker dialog set up in initListener, and sent as the fptype parameter.
	 */
	@V(R.id.fptype)
	EditText fptype;
	@V(R.id.fpsjr)
	private EditText fpsjr;
	@V(R.id.fpsjrtel)
	private EditText fpsjrtel;
	@V(R.id.fpcode)
	private EditText fpcode;
	@V(R.id.fpsjraddress)
	private EditText fpsjraddress;
	@V(R.id.beizhu)
	private EditText beizhu;
	@V(R.id.a_activation_submit)
	private Button submit;

	@Override
	public void onCreate2(Bundle arg0) {
		setContentView(R.layout.a_invoice_apply);
		ViewUtils.inject(this);
	}

	@Override
	public void initWidget() {
		super.initWidget();

	}

	@Override
	public void initListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// The dialog offers a single item, so which is never read: any choice writes the same
		// text.
		fptype.setOnClickListener(v-> {
			AlertDialog.Builder builder = new AlertDialog.Builder(InvoiceApplyActivity.this);
			builder.setTitle("选择申请类型：");
			String[] items = {"电子发票"};
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					fptype.setText("电子发票");
				}
			});
			builder.setCancelable(true);
			AlertDialog dialog = builder.create();
			dialog.show();
		});
		// The checks run top to bottom and each failure returns, so a form with an empty order id
		// and a bad email reports only the order id. Email and phone are checked by Util.isEmail
		// and Util.isPhone rather than for emptiness, and fpcode, fpsjraddress and beizhu are sent
		// without any check, possibly empty.
		submit.setOnClickListener(v-> {
			if (StringUtils.isNullOrEmpty(orderid.getText().toString())) {
				UiUtils.showLong(InvoiceApplyActivity.this, "请输入订单号");
				requestFrous(orderid);
				return;
			}
			if (!Util.isEmail(fpemail.getText().toString())) {
				UiUtils.showLong(InvoiceApplyActivity.this, "请输入正确的电子邮箱");
				requestFrous(fpemail);
				return;
			}
			if (StringUtils.isNullOrEmpty(fpmoney.getText().toString())) {
				UiUtils.showLong(InvoiceApplyActivity.this, "请输入申请金额");
				requestFrous(fpmoney);
				return;
			}
			if (StringUtils.isNullOrEmpty(fptitle.getText().toString())) {
				UiUtils.showLong(InvoiceApplyActivity.this, "请输入发票抬头");
				requestFrous(fptitle);
				return;
			}
			if (StringUtils.isNullOrEmpty(fplsrsbh.getText().toString())) {
				UiUtils.showLong(InvoiceApplyActivity.this, "请输入纳税人识别号");
				requestFrous(fplsrsbh);
				return;
			}
			if (StringUtils.isNullOrEmpty(fpsjr.getText().toString())) {
				UiUtils.showLong(InvoiceApplyActivity.this, "请输入收件人姓名");
				requestFrous(fpsjr);
				return;
			}
			if (!Util.isPhone(fpsjrtel.getText().toString())) {
				UiUtils.showLong(InvoiceApplyActivity.this, "请输入正确的收件人电话");
				requestFrous(fpsjrtel);
				return;
			}
			submit();
		});
	}
	
	private void submit() {
		// The username and password come from the "msg" preferences that LoginActivity writes; a
		// missing key becomes "" and the request is still sent. Every form value passes through
		// Uri.encode so spaces or & in it cannot break the query, while fpyouji is always sent
		// with an empty value.
		String url = "http://api.example/api/app/xckj.asmx/Xckjw_User_fapiao_add?username="
				+ Uri.encode(getSharedPreferences("msg", Context.MODE_PRIVATE).getString("name", ""))
				+ "&userpassword="
				+ Uri.encode(getSharedPreferences("msg", Context.MODE_PRIVATE).getString("password", ""))
				+ "&orderid="
				+ Uri.encode(orderid.getText().toString())
				+ "&fpmoney="
				+ Uri.encode(fpmoney.getText().toString())
				+ "&fptitle="
				+ Uri.encode(fptitle.getText().toString())
				+ "&fplsrsbh="
				+ Uri.encode(fplsrsbh.getText().toString())
				+ "&fptype="
				+ Uri.encode(fptype.getText().toString())
				+ "&fpyouji="
				+ ""
				+ "&fpsjr="
				+ Uri.encode(fpsjr.getText().toString())
				+ "&fpsjrtel="
				+ Uri.encode(fpsjrtel.getText().toString())
				+ "&fpcode="
				+ Uri.encode(fpcode.getText().toString())
				+ "&fpsjraddress="
				+ Uri.encode(fpsjraddress.getText().toString())
				+ "&beizhu="
				+ Uri.encode(beizhu.getText().toString())
				+ "&fpemail="
				+ Uri.encode(fpemail.getText().toString()) + NetUtils.v;
		// log only the part after the credentials
		Log.i("tag","------申请发票网址----------"+url.substring(url.indexOf("&orderid=")));
		// The log above can slice at "&orderid=" without a -1 check because that text is part of
		// the URL literal.
		loadUrl(url, true, new JSONHandler() {
			@Override
			public void onSuccess(int paramInt,
					Header[] paramArrayOfHeader, String paramString,
					com.alibaba.fastjson.JSONObject data) {
				super.onSuccess(paramInt, paramArrayOfHeader, paramString, data);
				LogUtils.e(paramString);
				// An empty body counts as a network error and is not parsed.
				if (StringUtils.isNullOrEmpty(paramString)) {
					UiUtils.showLong(InvoiceApplyActivity.this, "网络异常，请重试！");
					return;
				}
				JSONObject list = null;
				// If reading "list" throws, list stays null and the reply is judged by "status"
				// alone.
				try {
					list = data.getJSONObject("list");
				} catch (Exception e) {
				}
				// For example, a list of {"code":500,"message":"m"} shows m and leaves the form
				// open for another try, while code 200 falls through to the status check.
				if(list != null){
					int code = list.getIntValue("code");
					if(code != 200){
						UiUtils.showLong(InvoiceApplyActivity.this, list.getString("message"));
						return;
					}
				}
				try {
					int status = data.getIntValue("status");
					// Status 1 shows a dialog whose button closes the screen; any other status
					// shows the code with the server message and closes at once. A parsing
					// exception also closes the screen.
					if (status == 1) {
						UiUtils.dialog("提示", "已提交申请，请耐心等待通知结果", InvoiceApplyActivity.this, view -> finish(), null);
					} else {
						UiUtils.showLong(InvoiceApplyActivity.this, "错误代码："+status+"  "+data.getString("message"));
						finish();
					}
				} catch (Exception e) {
					UiUtils.showLong(InvoiceApplyActivity.this, "提交出错，请稍后重试");
					finish();
				}
			}

			@Override
			public void onFailure(int paramInt1, Header[] paramArrayOfHeader,
					Throwable paramThrowable, String paramString,
								  com.alibaba.fastjson.JSONObject data) {
				super.onFailure(paramInt1, paramArrayOfHeader, paramThrowable,
						paramString, data);
				// Unlike the error paths above, a transport failure keeps the screen and its
				// entries so the user can resubmit.
				UiUtils.showLong(InvoiceApplyActivity.this, "网络异常，请重试！");
			}

		});
	}

	@Override
	public void initData() {
		title.setText("发票申请");
	}
	
	/**
	 * Focus is requested first and then again from touch after both focusable flags are set, so
	 * the field still takes focus while the device is in touch mode.
	 */
	private void requestFrous(View view){
		view.requestFocus();
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocusFromTouch();
	}

}
