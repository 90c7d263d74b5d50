/*
 * A SOAP record of four string properties. The values are fixed at construction, and the names
 * come from NAMES at the same index.
 */
package com.obrenor.raapi.implement;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

/**
 * 证书申请者的用户信息，作为SOAP属性userInfo发送。
 */
public class UserInfo implements KvmSerializable {
    /**
     * This order has to match the constructor's slots. getPropertyInfo names index i with
     * NAMES[i], so a swap would send each value under the wrong name.
     */
    private static final String[] NAMES = {"userName", "userEmail", "userOrganization", "userOrgUnit"};
    private final Object[] values = new Object[NAMES.length];

    public UserInfo(String userName, String userEmail, String userOrganization, String userOrgUnit) {
        values[0] = userName;
        values[1] = userEmail;
        values[2] = userOrganization;
        values[3] = userOrgUnit;
    }

    @Override
    public int getPropertyCount() {
        return NAMES.length;
    }

    @Override
    public Object getProperty(int index) {
        return values[index];
    }

    @Override
    public void setProperty(int index, Object value) {
        // Replaces a value by index; only 0 to 3 exist, and any other index throws
        // ArrayIndexOutOfBoundsException.
        values[index] = value;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        info.setName(NAMES[index]);
        info.setType(String.class);
    }
}
