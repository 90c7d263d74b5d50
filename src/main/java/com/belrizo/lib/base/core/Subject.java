/*
 * Model side of the binding: observers register and unregister, and notifications call either
 * update() or a named method with data.
 */
package com.belrizo.lib.base.core;

/**
 * 被观察者的抽象
 */
public interface Subject {

	<T extends Observer<?>> void addObserver(T obs);

	<T extends Observer<?>> void delateObserver(T obs);

	/**
	 * 更新视图
	 */
	void notifyObserves();

	void notifyObserves(Object data, String methodName);

	void notifyObserves(Class<?> dataClassType, Object data, String methodName);

	/* callBacks */
	void dataCallback();

	void dataCallback(Class<?> dataClassType, Object data, String methodName);
}
