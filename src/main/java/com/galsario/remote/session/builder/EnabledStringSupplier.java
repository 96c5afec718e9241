/*
 * Supplies a string that reads as the given value when enabled and as an empty string otherwise,
 * and fromBean enables the server's hostname only for shared-category servers.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.utils.CategoryUtils;

public class EnabledStringSupplier implements StringProvider {
    private final boolean enabled;
    private final String value;

    public EnabledStringSupplier(boolean enabled, String value) {
        this.enabled = enabled;
        this.value = value;
    }

    public static EnabledStringSupplier fromBean(@NonNull ServerBean from) {
        final boolean enabled = CategoryUtils.isSharedCategory(from.getCategory());
        return new EnabledStringSupplier(enabled, from.getHostname());
    }

    @Override
    public String get() {
        return enabled ? value : "";
    }
}
