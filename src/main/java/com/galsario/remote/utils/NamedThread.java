/*
 * Names each subclass thread after its class's simple name, so an anonymous subclass Outer$1 is
 * named "1". setTag writes a static field, changing the tag for every instance.
 */
package com.galsario.remote.utils;

public abstract class NamedThread extends Thread {
    private static String tag = "ST-Main";

    public NamedThread() {
        super();
        setName(simpleName(this.getClass()));
    }

    public static String simpleName(Class cls) {
        String name = cls.getName();
        String subName = name.substring(name.lastIndexOf(".") + 1);
        subName = subName.substring(subName.lastIndexOf("$") + 1);
        return subName;
    }

    protected void setTag(String logTag) {
        tag = logTag;
    }

    public abstract void run();
}
