/*
 * Fragment version of the activity base: on attach it gets an optional model from setSubject() and
 * subscribes to it, and it offers the same ActManager helpers for named groups of activities.
 */
package com.belrizo.lib.base.core;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.Map;

/**
 * Fragment基类
 */
public abstract class AbstractFragment<Target extends Subject> extends
        Fragment implements Observer<Target> {
    Activity ctx;

    private Subject subject;

    @SuppressWarnings("unchecked")
    @Override
    public Target getModel() {
        return subject != null ? (Target) subject : null;
    }

    @Override
    public Subject setSubject() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        // The model is bound before super.onAttach, so later lifecycle callbacks can use
        // getModel(). The default null skips subscription.
        subject = setSubject();
        if (subject != null) {
            subject.addObserver(this);
        }
        super.onAttach(activity);
    }

    public void finishBox(String bname) {
        ActManager.getActManager().finishBox(bname);
    }

    public ActivityBox getABox(String boxName) {
        ActivityBox actBox = new ActivityBox();
        actBox.box = ActManager.getActManager().getABox(boxName);
        return actBox;
    }

    public class ActivityBox {
        Map<String, Activity> box;

        public void put(Activity act) {
            box.put(act.getClass().getSimpleName(), act);
        }
    }

    @Override
    public void update() {

    }

}
