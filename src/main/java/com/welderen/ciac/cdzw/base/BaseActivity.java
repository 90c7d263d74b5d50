/*
 * Provides a shared screen frame for activities: onCreate loads one common layout with a title bar
 * and a bottom tab bar, inflates the subclass's content into a container, and wires their clicks
 * to one listener. Subclasses supply the content through setLayoutRes and finish their setup in
 * onCreateFinish, both called from onCreate. A tab click opens AC_Main with the clicked view id
 * and then asks ActManager to finish all activities after 200 ms, unless the subclass's
 * onTableClick claims the click. Starting and finishing activities here runs with no transition
 * animation.
 */
package com.welderen.ciac.cdzw.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welderen.ciac.cdzw.R;
import com.welderen.ciac.cdzw.ui.AC_Main;
import com.belrizo.lib.base.core.AbstractActivity;
import com.belrizo.lib.base.core.ActManager;

public abstract class BaseActivity extends AbstractActivity {
    protected TextView tv_left;
    protected TextView tv_right;
    protected TextView tv_title;
    protected FrameLayout fl_container;
    protected View view_tab_root, headerView;
    protected Context ctx;
    protected RadioGroup radioGroup;
    public RadioButton rb_newscenter, rb_addressbook, rb_worksite;
    /**
     * Read only at the end of onCreate, after onCreateFinish, so setShowTab takes effect if called
     * before super.onCreate or inside onCreateFinish; later changes do not change the tab bar.
     */
    protected boolean isShowTab = true;
    /**
     * One listener shared by the left and right title texts and all four tab buttons; it
     * dispatches on the view id.
     */
    private BaseUIonClick viewListener = new BaseUIonClick();

    class BaseUIonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rb_baseUI_worksite:
                case R.id.rb_baseUI_newscenter:
                case R.id.rb_baseUI_addressbook:
                case R.id.rb_baseUI_center:
                    // A true return means the subclass handled the tab itself; otherwise AC_Main
                    // is started with the clicked id under the "viewId" extra and goHome runs.
                    if (!onTableClick(v.getId())) {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, AC_Main.class);
                        intent.putExtra("viewId", v.getId());
                        startActivity(intent);
                        goHome();
                    }
                    break;
                case R.id.tv_baseUI_left:
                    // Returning true from onBackClick skips the default onBack, which finishes
                    // this activity.
                    if (!onBackClick()) {
                        onBack();
                    }
                    break;
                case R.id.tv_baseUI_right:
                    onTitleRightViewClick();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Hook for subclasses; the default false sends every tab click to AC_Main.
     */
    public boolean onTableClick(int id) {
        return false;
    }


    /**
     * Hook for the left title text; the default false lets onBack run.
     */
    public boolean onBackClick() {
        return false;
    }

    /**
     * Defers finishAllActivity by 200 ms instead of running it at once; new Handler() binds to the
     * calling thread's looper, so this must be called on a thread that has one, such as the main
     * thread.
     */
    public void goHome() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                ActManager.getActManager().finishAllActivity();
            }
        }, 200);
    }

    /**
     * Default back action; subclasses can override it to do more than finish.
     */
    protected void onBack() {
        finish();
    }

    /**
     * Empty by default; a subclass overrides it to react to the right title text.
     */
    protected void onTitleRightViewClick() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_baseui);
        ctx = this;
        headerView = findViewById(R.id.ll_baseUI_title);
        tv_left = (TextView) findViewById(R.id.tv_baseUI_left);
        tv_left.setOnClickListener(viewListener);
        tv_title = (TextView) findViewById(R.id.tv_baseUI_title);
        tv_right = (TextView) findViewById(R.id.tv_baseUI_right);
        tv_right.setOnClickListener(viewListener);
        // setLayoutRes returns the subclass's content layout; 0 or -1 means nothing is inflated
        // and the container stays empty.
        int contentID = setLayoutRes();
        View content = null;
        if (contentID != 0 && contentID != -1) {
            // Inflated with no parent, so the root's layout_ attributes are ignored and addView
            // gives it the container's default layout parameters.
            content = LayoutInflater.from(this).inflate(contentID, null);
        }
        fl_container = (FrameLayout) findViewById(R.id.fl_baseUI_container);
        view_tab_root = findViewById(R.id.item_baseUI_table);
        if (content != null) {
            fl_container.addView(content);
        }
        radioGroup = (RadioGroup) findViewById(R.id.item_baseUI_mRadioGroup);
        rb_worksite = (RadioButton) findViewById(R.id.rb_baseUI_worksite);
        rb_newscenter = (RadioButton) findViewById(R.id.rb_baseUI_newscenter);
        rb_addressbook = (RadioButton) findViewById(R.id.rb_baseUI_addressbook);
        // The center button gets no field; it is only looked up to attach the listener.
        findViewById(R.id.rb_baseUI_center).setOnClickListener(viewListener);
        rb_worksite.setOnClickListener(viewListener);
        rb_newscenter.setOnClickListener(viewListener);
        rb_addressbook.setOnClickListener(viewListener);
        // Runs after every view field is bound, so subclasses can use them here; tab visibility is
        // applied afterwards, so changing isShowTab here still counts.
        onCreateFinish(savedInstanceState);

        if (isShowTab) {
            view_tab_root.setVisibility(View.VISIBLE);
        } else {
            view_tab_root.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a boxed Boolean, so passing null throws a NullPointerException on unboxing; false
     * hides the whole title bar with GONE.
     */
    public void setTitileViewVisibility(Boolean visibil) {
        if (visibil) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the drawable, sets its bounds to its minimum width and height, and puts it left of the
     * text; setCompoundDrawables draws nothing without bounds set.
     */
    public void setLeftTVSrc(int drawable) {
        Drawable nav_up = getResources().getDrawable(drawable);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        tv_left.setCompoundDrawables(nav_up, null, null, null);
    }

    public void setLeftTVSrc(String src) {
        tv_left.setText(src);
    }

    public TextView getLeftTV() {
        return tv_left;
    }

    /**
     * Same as setLeftTVSrc(int) but places the drawable to the right of the text.
     */
    public void setRightTVSrc(int drawable) {
        Drawable nav_up = getResources().getDrawable(drawable);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        tv_right.setCompoundDrawables(null, null, nav_up, null);
    }

    public void setRightTVSrc(String src) {
        tv_right.setText(src);
    }

    public TextView getRightTV() {
        return tv_right;
    }

    protected void setACTitle(String titleSrc) {
        tv_title.setText(titleSrc);
    }

    protected void setACTitle(int resId) {
        tv_title.setText(resId);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 right after finish turns off the exit animation; startActivity and
        // startActivityForResult below do the same for the enter animation.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        this.overridePendingTransition(0, 0);
    }

    public void setShowTab(boolean isShowTab) {
        this.isShowTab = isShowTab;
    }
}
