/*
 * Holds a single app-wide constant, the address of the full privacy policy page.
 */
package com.belvoria.xicai;

public class Const {
	// 完整版《隐私政策》
	public static final String PRIVACY_POLICY_URL = "http://app.example/app/privacy_policy.html";
}
