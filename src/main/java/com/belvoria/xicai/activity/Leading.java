/*
 * Start screen that either walks a first-time user through a guide or shows a short welcome before
 * login. A stored "isfirst" preference, read as text, picks the path. On the guide path a
 * ViewPager shows one image per drawable in ims, and the start button, visible only on the last
 * page, opens a privacy dialog. Agreeing stores "false" and opens LoginActivity; refusing only
 * closes this screen. On the welcome path a Timer opens LoginActivity after one second.
 */
package com.belvoria.xicai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.h.android.utils.SPUtils;
import com.h.android.utils.widget.dialog.NAlertDialog;
import com.belvoria.xicai.Const;
import com.belvoria.xicai.R;
import com.belvoria.xicai.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Leading extends Activity {
	/**
	 * Stores the text "true" or "false", not a boolean, and the check compares the text form.
	 */
	public static final String KEY_IS_FIRST = "isfirst";
	/**
	 * Page order follows this array, and its length sets the page count.
	 */
	private int[] ims = { R.drawable.leading_one, R.drawable.leading_two,
			R.drawable.leading_three, R.drawable.leading_four };
	private String isfirst;
	private ArrayList<View> list;
	private ViewPager pager;
	private Button btn_start;
	private ImageView leading_IM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leading_layout);

		// 首先检查是否是第一次登陆
		isfirst = SPUtils.get(this, KEY_IS_FIRST, "true") + "";

		// 如果是第一次登陆展示导航图
		if ("true".equals(isfirst)) {

			// Reached only when the stored value, turned to text, is exactly "true"; the default
			// is "true", so a key that was never written shows the guide.
			pager = findViewById(R.id.pager);
			btn_start = findViewById(R.id.btn_start);
			pager.setVisibility(View.VISIBLE);
			list = new ArrayList<View>();
			// Each page is a stretched ImageView built up front, so the adapter only attaches and
			// detaches these views.
			for (int i = 0; i < ims.length; i++) {
				ImageView view = new ImageView(this);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setImageResource(ims[i]);
				view.setAdjustViewBounds(true);
				list.add(view);
			}
			ViewPagerAdapter adapter = new ViewPagerAdapter(list);
			pager.setAdapter(adapter);
			btn_start.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPrivacyPolicyDialog();

				}
			});
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Index 3 is the last of the four images, so the button appears on the final
					// page and hides again when the user swipes back.
					if (position == 3) {
						btn_start.setVisibility(View.VISIBLE);
					} else {
						btn_start.setVisibility(View.GONE);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		} else {
			leading_IM = findViewById(R.id.leading_IM);
			// 登陆过 显示欢迎界面
			leading_IM.setVisibility(View.VISIBLE);
			// After one second LoginActivity opens and this screen finishes, so Back does not
			// return to the welcome image.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Util.showIntent(Leading.this, LoginActivity.class);
					finish();
				}
			}, 1000);
		}

	}
	
	 /**
	 * 弹隐私政策
	 */
	private void showPrivacyPolicyDialog(){
		NAlertDialog dialog = new NAlertDialog(this);
		// Cannot be dismissed, so the user must agree or refuse.
		dialog.setCancelable(false);
		dialog.setTitle("隐私协议");
		dialog.setMessage(getResources().getText(R.string.privacy_policy_outline));
		dialog.getLeftButton().setText("同意");
		dialog.getRightButton().setText("拒绝并退出");
		dialog.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written only here, so a user who refuses sees the guide again on the
				// next launch.
				SPUtils.put(Leading.this, KEY_IS_FIRST, "false");
				Util.showIntent(Leading.this, LoginActivity.class);
				finish();
			}
		});
		dialog.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialog.getMoreText().setVisibility(View.VISIBLE);
		dialog.getMoreText().setText("完整版《隐私政策》");
		// Opens the full policy in a browser and leaves the dialog open.
		dialog.getMoreText().setOnClickListener(v -> Util.openBrowser(this,Const.PRIVACY_POLICY_URL));
		dialog.show();
	}
	/**
	 * Serves the prebuilt page views. instantiateItem adds the view at a position and returns that
	 * same view as its key, isViewFromObject matches by identity, and destroyItem removes the view
	 * again so it can be re-added later.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		// 界面列表
		private List<View> pageViews;

		public ViewPagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		public int getCount() {
			return pageViews.size();
		}

		@Override
		public int getItemPosition(Object object) {

			// The default result keeps every existing page in place when the adapter reports a
			// change.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position,
				Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
