/*
 * A singleton whose getCurrentResult fetches the ApiService component from ComponentRegistry anew
 * on each call.
 */
package app.di;

import app.api.ApiService;
import app.api.ComponentRegistry;

import org.jetbrains.annotations.NotNull;

public final class SdkHolder {

    public static final SdkHolder INSTANCE = new SdkHolder();

    private SdkHolder() {
    }

    @NotNull
    public final ApiService getCurrentResult() {
        return ComponentRegistry.Companion.getComponent();
    }
}
