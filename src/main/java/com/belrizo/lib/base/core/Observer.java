/*
 * View side of the model binding: setSubject() supplies the model and getModel() returns it typed.
 */
package com.belrizo.lib.base.core;

/**
 * 观察者接口
 */
public interface Observer<Target extends Subject> {
	/**
	 * 更新视图
	 */
	void update();

	Target getModel();

	Subject setSubject();
}
