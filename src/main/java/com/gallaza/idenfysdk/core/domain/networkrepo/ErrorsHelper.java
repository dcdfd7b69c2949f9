package com.gallaza.idenfysdk.core.domain.networkrepo;

import android.content.Context;

import com.gallazaSdk.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The error identifiers that the SDK reports to the host (the backend's own, such as
 * TOKEN_NOT_VALID, and those the SDK raises itself), and the message shown for each.
 */
public final class ErrorsHelper {

    public static final String TOKEN_NOT_VALID_IDENTIFIER = "TOKEN_NOT_VALID";
    public static final String TOO_MANY_REATTEMPTS_IDENTIFIER = "TOO_MANY_REATTEMPTS";
    public static final String ASSERTION_ERROR_IDENTIFIER = "ASSERTION_ERROR";
    public static final String GALLAZA_SERVER_ERROR_IDENTIFIER = "GALLAZA_SERVER_ERROR";
    public static final String MALFORMED_JSON_IDENTIFIER = "MALFORMED_JSON";
    public static final String FACE_LIVENESSS_ERROR_IDENTIFIER = "FACE_LIVENESSS_ERROR";
    public static final String LIVENESS_SDK_NOT_INTEGRATED = "LIVENESS_SDK_NOT_INTEGRATED";

    /**
     * Filled once in the static block and never changed afterwards; class initialisation makes the
     * full map visible to any thread that uses it.
     */
    private static final Map<String, Integer> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(TOKEN_NOT_VALID_IDENTIFIER, R.string.gallaza_error_message_token_not_valid);
        MESSAGES.put(TOO_MANY_REATTEMPTS_IDENTIFIER, R.string.gallaza_error_message_too_many_reattempts);
        MESSAGES.put(ASSERTION_ERROR_IDENTIFIER, R.string.gallaza_error_message_assertion_error);
        MESSAGES.put(GALLAZA_SERVER_ERROR_IDENTIFIER, R.string.gallaza_error_message_server_error);
        MESSAGES.put(MALFORMED_JSON_IDENTIFIER, R.string.gallaza_error_message_malformed_json);
        MESSAGES.put(FACE_LIVENESSS_ERROR_IDENTIFIER, R.string.gallaza_error_message_face_liveness_error);
        MESSAGES.put(LIVENESS_SDK_NOT_INTEGRATED, R.string.gallaza_error_message_liveness_sdk_not_integrated);
    }

    /**
     * Only static members; no instances are made.
     */
    private ErrorsHelper() {
    }

    /**
     * An identifier without a message of its own (any other backend identifier) gets the default
     * message.
     */
    public static String getErrorMessageFromIdentifier(Context context, String identifier) {
        // Lookups are exact and case-sensitive; a null identifier finds no entry and so also gets
        // the default message.
        Integer message = MESSAGES.get(identifier);
        // context must not be null; the message is resolved in its current locale.
        return context.getString(message != null ? message : R.string.gallaza_error_message_default);
    }
}
