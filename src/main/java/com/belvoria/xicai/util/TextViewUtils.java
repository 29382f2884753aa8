/*
 * Rewrites an EditText hint as a spanned copy whose whole length carries one AbsoluteSizeSpan, so
 * the hint can differ in size from the typed text.
 */
package com.belvoria.xicai.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

public class TextViewUtils {

	public static void modifyHintSize(EditText editText,int size) {
		CharSequence et_hint = editText.getHint(); // 获取hint提示值
		SpannableString ss = new SpannableString(et_hint);
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true); // 设置字体大小，true表示单位是sp
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		editText.setHint(new SpannedString(ss));
	}

}
