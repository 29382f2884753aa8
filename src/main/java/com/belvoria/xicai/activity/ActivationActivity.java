/*
 * Collects a study-card account, password and the holder's personal details, then activates the
 * card by sending them all as query parameters of one URL built in submit. Three fields are picked
 * rather than typed: the year from a four-item dialog, the issuing authority from a list fetched
 * from the server, and the city from CitySelectActivity, whose result comes back in
 * onActivityResult. Each picker puts the display text in its view and the value to send in the
 * view's tag, and submit reads those tags. The submit button runs field checks in order and stops
 * at the first failure, focusing that field. When the server returns code 200, the user goes to
 * LoginActivity.
 */
package com.belvoria.xicai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.h.android.utils.LogUtils;
import com.h.android.utils.StringUtils;
import com.h.android.utils.UiUtils;
import com.h.android.utils.ViewUtils;
import com.h.android.utils.annotation.V;
import com.h.android.utils.widget.dialog.LoadingDialog;
import com.belvoria.xicai.R;
import com.belvoria.xicai.util.JSONHandler;
import com.belvoria.xicai.util.NetUtils;
import com.belvoria.xicai.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ActivationActivity extends XCActivity {

    @V(R.id.w_header_back)
    private TextView back;

    @V(R.id.w_header_title)
    private TextView title;

    @V(R.id.a_activation_account)
    private EditText account;

    @V(R.id.a_activation_password)
    private EditText password;

    /**
     * The tag holds the year sent as xz_year. It is a String set in initData, or an Integer after
     * a pick from the dialog, and both concatenate the same way into the URL.
     */
    @V(R.id.a_activation_year)
    private TextView year;

    @V(R.id.a_activation_sex)
    private TextView sex;

    @V(R.id.a_activation_idCard)
    private EditText idCard;

    @V(R.id.a_activation_name)
    private EditText name;

    /**
     * The text is the chosen authority's dept name and the tag is its id, which submit sends as
     * user_fzjg. Both are set only after the fetched list is shown and an item is picked.
     */
    @V(R.id.a_activation_agency)
    private TextView agency;

    @V(R.id.a_activation_card)
    private EditText card;

    /**
     * The tag holds "provinceId-cityId" from onActivityResult, and submit splits it on "-" into
     * province and city.
     */
    @V(R.id.a_activation_city)
    private TextView city;

    @V(R.id.a_activation_work)
    private EditText work;

    @V(R.id.a_activation_address)
    private EditText address;

    @V(R.id.a_activation_zipCode)
    private EditText zipCode;

    @V(R.id.a_activation_email)
    private EditText email;

    @V(R.id.a_activation_phone)
    private EditText phone;

    @V(R.id.a_activation_mobilephone)
    private EditText mobilePhone;

    @V(R.id.a_activation_submit)
    private Button submit;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // The @V ids refer to views in this layout, so the layout is set before ViewUtils.inject.
        setContentView(R.layout.a_activation);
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
                activityIntent(LoginActivity.class);
            }
        });

        year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // y is the current date formatted as a four-digit year.
                final int y = Integer.parseInt(StringUtils.getDateTimeNow("yyyy"));
                final String[] items = new String[4];
                // the four years ending with the current one
                for (int i = 0; i < items.length; i++) {
                    // For i from 0 to 3 this is y-4+i+1, which gives y-3, y-2, y-1 and y, so the
                    // list runs oldest first.
                    items[i] = y - items.length + i + 1 + "年";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivationActivity.this);
                builder.setTitle("请选择要学习的年份：");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the same index as i above, so the same formula recovers the
                        // year: which 3 yields y. The tag gets the bare number, while the text
                        // carries the 年 suffix.
                        year.setText(y - items.length + which + 1 + "年");
                        year.setTag(y - items.length + which + 1);
                    }
                });
                builder.setCancelable(true);
                builder.create().show();
            }
        });

        sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivationActivity.this);
                builder.setTitle("请选择您的性别：");
                String[] items = new String[]{"男", "女"};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the text changes, and submit sends this text itself as user_xb.
                        sex.setText(which == 0 ? "男" : "女");
                    }
                });
                builder.setCancelable(true);
                builder.create().show();
            }
        });

        agency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is dismissed on every path of the handler below: both error
                // toasts, the shown list and onFailure.
                final LoadingDialog loadDialog = UiUtils.loading(ActivationActivity.this, R.drawable.ic_launcher_corner, true);
                String url = "http://api.training.example/api/app/xckj.asmx/Xckjw_User_Reg_Fzjg?" + NetUtils.v;
                loadUrl(url, false, new JSONHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String response, JSONObject data) {
                        super.onSuccess(i, headers, response, data);
                        // An empty body or a null parsed object is treated the same as a failed
                        // request.
                        if (StringUtils.isNullOrEmpty(response) || data == null) {
                            UiUtils.showLong(ActivationActivity.this, "获取签发机关失败，请重试！");
                            loadDialog.dismiss();
                            return;
                        }
                        if (200 != data.getIntValue("code")) {
                            UiUtils.showLong(ActivationActivity.this, "获取签发机关失败，请重试！");
                            loadDialog.dismiss();
                            return;
                        }
                        // Kept in the field so the item click handler, which runs later, can look
                        // up the picked entry by its position.
                        array = data.getJSONArray("list");
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivationActivity.this);
                        builder.setTitle("请选择签发机关：");
                        List<String> list = new ArrayList<String>();
                        // The dialog labels are built in array order, so position which in the
                        // dialog maps straight to array.getJSONObject(which).
                        for (JSONObject o : array.toArray(new JSONObject[]{})) {
                            list.add(o.getString("dept"));
                        }
                        builder.setItems(list.toArray(new String[]{}), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JSONObject object = array.getJSONObject(which);
                                agency.setText(object.getString("dept"));
                                agency.setTag(object.getString("id"));
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                        loadDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, Throwable throwable, String response, JSONObject data) {
                        super.onFailure(i, headers, throwable, response, data);
                        UiUtils.showLong(ActivationActivity.this, "获取签发机关失败，请重试！");
                        loadDialog.dismiss();
                    }
                });
            }
        });

        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 700 is the request code that onActivityResult matches to accept the chosen
                // province and city.
                CitySelectActivity.startCitySelector(ActivationActivity.this, 700);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check shows a toast, moves focus to the offending field and returns, so
                // only the first problem is reported per tap.
                if (StringUtils.isNullOrEmpty(account.getText().toString())) {
                    UiUtils.showLong(ActivationActivity.this, "请输入您要激活的学习卡");
                    requestFrous(account);
                    return;
                }
                if (StringUtils.isNullOrEmpty(password.getText().toString())) {
                    UiUtils.showLong(ActivationActivity.this, "请输入您要激活的学习卡密码");
                    requestFrous(password);
                    return;
                }
                if (StringUtils.isNullOrEmpty(name.getText().toString())) {
                    UiUtils.showLong(ActivationActivity.this, "请输入您的真实姓名");
                    requestFrous(name);
                    return;
                }
                if (StringUtils.isNullOrEmpty(idCard.getText().toString())) {
                    UiUtils.showLong(ActivationActivity.this, "请输入您的身份证号");
                    requestFrous(idCard);
                    return;
                }
                if (StringUtils.isNullOrEmpty(agency.getText().toString())) {
                    UiUtils.showLong(ActivationActivity.this, "请选择您的签发机关");
                    requestFrous(agency);
                    return;
                }
                if (StringUtils.isNullOrEmpty(card.getText().toString())) {
                    UiUtils.showLong(ActivationActivity.this, "请输入您的会计档案号");
                    requestFrous(card);
                    return;
                }
                if (StringUtils.isNullOrEmpty(work.getText().toString())) {
                    UiUtils.showLong(ActivationActivity.this, "请输入您工作单位");
                    requestFrous(work);
                    return;
                }
                if (StringUtils.isNullOrEmpty(address.getText().toString())) {
                    UiUtils.showLong(ActivationActivity.this, "请选输入您的通信地址");
                    requestFrous(address);
                    return;
                }
                if (StringUtils.isNullOrEmpty(zipCode.getText().toString())) {
                    UiUtils.showLong(ActivationActivity.this, "请输入您的地址的邮政编码");
                    requestFrous(zipCode);
                    return;
                }
                if (!Util.isCard(zipCode.getText().toString())) {
                    UiUtils.showLong(ActivationActivity.this, "请输入正确的邮政编码");
                    requestFrous(zipCode);
                    return;
                }
                if (StringUtils.isNullOrEmpty(email.getText().toString())) {
                    UiUtils.showLong(ActivationActivity.this, "请输入您的电子邮箱");
                    requestFrous(email);
                    return;
                }
                // Email and mobile numbers are tested first for presence and then for format, so
                // an empty field gets the "enter" message rather than the "correct" one.
                if (!Util.isEmail(email.getText().toString())) {
                    UiUtils.showLong(ActivationActivity.this, "请输入您的正确的电子邮箱");
                    requestFrous(email);
                    return;
                }
                if (StringUtils.isNullOrEmpty(phone.getText().toString())) {
                    UiUtils.showLong(ActivationActivity.this, "请输入您的联系电话");
                    requestFrous(phone);
                    return;
                }
                if (StringUtils.isNullOrEmpty(mobilePhone.getText().toString())) {
                    UiUtils.showLong(ActivationActivity.this, "请输入您的手机号码");
                    requestFrous(mobilePhone);
                    return;
                }
                if (!Util.isPhone(mobilePhone.getText().toString())) {
                    UiUtils.showLong(ActivationActivity.this, "请输入您正确的手机号码");
                    requestFrous(mobilePhone);
                    return;
                }
                submit();
            }
        });
    }

    /**
     * Used for EditTexts and for the agency TextView alike. Making the view focusable in touch
     * mode before requestFocusFromTouch lets focus move there while the screen is in touch mode.
     */
    private void requestFrous(View et) {
        et.requestFocus();
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocusFromTouch();
    }

    private void submit() {
        // Without a city pick the tag is null, and two empty strings go out as province and city.
        // Otherwise a tag such as "12-345" splits into "12" and "345".
        String[] area = city.getTag() == null ? new String[]{"", ""} : city.getTag().toString().split("-");
        // Typed text is passed through Uri.encode, while the year tag, sex text, agency id and
        // area ids are appended as they are.
        String url = "http://api.training.example/api/app/xckj.asmx/Xckjw_User_Activation?username=" + Uri.encode(account.getText().toString()) + "&userpassword=" + Uri.encode(password.getText().toString()) + "&xz_year=" + year.getTag() + "&user_xb=" + sex.getText().toString() + "&user_name_=" + Uri.encode(name.getText().toString()) + "&user_sfzh=" + Uri.encode(idCard.getText().toString()) + "&user_fzjg=" + agency.getTag() + "&user_kjzh=" + Uri.encode(card.getText().toString()) + "&province=" + area[0] + "&city=" + area[1] + "&work_address=" + Uri.encode(work.getText().toString()) + "&user_address=" + Uri.encode(address.getText().toString()) + "&user_yzbm=" + Uri.encode(zipCode.getText().toString()) + "&user_email=" + Uri.encode(email.getText().toString()) + "&user_lxdh=" + Uri.encode(phone.getText().toString()) + "&user_mobil=" + Uri.encode(mobilePhone.getText().toString()) + NetUtils.v;
        // The log line swaps the encoded password segment for *** so the password does not appear
        // in the log.
        Log.i("tag", "------激活网址----------" + url.replace("&userpassword=" + Uri.encode(password.getText().toString()), "&userpassword=***"));
        loadUrl(url, true, new JSONHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String response, JSONObject data) {
                super.onSuccess(i, headers, response, data);
                LogUtils.e(response);
                // The server reply nests code and message inside a "list" object, and a missing
                // object counts as a network error.
                if (StringUtils.isNullOrEmpty(response) || data == null || data.getJSONObject("list") == null) {
                    UiUtils.showLong(ActivationActivity.this, "网络异常，请重试！");
                    return;
                }
                data = data.getJSONObject("list");
                if (200 != data.getIntValue("code")) {
                    // On a non-200 code, the server's own message is shown and the user stays on
                    // this screen.
                    UiUtils.showLong(ActivationActivity.this, data.getString("message"));
                    return;
                }
                UiUtils.showLong(ActivationActivity.this, "激活成功！");
                activityIntent(LoginActivity.class);
            }
        });
    }

    /**
     * Holds the latest authority list. Each fetch replaces it, and the dialog's click handler
     * reads from it by position.
     */
    private JSONArray array;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the city picker's result with RESULT_OK is handled, so a cancelled pick leaves the
        // previous choice in place.
        if (700 == requestCode && RESULT_OK == resultCode) {
            String province = data.getStringExtra("province_name");
            String provinceId = data.getStringExtra("province_id");
            String city = data.getStringExtra("city_name");
            String cityId = data.getStringExtra("city_id");
            // The text shows the province and city names, while the tag keeps the ids that submit
            // sends.
            this.city.setText(province + "-" + city);
            this.city.setTag(provinceId + "-" + cityId);
        }
    }

    @Override
    public void initData() {
        title.setText("学习卡激活");
        // The default year text is the bare number without 年 and the tag is a String, until a pick
        // in the dialog replaces both.
        year.setText(StringUtils.getDateTimeNow("yyyy"));
        year.setTag(StringUtils.getDateTimeNow("yyyy"));
    }

}
