/*
 * Base model that keeps a list of observers and calls them back by reflection, so it can invoke
 * any public observer method by name with one argument or none. The dataCallback overloads lead
 * into notifyObserves, which takes a snapshot of the list and calls notifyObserve for each
 * observer. notifyObserve finds the method from the name and data type and swallows reflection
 * failures, so an observer lacking the method is skipped silently.
 */
package com.belrizo.lib.base.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * 模型基类,观察者模式的实现,通过反射回调观察者方法
 */
public abstract class AbstractMode implements Subject {

    /**
     * 记录观察者
     */
    private Vector<Object> mObs;

    public AbstractMode() {
        mObs = new Vector<Object>();
    }

    public <T extends Observer<?>> void addObserver(T obs) {
        // Duplicates by equals are ignored, so an observer is called once per notification.
        if (!mObs.contains(obs)) {
            mObs.addElement(obs);
        }
    }

    public <T extends Observer<?>> void delateObserver(T obs) {
        if (mObs.contains(obs)) {
            mObs.removeElement(obs);
        }
    }

    /**
     * 通知观察者进行更新(调用观察者update方法)
     */
    public void notifyObserves() {
        // Iterating a snapshot lets an update() add or remove observers without disturbing this
        // loop.
        Object[] mObsLocal = mObs.toArray();
        for (int i = 0; i < mObsLocal.length; i++) {
            Observer<?> obs = (Observer<?>) mObsLocal[i];
            obs.update();
        }
    }

    /**
     *
     * @param data
     *         传递数据
     * @param methodName
     *         观察者回调方法名
     */

    public void notifyObserves(Object data, String methodName) {
        // data must be non-null because its runtime class is read here.
        notifyObserves(data.getClass(), data, methodName);
    }

    /**
     *
     * @param dataClassType
     *         传递数据的数据类型
     * @param data
     *         传递数据
     * @param methodName
     *         观察者回调方法名
     */

    public void notifyObserves(Class<?> dataClassType, Object data,
                               String methodName) {
        Object[] arrLocal;
        synchronized (this) {
            arrLocal = mObs.toArray();
        }
        // Observers are called in reverse order of registration.
        for (int i = arrLocal.length - 1; i >= 0; i--) {
            notifyObserve((Observer<?>) arrLocal[i], dataClassType, data,
                    methodName);
        }
    }

    private void notifyObserve(Observer<?> obs, Class<?> dataClassType,
                               Object data, String methodName) {
        try {
            if (obs != null) {
                Class<? extends Observer> viewClassType = obs.getClass();
                // 获取观察者的方法
                if (methodName.equals("update")) {
                    // Under the name update the parameter type is forced to Object, so a
                    // one-argument handler must be declared as update(Object).
                    dataClassType = Object.class;
                } else {
                    // getMethod needs an exact parameter-type match, and the runtime class of data
                    // wins here. A handler declared with a supertype of data is not found.
                    dataClassType = data != null ? data.getClass()
                            : dataClassType;
                }
                // Example: dataCallback() becomes dataCallback(new NullObject(), "update"),
                // arrives here with a NullObject and calls the no-argument update().
                if (data instanceof NullObject) {
                    Method viewMethod = viewClassType.getMethod(methodName);
                    viewMethod.invoke(obs);
                } else {
                    Method viewMethod = viewClassType.getMethod(methodName,
                            dataClassType);
                    viewMethod.invoke(obs, data);
                }
            }
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    @Override
    public synchronized void dataCallback() {
        dataCallback("update");
    }

    /**
     * Looks up update(Object), so observers that have only the interface's update() are skipped.
     */
    public synchronized void dataCallback(Object data) {
        notifyObserves(data, "update");
    }

    public synchronized void dataCallback(Object data, String methodName) {
        if (data == null)
            throw new NullPointerException(
                    "传递的数据不能为空，如果传递了空数据则需要使用：public synchronized void dataCallback(Class<?> dataClassType, Object data, String method)");
        dataCallback(data.getClass(), data, methodName);
    }

    public synchronized void dataCallback(String methodName) {
        dataCallback(new NullObject(), methodName);
    }

    /**
     * Sends null data: the lookup uses dataClassType and the method is invoked with a null
     * argument.
     */
    public synchronized void dataCallback(Class<?> dataClassType, String methodName) {
        dataCallback(dataClassType, null, methodName);
    }

    @Override
    public synchronized void dataCallback(Class<?> dataClassType, Object data,
                                          String methodName) {
        notifyObserves(dataClassType, data, methodName);
    }

    /**
     * Marks a call with no argument: notifyObserve invokes the named method without parameters
     * when data is an instance.
     */
    static class NullObject {

    }
}
