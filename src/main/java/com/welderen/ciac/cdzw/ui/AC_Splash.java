/*
 * Shows the welcome screen and then opens AC_Main. With a network, it requests banner data, caches
 * a usable reply in the "Splash" preferences and reuses that cache when the reply is empty;
 * without a network, it fades in the launcher icon. analyzeResult then chooses between a static
 * splash image, a single banner, or a swipeable ViewPager with page dots. The static image, single
 * banner and offline paths, and a leftward fling on the last banner, all end in defaulteStart,
 * which animates a view and after the same delay starts AC_Main and finishes this activity.
 */
package com.welderen.ciac.cdzw.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welderen.ciac.cdzw.R;
import com.welderen.ciac.cdzw.adapter.Adapter_Splash;
import com.welderen.ciac.cdzw.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 欢迎界面
 */
public class AC_Splash extends Activity implements View.OnTouchListener {
	private ViewPager pager;// 广告图片
	private Adapter_Splash pagerAdapter;// 广告图片适配器
	private ImageView dotImageView;// 点图片
	private ArrayList<ImageView> dotArrayList = null;// 点图片集合
	private LinearLayout dot_Group;
	private List<String> pagerDatas = new ArrayList<>();
	private int slidingDistance;// 手动滑动的距离
	private Context context;
	private String pictureUri = "";
	/**
	 * Updated by onPageSelected and checked by the fling listener to tell whether the last banner
	 * is showing.
	 */
	private int pagePosition; // 当前ViewPager的位置
	private ImageView imageView = null;
	private GestureDetector detector; // 检测用户的手势
    SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_splash);
		context = this;
		sp = getSharedPreferences("Splash", Context.MODE_PRIVATE);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Minimum horizontal swipe that counts as leaving the last banner: a fifth of the screen
		// width, so 216 px on a 1080 px wide display.
		slidingDistance = dm.widthPixels / 5;

		imageView = (ImageView) findViewById(R.id.img_Welcome_id);
		pager = (ViewPager) findViewById(R.id.vp_Welcome_id);
		pager.setOnPageChangeListener(new MyPagerChangeListener());
        // Offline, the launcher icon fades in over 1.5 s and AC_Main opens as the fade ends.
        if(Utils.isConnect(context)) {
			getWelcomePicture(pictureUri);
        }else{
            Toast.makeText(context,"网络连接异常",Toast.LENGTH_SHORT).show();
            pager.setVisibility(View.GONE);
			imageView.setBackgroundResource(R.mipmap.ic_launcher);
			defaulteStart(imageView, 1500, true);
        }
    }


    /**
     * HTTP获取欢迎Banner
     * @param uri 连接
     */
    private void getWelcomePicture(String uri) {
        RequestParams params = new RequestParams(uri);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request still moves on through analyzeResult, passing null.
                try {
                    analyzeResult(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onSuccess(String result) {
				// A non-empty reply other than the literal "null" is cached under wlsrc. Otherwise
				// the last cached reply is used, or an empty string if nothing was cached.
				if (!TextUtils.isEmpty(result)&&!result.equals("null")) {
					sp.edit().putString("wlsrc", result).commit();
				}else{
					result = sp.getString("wlsrc","");
				}
					try {
						analyzeResult(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
            }
        });
    }

	/**
	 * 根据广告图片数据显示欢迎页
	 * @param result 请求结果
	 * @throws JSONException 异常
	 */
	private void analyzeResult(String result) throws JSONException{
		// The branch depends on pagerDatas. With no banners, the pager hides; after 500 ms the
		// splash image fades from full to half opacity over 1 s, then AC_Main opens.
		if (pagerDatas.isEmpty()) {
			pager.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
					imageView.setImageResource(R.drawable.img_splash);
                    defaulteStart(imageView, 1000 ,false);
                }
            },500);
		} else {
			imageView.setVisibility(View.GONE);
			// A single banner fades in and moves on by itself after 1.5 s. With more banners, the
			// user swipes and the fling listener decides when to leave.
			if (pagerDatas.size() == 1) {
				defaulteStart(pager, 1500,true);
			}
			// The detector is created before the touch listener is attached, because onTouch uses
			// it without a null check.
			detector = new GestureDetector(context, new MyGestureListener());
			pager.setOnTouchListener(this);
			pagerAdapter = new Adapter_Splash(context,pagerDatas);
			pager.setAdapter(pagerAdapter);
			// Dots are built after the adapter is set, one per entry in pagerDatas, matching the
			// indices that onPageSelected uses.
			createADDotView();
			pagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 动态生成点
	 */
	private void createADDotView() {
		dot_Group = (LinearLayout) findViewById(R.id.ll_Welcome_id);
		// Old dots are removed so a repeated call does not duplicate them; the first dot starts
		// selected to match page 0.
		if (dot_Group.getChildCount() != 0) {
			dot_Group.removeAllViews();
		}
		dotArrayList = new ArrayList<>();
		for (int i = 0; i < pagerDatas.size(); i++) {
			dotImageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			params.setMargins(10, 10, 10, 10);
			dotImageView.setLayoutParams(params);
			if (i == 0) {
				dotImageView.setImageResource(R.mipmap.dot_select_true);
			} else {
				dotImageView.setImageResource(R.mipmap.dot_select_false);
			}
			dot_Group.addView(dotImageView);
			dotArrayList.add(dotImageView);
		}
	}

	/**
	 * 渐变动画(FillAfter)/延时Activity跳转
	 *
	 * @param view
	 * @param offSetTime 偏移时间
	 *  @param  inorout  true in/false out
	 */
	private void defaulteStart(View view, int offSetTime,boolean inorout) {
		// When inorout is true the view fades from transparent to opaque; when false, from opaque
		// to half opacity. FillAfter keeps the final alpha. The launch uses the same delay as the
		// animation, and finish() removes the splash from the back stack.
		AnimationSet animationset = new AnimationSet(true);
		AlphaAnimation alphaAnimation;
		if (inorout)
			alphaAnimation = new AlphaAnimation(0, 1);
		else
			alphaAnimation = new AlphaAnimation(1, 0.5f);
		alphaAnimation.setDuration(offSetTime);
		animationset.addAnimation(alphaAnimation);
		animationset.setFillAfter(true);
		view.startAnimation(animationset);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(AC_Splash.this, AC_Main.class);
				startActivity(intent);
				finish();
			}
		}, offSetTime);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector only observes; returning false leaves the event to the ViewPager so paging
		// still works.
		detector.onTouchEvent(event);

		return false;
	}

	/**
	 * GestureDetector 监听手势
	 */
	private final class MyGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
							   float velocityX, float velocityY) {
			// AC_Main opens only from the last banner, on a mostly horizontal fling covering at
			// least slidingDistance from right to left. Example: with slidingDistance 216, a fling
			// from x 900 to x 600 gives 300 and launches AC_Main. A fling from 600 to 900 gives
			// -300, which passes the size check but not the direction check, so it falls through
			// to the default.
			if (pagePosition == (pagerDatas.size() - 1)) {// 最后一张广告图片的位置下才执行以下操作
				if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
						- e2.getY())) {
					if (e1.getX() - e2.getX() <= -slidingDistance
							|| e1.getX() - e2.getX() >= slidingDistance) {
						if ((e1.getX() - e2.getX()) >= slidingDistance) {
							defaulteStart(pager, 1500,false);
							return true;
						}
					}
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	/**
	 * ViewPager 滑动时改变滑动点状态
	 */
	private final class MyPagerChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
		}

        @Override
        public void onPageSelected(int position) {// 改变点图片的背景图
            for (int i = 0; i < pagerDatas.size(); i++) {
                // The modulo maps any position onto a dot index: with three banners, position 4
                // lights dot 1 and clears the others.
                if ((position % pagerDatas.size()) == i) {
                    dotArrayList.get(i).setImageResource(
                            R.mipmap.dot_select_true);
                } else {
                    dotArrayList.get(i).setImageResource(
                            R.mipmap.dot_select_false);
                }
            }
			dot_Group.invalidate();
			pagePosition = position;// 记录当前ViewPager的位置
		}
	}
}
