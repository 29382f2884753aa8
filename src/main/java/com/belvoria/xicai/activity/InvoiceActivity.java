/*
 * Shows the details of one invoice, taken entirely from string extras of the starting intent, with
 * nothing fetched. initData maps the status code to a label and colour and copies each other extra
 * into its text view, and the back button simply finishes.
 */
package com.belvoria.xicai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.h.android.utils.ViewUtils;
import com.h.android.utils.annotation.V;
import com.belvoria.xicai.R;

/**
 * Expects the caller to supply the zt status and the other invoice fields as string extras.
 */
public class InvoiceActivity extends XCActivity {
	
	@V(R.id.w_header_back)
	private TextView back;
	@V(R.id.w_header_title)
	private TextView title;
	
	@V(R.id.zt)					private TextView zt;				//发票状态
	@V(R.id.orderid)			private TextView orderid;			//发票订单号
	@V(R.id.fptype)				private TextView fptype;			//发票类型
	@V(R.id.fpemail)			private TextView fpemail;			//接收发票邮箱
	@V(R.id.fpmoney)			private TextView fpmoney;			//开票金额
	@V(R.id.fptitle)			private TextView fptitle;			//发票抬头
	@V(R.id.fplsrsbh)			private TextView fplsrsbh;			//发票流水人识别号
	@V(R.id.fpsjr)				private TextView fpsjr;				//收件人
	@V(R.id.fpsjrtel)			private TextView fpsjrtel;			//收件电话
	@V(R.id.fpsjraddress)		private TextView fpsjraddress;		//收件地址
	@V(R.id.beizhu)				private TextView beizhu;			//发票备注
	@V(R.id.expressId)			private TextView expressId;			//快递单号
	@V(R.id.expressName)		private TextView expressName;	    //快递名称
	@V(R.id.expressTime)		private TextView expressTime;	    //快递时效
	@V(R.id.fpcode)				private TextView fpcode;			//发票代码

	
	
	@Override
	public void onCreate2(Bundle savedInstanceState) {
		setContentView(R.layout.a_invoice);
		ViewUtils.inject(this);
	}

	@Override
	public void initWidget() {
		super.initWidget();
	}

	@Override
	public void initListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initData() {
		title.setText("发票详情");
		Log.d("devtest", "2 ->" + (getIntent() == null));
		Intent intent = getIntent();

		// The "zt" extra must be present, because getStringExtra returns null when it is absent
		// and the equals call below would then throw.
		String status = intent.getStringExtra("zt");
        // "0" and "1" both mean waiting, "2" means processed and "3" means voided. Any other value
        // leaves zt with its layout text.
        if(status.equals("0")||status.equals("1")){
            zt.setText("等待处理");
            zt.setTextColor(Color.parseColor("#FF8C00"));
        }else if(status.equals("2")){
            zt.setText("已处理");
            zt.setTextColor(Color.GREEN);
        }else if(status.equals("3")){
            zt.setText("已作废");
            zt.setTextColor(Color.RED);
        }
		orderid.setText(intent.getStringExtra("orderid"));
		fptype.setText(intent.getStringExtra("fptype"));
		fpemail.setText(intent.getStringExtra("fpemail"));
		// The amount is shown with a yuan suffix, and a missing extra appears as "null元" through
		// string concatenation.
		fpmoney.setText(intent.getStringExtra("fpmoney")+"元");
		fptitle.setText(intent.getStringExtra("fptitle"));
		fplsrsbh.setText(intent.getStringExtra("fplsrsbh"));
		fpsjr.setText(intent.getStringExtra("fpsjr"));
		fpsjrtel.setText(intent.getStringExtra("fpsjrtel"));
		expressId.setText(intent.getStringExtra("expressId"));
		expressName.setText(intent.getStringExtra("expressName"));
		expressTime.setText( intent.getStringExtra("expressTime"));
		fpcode.setText( intent.getStringExtra("fpcode"));
		fpsjraddress.setText( intent.getStringExtra("fpsjraddress"));
		beizhu.setText( intent.getStringExtra("beizhu"));
	}
}
