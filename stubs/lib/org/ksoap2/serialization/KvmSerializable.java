package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * Stand-in for ksoap2's KvmSerializable (ksoap2 is not served): a record written as one element
 * per property. A property whose value is null is left out.
 */
public interface KvmSerializable {
    int getPropertyCount();

    Object getProperty(int index);

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
