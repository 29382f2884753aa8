/*
 * Shows the study cards bought in an order. It reads orderno and email from the launching intent,
 * tells the user the details went to that email, then fetches the order's cards and adds one row
 * per card to the conter layout. The refresh control clears those rows and runs initData again, so
 * rows are not duplicated. Both the back and done controls lead to LoginActivity.
 */
package com.belvoria.xicai.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.h.android.utils.UiUtils;
import com.h.android.utils.ViewUtils;
import com.h.android.utils.annotation.V;
import com.belvoria.xicai.App;
import com.belvoria.xicai.R;
import com.belvoria.xicai.util.JSONHandler;
import com.belvoria.xicai.util.NetUtils;

import org.apache.http.Header;

public class BuySuccesActivity extends XCActivity{
    
    /**
     * Set from the intent extra in initData and sent as the orderno query parameter.
     */
    private String orderno;
    @V(R.id.w_header_back)
    private TextView w_header_back;
    @V(R.id.w_header_title)
    private TextView w_header_title;
    @V(R.id.w_header_submit)
    private TextView w_header_submit;
    @V(R.id.card_F5)
    private TextView card_F5;
    @V(R.id.head)
    private TextView head;
    @V(R.id.conter)
    private LinearLayout conter;

    private String email;
    @Override
    public void onCreate2(Bundle savedInstanceState) {
        setContentView(R.layout.successs_activity_layout);
        ViewUtils.inject(this);
    }
    @Override
    public void initListener() {
        w_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BuySuccesActivity.this.activityIntent(LoginActivity.class, isFinishing());
            }
        });
        card_F5.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Rows are cleared first because initData appends a fresh row for every card it
                // receives.
                conter.removeAllViews();
                initData();
            }
        });

        w_header_submit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                BuySuccesActivity.this.activityIntent(LoginActivity.class, isFinishing());
            }
        });
    }
    @Override
    public void initData() {
        w_header_title.setText("购卡成功");
        w_header_submit.setText("完成");
        // Without the extra, the field keeps its previous value, which is null on first load, and
        // string concatenation then writes "null" into the text or URL.
        if (getIntent().hasExtra("orderno")) {
            orderno = getIntent().getStringExtra("orderno");
        }
        if(getIntent().hasExtra("email")){
            email = getIntent().getStringExtra("email");
        }
        head.setText("相关购卡信息已经发送至邮箱:"+email+"\n请妥善保管用户名,密码");
        String url = "http://api.training.example/api/app/xckj.asmx/Xckjw_User_Get_Order_Card?orderno="+orderno+NetUtils.v;
        loadUrl(url,true, new JSONHandler(){
            public void onSuccess(int i, org.apache.http.Header[] headers, String response, com.alibaba.fastjson.JSONObject data) {
                super.onSuccess(i, headers, response, data);
                if(data == null){
                    UiUtils.showLong(App.getContext(), "网络异常，请重试！");
                    return;
                }
                // The code and card data sit inside a "list" object. A code other than 200 adds no
                // rows and shows no message.
                JSONObject list = data.getJSONObject("list");
                if(200==list.getIntValue("code")){
                    String card = list.getString("cardno");
                    // cardno packs cards as "name,password" pairs joined by "|", so "C1,P1|C2,P2"
                    // gives two rows: C1/P1, then C2/P2.
                    String [] cards = card.split("\\|");
                    // Acts as a first-row flag: the first row shows the name and password titles,
                    // then the flag becomes "2" and later rows hide them, so the titles appear
                    // once at the top.
                    String index = "1"; 
                    for (int i2 = 0; i2 < cards.length; i2++) {
                        View view = LayoutInflater.from(BuySuccesActivity.this).inflate(R.layout.success_item, null);
                        TextView card_name = view.findViewById(R.id.card_name);
                        TextView card_pass = view.findViewById(R.id.card_pass);
                        TextView name_title = view.findViewById(R.id.name_title);
                        TextView pass_title = view.findViewById(R.id.pass_title);
                        String [] xie = cards[i2].split(",");
                        if("1".equals(index)){
                            name_title.setVisibility(View.VISIBLE);
                            pass_title.setVisibility(View.VISIBLE);
                            index = "2";
                        }else{
                            name_title.setVisibility(View.GONE);
                            pass_title.setVisibility(View.GONE);
                        }
                        card_name.setText(xie[0]);
                        card_pass.setText(xie[1]);
                        conter.addView(view);
                    }
                }
            };
            public void requestFinsh() {
                super.requestFinsh();
            };
            public void onFailure(int i, org.apache.http.Header[] headers, Throwable throwable, String errorResponse, com.alibaba.fastjson.JSONObject errorData) {
                super.onFailure(i, headers, throwable, errorResponse, errorData);
                // Shown for failed requests, while a success with null data shows the network
                // error toast instead.
                UiUtils.showLong(BuySuccesActivity.this, "获取数据失败,请检测后重试！");
            };
        });
    }
}
