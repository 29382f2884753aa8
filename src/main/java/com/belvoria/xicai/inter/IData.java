package com.belvoria.xicai.inter;

/**
 * Hooks that XCActivity.onCreate calls once, in this order, after onCreate2.
 */
public interface IData {
	void initWidget();//获取组件

	void initListener();//监听事件

	void initData();//数据初始化和加载
}
