/*
 * Immutable result holding whether a verification passed; the receivedFromServer argument is
 * accepted but not stored.
 */
package com.gallaza.gallazaSdk.identificationresults.data.models;

public final class VerificationResult {

    private final boolean verified;

    public VerificationResult(boolean receivedFromServer, boolean verified) {
        this.verified = verified;
    }

    public final boolean getVerified() {
        return verified;
    }
}
