/*
 * Holds two nullable authentication result slots, the authentication result and a pending one,
 * with a setter, a getter and clear. The default helpers store, getValue and retrieve all act on
 * the pending slot only, and reset just calls clear.
 */
package app.identification.results.callbacks;

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AuthenticationResultStore {
    @Nullable
    AuthenticationResultResponseInternal getAuthenticationResult();

    @Nullable
    AuthenticationResultResponseInternal getPendingResult();

    void setAuthenticationResult(@Nullable AuthenticationResultResponseInternal result);

    /**
     * Unlike setAuthenticationResult, this setter for the pending slot declares a non-null
     * argument.
     */
    void setPendingResult(@NotNull AuthenticationResultResponseInternal result);

    void clear();

    default void store(@NotNull AuthenticationResultResponseInternal result) {
        setPendingResult(result);
    }

    @Nullable
    default AuthenticationResultResponseInternal getValue() {
        return getPendingResult();
    }

    @Nullable
    default AuthenticationResultResponseInternal retrieve() {
        return getPendingResult();
    }

    default void reset() {
        clear();
    }
}
