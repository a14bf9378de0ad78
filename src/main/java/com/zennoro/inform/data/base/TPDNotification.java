/*
 * Carries an array UID together with the classes a notification concerns, and answers whether a
 * given class, or any of several, is among them. The list constructor stores the caller's list
 * itself rather than a copy. Later changes to that list therefore show through getClasses and
 * contains.
 */
package com.zennoro.inform.data.base;

import java.util.ArrayList;
import java.util.List;

public class TPDNotification {

    public TPDNotification(String arrayUID, Class cls) {
        this.arrayUID = arrayUID;
        this.classes = new ArrayList<Class>();
        classes.add(cls);
    }

    public TPDNotification(String arrayUID, List<Class> classes) {
        this.arrayUID = arrayUID;
        this.classes = classes;
    }

    public String getArrayUID() {
        return arrayUID;
    }

    public List<Class> getClasses() {
        return classes;
    }
    
    /**
     * Gives false when the list is null, which only the list constructor can cause.
     */
    public boolean contains(Class cls) {
        if (classes != null) {
            return classes.contains(cls);
        } else {
            return false;
        }
    }

    /**
     * Returns true on the first class found; an empty array gives false.
     */
    public boolean contains(Class[] classes) {
        if (this.classes != null) {
            for (Class cls : classes) {
                if (this.classes.contains(cls)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("Notification");
        buf.append(" (");
        buf.append(arrayUID);
        buf.append(")");
        return buf.toString();
    }

    private String arrayUID = null;
    private List<Class> classes = null;
}
