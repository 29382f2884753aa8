/*
 * Collects a card buyer's name, phone, email, issuing office, card type, quantity and payment
 * method, places an order with a web service, pays through WeChat or Alipay, and then opens a
 * success screen. initData prefetches the office and card-type lists into array and cardTypeArray.
 * Their click handlers show a pick dialog once a list is loaded and otherwise request it again.
 * Choices travel on view tags: area and cardType carry server ids, and payway carries an index
 * into paywayItems. Submit validates the form, sends the order, and stores OrderId and Mymoney,
 * which showPayDialog and payMoney read together with the payway tag.
 */
package com.belvoria.xicai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.appDemo4.AliPayCallBack;
import com.alipay.android.appDemo4.AliPayNet;
import com.h.android.utils.LogUtils;
import com.h.android.utils.StringUtils;
import com.h.android.utils.UiUtils;
import com.h.android.utils.ViewUtils;
import com.h.android.utils.annotation.V;
import com.belvoria.xicai.R;
import com.belvoria.xicai.util.JSONHandler;
import com.belvoria.xicai.util.NetUtils;
import com.belvoria.xicai.util.Util;
import com.belvoria.xicai.wxapi.WXPay;
import com.belvoria.xicai.wxapi.WXPayCallBack;
import com.belvoria.xicai.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;

public class ShopCardActivity extends XCActivity {


    @V(R.id.w_header_title)
    private TextView w_header_title;
    @V(R.id.w_header_back)
    private TextView w_header_back;
    @V(R.id.a_shopcard_count_reduce)
    private TextView a_shopcard_count_reduce;
    @V(R.id.a_shopcard_count)
    private TextView a_shopcard_count;
    @V(R.id.a_shopcard_count_plus)
    private TextView a_shopcard_count_plus;
    @V(R.id.a_shopcard_name)
    private EditText name;
    @V(R.id.a_shopcard_phone)
    private EditText phone;
    @V(R.id.a_shopcard_email)
    private EditText email;
    @V(R.id.area)
    private TextView area;
    @V(R.id.payway)
    private TextView payway;
    @V(R.id.cardtype)
    private TextView cardType;
    @V(R.id.btn_quit)
    private Button btn_quit;
    @V(R.id.btn_submit)
    private Button btn_submit;
    /**
     * Issuing-office entries from the Fzjg request; each entry's "dept" is shown and its "id"
     * becomes the area tag. Stays null until a request returns code 200, which makes the area
     * click fetch instead of showing a dialog.
     */
    private JSONArray array;
    /**
     * Card-type entries from getXXK_type, each read for "title", "info" and "ID". Null until a
     * request with code 200 stores the "list" array.
     */
    private JSONArray cardTypeArray;
    /**
     * Set only when the order response has code 200. Payment and the success screen's "orderno"
     * parameter both read it afterwards.
     */
    private String OrderId;
    /**
     * The payway tag is an index into this array: 0 means WeChat and 1 means Alipay. The submit
     * URL turns index 0 into Paytype 10 and any other index into 11.
     */
    String[] paywayItems = {"微信支付", "支付宝支付"};
    /**
     * Parsed from the order response's "Mymoney" string. When that string is empty, the previous
     * value is kept (0.0 before any order).
     */
    private double Mymoney;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        setContentView(R.layout.a_shopcard);
        // Injection runs after setContentView and before the first use of an annotated field
        // below.
        ViewUtils.inject(this);
        w_header_title.setText("购卡");
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    @Override
    public void initListener() {
        a_shopcard_count_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus button; setNum stops the count at 0, so it never goes negative.
                setNum(false);
            }
        });
        a_shopcard_count_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNum(true);
            }
        });
        w_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Resets the form to its placeholder texts. Each selector placeholder contains "选择", which
        // the submit checks treat as "nothing chosen". The area, cardType and payway tags are left
        // as they were.
        btn_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name.setText("");
                phone.setText("");
                email.setText("");
                area.setText("请选择签发机关");
                payway.setText("请选择支付方式");
                cardType.setText("请选择购卡类型");
                a_shopcard_count.setText("1");
                requestFrous(name);
            }
        });
        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to loading when the prefetch in initData has not stored a list. This
                // tap only starts the request, so the user must tap again to see the dialog.
                if (array == null) {
                    getFzjg(true);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShopCardActivity.this);
                    builder.setTitle("请选择签发机关：");
                    List<String> list = new ArrayList<String>();
                    // Every element of array is expected to be a JSON object with a "dept" key.
                    JSONObject[] os = array.toArray(new JSONObject[0]);
                    for (JSONObject o : os) {
                        list.add(o.getString("dept"));
                    }
                    builder.setItems(list.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog items were built from array in the same order, so which
                            // is also the index into array.
                            JSONObject o = array.getJSONObject(which);
                            area.setText(o.getString("dept"));
                            // The tag holds the office id, which submit sends as the Area
                            // parameter.
                            area.setTag(o.getString("id"));
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                }
            }
        });

        cardType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardTypeArray == null) {
                    getCardType(true);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShopCardActivity.this);
                    builder.setTitle("请选择购卡类型：");
                    List<String> list = new ArrayList<String>();
                    JSONObject[] os = cardTypeArray.toArray(new JSONObject[0]);
                    for (JSONObject o : os) {
                        // Labels take the form title(info); for example, title "A" with info "B"
                        // gives "A(B)". The chosen item's label is also written back to the view
                        // below.
                        list.add(o.getString("title") + "(" + o.getString("info") + ")");
                    }
                    builder.setItems(list.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JSONObject o = cardTypeArray.getJSONObject(which);
                            cardType.setText(o.getString("title") + "(" + o.getString("info") + ")");
                            // Card types use the key "ID", while offices use "id". The tag is sent
                            // as the cardtype parameter.
                            cardType.setTag(o.getString("ID"));
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                }
            }
        });

        payway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ShopCardActivity.this);
                builder.setTitle("请支付方式：");
                builder.setItems(paywayItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        payway.setText(paywayItems[which]);
                        // Stores which as an Integer. Submit, showPayDialog and payMoney cast it
                        // back with (int), and the payway text check in submit runs before any of
                        // those casts.
                        payway.setTag(which);
                    }
                });
                builder.setCancelable(true);
                builder.create().show();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            // Holds the email text captured at submit time for the order URL.
            private String email1;
            @Override
            public void onClick(View v) {
                String username = name.getText().toString();
                String Phone = phone.getText().toString();

                // Checks run in this order: name, phone present, phone format, email present,
                // email format, count, office, card type, payment. The first failure shows a toast
                // and returns, and failures on text fields move focus to that field.
                if(StringUtils.isNullOrEmpty(username)){
                    UiUtils.showLong(ShopCardActivity.this,"请输入您的真实姓名");
                    requestFrous(name);
                    return;
                }

                if(StringUtils.isNullOrEmpty(Phone)){
                    UiUtils.showLong(ShopCardActivity.this,"请输入您的手机号码");
                    requestFrous(phone);
                    return;
                }

                if(!Util.isPhone(phone.getText().toString())){
                    UiUtils.showLong(ShopCardActivity.this,"请输入您正确的手机号码");
                    requestFrous(phone);
                    return;
                }

                if(StringUtils.isNullOrEmpty(email.getText().toString())){
                    UiUtils.showLong(ShopCardActivity.this,"请输入您的电子邮箱");
                    requestFrous(email);
                    return;
                }

                if(!Util.isEmail(email.getText().toString())){
                    UiUtils.showLong(ShopCardActivity.this,"请输入您的正确的电子邮箱");
                    requestFrous(email);
                    return;
                }

                // Only "0" is rejected here, because setNum never produces a value below zero.
                if ("0".equals(a_shopcard_count.getText().toString())) {
                    UiUtils.showLong(ShopCardActivity.this, "请选择正确的数量");
                    return;
                }

                // The placeholder text contains "选择", so a text still containing it means no
                // office was picked.
                if (area.getText().toString().contains("选择")) {
                    UiUtils.showLong(ShopCardActivity.this, "请选择你的签发机关!");
                    return;
                }

                if (cardType.getText().toString().contains("选择")) {
                    UiUtils.showLong(ShopCardActivity.this, "请选择你的购卡类型!");
                    return;
                }

                if (payway.getText().toString().contains("选择")) {
                    UiUtils.showLong(ShopCardActivity.this, "请选择支付方式");
                    return;
                }

                 // In the URL below, name and email go through Uri.encode, while phone, count and
                 // the tag values are appended as they are. Paytype is 10 when the payway tag is 0
                 // and 11 otherwise.
                 email1 = email.getText().toString();

                //支付方式 微信（0）
                String url = "http://app.shop-api.example/api/app/xckj.asmx/Xckjw_User_Apply_Order_2020"
                        + "?username=" + Uri.encode(username)
                        + "&Phone=" + Phone
                        + "&Email=" + Uri.encode(email1)
                        + "&Area=" + area.getTag()
                        + "&OrderCount=" + a_shopcard_count.getText().toString()
                        + "&Paytype=" + (((int)payway. getTag() == 0 ? "10" : "11"))
                        + "&cardtype=" + cardType.getTag().toString()
                        + NetUtils.v;
                Log.i("tag", "------购卡网址----------"+url);

                loadUrl(url, true, new JSONHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, JSONObject response) {
                        super.onSuccess(statusCode, headers, rawJsonResponse, response);
                        LogUtils.e(rawJsonResponse);
                        // An empty body is shown as a network error, and no payment dialog
                        // follows.
                        if (StringUtils.isNullOrEmpty(rawJsonResponse)) {
                            UiUtils.showLong(ShopCardActivity.this, "网络异常，请重试！");
                            return;
                        }
                        try {
                            // The "list" field is itself JSON text, parsed again with org.json.
                            // The inner object carries code, message, orderid and Mymoney.
                            org.json.JSONObject jsonObject = new org.json.JSONObject(response.getString("list"));
                            // Any code other than 200 shows the server's message and stops before
                            // payment.
                            if (200 != jsonObject.getInt("code")) {
                                UiUtils.showLong(ShopCardActivity.this, jsonObject.getString("message"));
                                return;
                            }else {
                                OrderId = jsonObject.getString("orderid");
                                // Mymoney is parsed only when the string is non-empty; for
                                // example, "30" becomes 30.0.
                                if(!StringUtils.isNullOrEmpty(jsonObject.getString("Mymoney")))
                                Mymoney =  Double.parseDouble(jsonObject.getString("Mymoney"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            UiUtils.showLong(ShopCardActivity.this, "网络异常，请重试！");
                            return;
                        }
                       // Reached only when the inner code is 200 and parsing did not throw a
                       // JSONException.
                       showPayDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                        UiUtils.showLong(ShopCardActivity.this, "网络异常，请重试！");
                    }
                });

            }
        });
    }

    /**
     * Makes the view focusable and takes focus both normally and from touch, so the cursor lands
     * on the field that failed validation.
     */
    private void requestFrous(View username) {
        username.requestFocus();
        username.setFocusable(true);
        username.setFocusableInTouchMode(true);
        username.requestFocusFromTouch();
    }

    private void showPayDialog() {
       // The message joins the method label and the amount; for example, tag 1 with Mymoney 30.0
       // reads "你将通过支付宝支付30.0元". Only the positive action goes on to payMoney, and no listener is
       // given for the other button.
       UiUtils.dialog("温馨提示","你将通过"+paywayItems[(int)payway.getTag()]+Mymoney+"元",this,
               new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                        payMoney();
                   }
               },null);
    }

    private void payMoney() {
        if((int)payway.getTag() == 0){
            // The WeChat callback is stored in a static field of WXPayEntryActivity before payment
            // starts, so the payment result can reach this screen through it.
            WXPayEntryActivity.callBack = new WXPayCallBack() {
                @Override
                public void doSuccess(String result) {
                    // 跳转到支付成功页
                    Map<String, String> params = new HashMap<>();
                    params.put("orderno",OrderId);
                    params.put("email", email.getText().toString());

                    // On success, the order number and the email currently in the field are passed
                    // to BuySuccesActivity.
                    activityIntent(BuySuccesActivity.class,params, true);
                }

                @Override
                public void doFailure(String result) {
                    UiUtils.showLong(ShopCardActivity.this,"购卡失败,请检查后重新购买!");
                }
            };
            new WXPay(OrderId, Mymoney).pay(this);
        }else {

            // Alipay takes the order id, the subject "在线购卡", the amount and a callback directly.
            // Its success path passes the same parameters as the WeChat branch.
            new AliPayNet(this).pay(OrderId, "在线购卡", Mymoney, new AliPayCallBack() {
                @Override
                public void doSuccess(String result) {
                    // 跳转到支付成功页
                    Map<String, String> params = new HashMap<>();
                    params.put("orderno",OrderId);
                    params.put("email", email.getText().toString());

                    activityIntent(BuySuccesActivity.class,params, true);

                }

                @Override
                public void doFailure(String result) {
                    // The Alipay result string is logged before the failure toast.
                    Log.e("aliResultCode", "aliResultCode" + result);
                    UiUtils.showLong(ShopCardActivity.this,"购卡失败,请检查后重新购买!");
                }
            });
        }
    }

    private void setNum(boolean flag) {
        // The count text is always an integer written by this method or reset to "1" by the quit
        // button. Example: "1" and minus gives "0", and minus again keeps "0"; "0" and plus gives
        // "1".
        int num = Integer.parseInt(a_shopcard_count.getText().toString());
        if (flag) {
            num++;
        } else if (num > 0) {
            num--;
        }
        a_shopcard_count.setText("" + num);
    }


    private void getFzjg(boolean flag) {
        // NetUtils.v is appended right after "?". The flag is passed on to loadUrl: initData
        // passes false, and a tap on area passes true.
        loadUrl("http://app.shop-api.example/api/app/xckj.asmx/Xckjw_User_Reg_Fzjg?" + NetUtils.v, flag, new JSONHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, JSONObject response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (StringUtils.isNullOrEmpty(rawJsonResponse)) {
                    UiUtils.showLong(ShopCardActivity.this, "获取签发机关失败，请重试！");
                    return;
                }
                // Only a top-level code of 200 stores the list. Any failure leaves array null, so
                // the next tap retries the request.
                if (200 != response.getIntValue("code")) {
                    UiUtils.showLong(ShopCardActivity.this, "获取签发机关失败，请重试！");
                    return;
                }
                array = response.getJSONArray("list");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                UiUtils.showShort(ShopCardActivity.this, "获取签发机关失败，请检查网络后重试！");
            }

        });
    }


    // 读取购卡类型
    private void getCardType(boolean flag) {
        // Same pattern as getFzjg. The flag is false from initData and true when the card type is
        // tapped before a list has loaded.
        loadUrl("http://app.shop-api.example/api/app/xckj.asmx/getXXK_type?" + NetUtils.v, flag, new JSONHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, JSONObject response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (StringUtils.isNullOrEmpty(rawJsonResponse)) {
                    UiUtils.showLong(ShopCardActivity.this, "获取购卡类型失败，请重试！");
                    return;
                }
                // A code other than 200 leaves cardTypeArray null, so a later tap requests the
                // list again.
                if (200 != response.getIntValue("code")) {
                    UiUtils.showLong(ShopCardActivity.this, "获取购卡类型失败，请重试！");
                    return;
                }
                cardTypeArray = response.getJSONArray("list");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                UiUtils.showShort(ShopCardActivity.this, "获取购卡类型失败，请检查网络后重试！");
            }

        });
    }

    @Override
    public void initData() {
        // Both lists are requested when data loads, so the first taps on area and cardType can
        // open their dialogs at once. The two requests do not depend on each other.
        getFzjg(false);
        getCardType(false);
    }
}
