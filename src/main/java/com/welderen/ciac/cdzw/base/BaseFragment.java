package com.welderen.ciac.cdzw.base;

import com.belrizo.lib.base.core.AbstractFragment;
import com.belrizo.lib.base.core.Subject;

/**
 * <p>
 *      模板Fragment，规范基本写法
 * </p>
 */
public class BaseFragment<Target extends Subject> extends AbstractFragment<Target> {

}
