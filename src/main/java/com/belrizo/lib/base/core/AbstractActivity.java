/*
 * Base activity that ties a screen to an optional model, to the shared ActManager registry and to
 * network-state callbacks. onCreate registers the activity with ActManager, then asks setSubject()
 * for a model and subscribes to it if one is returned, so the model can call back into update() or
 * other public methods. It also offers double-press-to-exit timing and keeps connectivity in
 * networkable and netType.
 */
package com.belrizo.lib.base.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.Map;

public abstract class AbstractActivity<Target extends Subject> extends
        FragmentActivity implements Observer<Target>, NetChangeObserver {
    Activity ctx;
    private Subject subject;

    /* 网络相关属性 */
    /** 用于标记，判断用户是否可以操作该Activity */
    public boolean networkable;
    /** 记录网络链接类型 */
    public NetType netType;

    public abstract int setLayoutRes();

    public abstract void onCreateFinish(Bundle savedInstanceState);

    @SuppressWarnings("unchecked")
    @Override
    public Target getModel() {
        // Returns the object from setSubject() cast to Target, or null when none was supplied, as
        // by default.
        return subject != null ? (Target) subject : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActManager.getActManager().addActivity(this);
        // The default setSubject() returns null, so no subscription happens unless a subclass
        // overrides it.
        subject = setSubject();
        if (subject != null) {
            subject.addObserver(this);
        }
    }

    public void finishBox(String bname) {
        ActManager.getActManager().finishBox(bname);
    }

    public ActivityBox getABox(String boxName) {
        ActivityBox actBox = new ActivityBox();
        actBox.box = ActManager.getActManager().getABox(boxName);
        return actBox;
    }

    public void finishActivity(Activity activity) {
        ActManager.getActManager().finishActivity(activity);
    }

    public void finishActivity(Class<?> clazz) {
        ActManager.getActManager().finishActivity(clazz);
    }

    public class ActivityBox {
        Map<String, Activity> box;

        public void put(Activity act) {
            // Keys by simple class name, so putting a second activity of the same class replaces
            // the first entry.
            box.put(act.getClass().getSimpleName(), act);
        }
    }

    @Override
    public void update() {

    }

    @Override
    public Subject setSubject() {
        return null;
    }

    private long mFirstClickTime = 0;

    /**
     * 2000ms内再次点击时返回true
     */
    public boolean onDoubleClickExit() {
        return onDoubleClickExit(2000);
    }

    /**
     * intervalTime内再次点击时返回true
     */
    public boolean onDoubleClickExit(long intervalTime) {
        long nowTime = System.currentTimeMillis();
        boolean flag = false;
        // Example with 2000ms: a press at t=10000 stores 10000, shows the toast and returns false.
        // A press at t=11500 is 1500ms later and returns true. mFirstClickTime is not reset on
        // true, so a press at t=12500 (2500ms later) starts over.
        if ((nowTime - mFirstClickTime) > intervalTime) {
            mFirstClickTime = nowTime;
            doubleExitCallBack();
        } else {
            flag = true;
        }
        return flag;
    }

    public void doubleExitCallBack() {
        Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
    }

    /*********************************netWork********************************/
    @Override
    public void onConnect(NetType type) {
        networkable = true;
        netType = type;
    }

    @Override
    public void onDisConnect() {
        // netType keeps the last connected type after a disconnect.
        networkable = false;
    }

}
