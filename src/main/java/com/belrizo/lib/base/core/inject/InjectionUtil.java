/*
 * Binds views to an Activity or support Fragment by reflection. inject reads runtime annotations
 * on the object's own fields and methods, looks each id up in the activity or the fragment's root
 * view, and then stores the view or attaches a click listener. All fields are filled before any
 * listener is attached. setDelayTouch and DelayDetector form a separate path that briefly disables
 * a view after a confirmed single tap.
 */
package com.belrizo.lib.base.core.inject;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class InjectionUtil {

	/**
	 * Fields and click methods both cover an Activity or a Fragment.
	 */
	public static void inject(final Object obj) {
		try {
			// 处理字段注解
			Field[] fields = obj.getClass().getDeclaredFields();
			// getDeclaredFields covers only the object's own class, so annotated fields in a
			// superclass stay unset.
			for (final Field field : fields) {
				if (field.isAnnotationPresent(ViewInjection.class)) {
					ViewInjection inject = field.getAnnotation(ViewInjection.class);
					// An IllegalAccessException or IllegalArgumentException thrown here leaves the
					// try block, so the remaining fields and every click binding are skipped; the
					// exception is only printed.
					initializeView(obj, field, inject.value());
				}
			}

			// 处理方法注解
			Method[] methods = obj.getClass().getDeclaredMethods();
			for (final Method method : methods) {
				if (method.isAnnotationPresent(OnViewClick.class)) {
					final OnViewClick onViewClick = method.getAnnotation(OnViewClick.class);
					final int[] ids = onViewClick.value();
					method.setAccessible(true);
					for (final int id : ids) {
						// Each view is looked up once, when inject runs, so the layout or the
						// fragment view must already exist.
						final View view = obj instanceof Activity ? ((Activity) obj).findViewById(id)
								: ((Fragment) obj).getView().findViewById(id);
						view.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									// The annotated method must take exactly one View parameter; a
									// mismatch fails at click time and is only printed.
									method.invoke(obj, v);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null and leaves the field unchanged when obj is neither an Activity nor a Fragment.
	 */
	private static View initializeView(Object obj, Field field, int id) throws IllegalAccessException {
		View view = null;
		field.setAccessible(true);
		if (obj instanceof Activity) {
			Activity act = (Activity) obj;
			view = act.findViewById(id);
			field.set(obj, view);
		} else if (obj instanceof Fragment) {
			Fragment fragment = (Fragment) obj;
			view = fragment.getView().findViewById(id);
			field.set(fragment, view);
		}
		return view;
	}

	private static void setDelayTouch(Activity act, View view) {
		if (view != null) {
			final GestureDetector detector = new GestureDetector(act, new DelayDetector(view));
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return detector.onTouchEvent(event);
				}
			});
		}
	}

	static class DelayDetector extends SimpleOnGestureListener {

		View view;

		public DelayDetector(View view) {
			this.view = view;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// After a confirmed single tap the view is disabled for 50 ms, so taps in that window
			// are dropped until the posted runnable re-enables it.
			view.setEnabled(false);
			view.postDelayed(new Runnable() {

				@Override
				public void run() {
					view.setEnabled(true);
				}
			}, 50);
			return super.onSingleTapConfirmed(e);
		}
	}

}
