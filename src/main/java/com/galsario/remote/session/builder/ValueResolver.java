/*
 * Chooses between a default string and an override string by a flag, and turns the chosen one into
 * a long through ObjectUtils.toLong together with the index; setters chain, and until
 * setUseOverride(true) is called the default is used.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.utils.ObjectUtils;

public final class ValueResolver {
    private int index;
    private String defaultValue;
    private String overrideValue;
    private boolean useOverride;


    public long resolve() {
        // With useOverride false the override is ignored even if set, and a string never set
        // reaches toLong as null.
        return ObjectUtils.toLong(useOverride ? overrideValue : defaultValue, index);
    }

    public ValueResolver setUseOverride(boolean useOverride) {
        this.useOverride = useOverride;
        return this;
    }

    public ValueResolver setIndex(int index) {
        this.index = index;
        return this;
    }

    public ValueResolver setOverrideValue(String overrideValue) {
        this.overrideValue = overrideValue;
        return this;
    }

    public ValueResolver setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }
}
