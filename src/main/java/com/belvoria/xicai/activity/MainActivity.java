/*
 * Shows the a_main layout, registers no listeners and loads no data.
 */
package com.belvoria.xicai.activity;

import android.os.Bundle;

import com.belvoria.xicai.R;

/**
 * 登录后的主界面
 */
public class MainActivity extends XCActivity {

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        setContentView(R.layout.a_main);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
    }
}
