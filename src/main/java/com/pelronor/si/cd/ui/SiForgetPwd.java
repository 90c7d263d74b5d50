/*
 * Builds, entirely in code, a screen of password recovery instructions. The screen has a 48-high
 * title bar with a back button and a centered title, and below it a scrolling column of three
 * numbered steps. onCreate sets a vertical root as the content and adds the title bar, then a
 * ScrollView that wraps the padded contentLayout. Only after that does it fill contentLayout with
 * the steps, so screen order follows the addView calls. Every step's text comes from
 * createBodyText, which gives all steps one size, color and top margin.
 */
package com.pelronor.si.cd.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelronor.si.cd.util.Colors;
import com.pelronor.si.cd.util.DensityUtil;

public class SiForgetPwd extends Activity {
    /**
     * Padded column inside the ScrollView that receives the step views; assigned in onCreate
     * before anything is added to it.
     */
    private LinearLayout contentLayout;

    private LinearLayout createContentLayout() {
        LinearLayout content = new LinearLayout(getApplicationContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 passed through DensityUtil.dpToPx becomes the left and right padding; top and bottom
        // stay zero.
        int h = DensityUtil.dpToPx(getApplicationContext(), 16);
        content.setPadding(h, 0, h, 0);
        content.setLayoutParams(layoutParams);
        return content;
    }

    private LinearLayout createRootLayout() {
        LinearLayout contentView = new LinearLayout(getApplicationContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(layoutParams);
        return contentView;
    }

    private RelativeLayout createTitleBar() {
        RelativeLayout titleBar = new RelativeLayout(getApplicationContext());
        // Full width, with a fixed height of 48 converted by DensityUtil.dpToPx; the button and
        // title below use MATCH_PARENT height and so fill exactly this height.
        RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getApplicationContext(), 48));
        titleBar.setBackgroundColor(Color.parseColor("#003f98"));
        titleBar.setLayoutParams(barLayoutParams);
        Button closecb = new Button(getApplicationContext());
        RelativeLayout.LayoutParams cblp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        closecb.setLayoutParams(cblp);
        closecb.setTextColor(Color.WHITE);
        closecb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        closecb.setText("返回");
        // Removing the background leaves only the white label text on the bar's color.
        closecb.setBackgroundDrawable(null);
        // Keeps the button at least 80 wide after DensityUtil.dpToPx, where its WRAP_CONTENT width
        // would otherwise shrink to the short label.
        closecb.setMinWidth(DensityUtil.dpToPx(getApplicationContext(), 80));

        closecb.setOnClickListener(new ForgetPwdCloseListener(this));
        titleBar.addView(closecb);

        TextView tv = new TextView(getApplicationContext());
        // The title spans the whole bar rather than sitting beside the button, so Gravity.CENTER
        // centers it on the bar itself, whatever the button's width.
        RelativeLayout.LayoutParams tblp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(tblp);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText("找回密码");
        titleBar.addView(tv);
        return titleBar;
    }

    /**
     * Shared factory for step text: 16sp, Colors.TEXT_DARK, wrapped width and height, and a top
     * margin that separates consecutive steps.
     */
    private TextView createBodyText() {
        TextView t = new TextView(getApplicationContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The top margin is set after the first setLayoutParams, so the params are applied again
        // below.
        t.setLayoutParams(lp);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        t.setTextColor(Color.parseColor(Colors.TEXT_DARK));
        lp.topMargin = DensityUtil.dpToPx(getApplicationContext(), 10);
        t.setLayoutParams(lp);
        return t;
    }

    private View createStepOne() {
        TextView text = createBodyText();
        text.setText("1、本人持社保卡到成都市社保局二、三楼的业务大厅的查询平台(成都市示例路1号)进行设置(免费)");
        return text;
    }

    /**
     * Wraps the step's text view in a full-width horizontal row, and that row is what gets added
     * to the content column.
     */
    private View createStepTwo() {
        LinearLayout line = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setLayoutParams(lp);
        TextView tUser = createBodyText();
        tUser.setText("2、编辑短信SK加社保卡编码和身份证后八位,发送到10600000(如：SK01234567812345678) (通道费：1元/条)");
        TextView tPwd = createBodyText();
        tPwd.setText("10600000");
        TextView fix = createBodyText();
        fix.setText("(如：SK01234567812345678) (通道费：1元/条");
        line.addView(tUser);
        return line;
    }

    private View createStepThree() {
        LinearLayout line = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setLayoutParams(lp);
        TextView tUser = createBodyText();
        tUser.setText("3、可拨打咨询电话：028-00000000 进行查询");
        line.addView(tUser);
        return line;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android throws if a window feature is requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentLayout = createContentLayout();
        LinearLayout root = createRootLayout();
        setContentView(root);
        root.addView(createTitleBar());

        // WRAP_CONTENT height inside the vertical root, below the title bar, lets the steps scroll
        // when they are taller than the space left.
        ScrollView content = new ScrollView(getApplicationContext());
        content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content.addView(contentLayout);


        root.addView(content);

        // Added in this order, the steps appear top to bottom as one, two, three.
        contentLayout.addView(createStepOne());
        contentLayout.addView(createStepTwo());
        contentLayout.addView(createStepThree());

    }

}
