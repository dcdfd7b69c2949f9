package app.liveness.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

/**
 * Response from the session token endpoint containing the session token.
 */
public final class SessionTokenResponse {
    @Expose
    @SerializedName("sessionToken")
    @Nullable
    private String sessionToken;

    @Nullable
    public final String getSessionToken() {
        return this.sessionToken;
    }
}
