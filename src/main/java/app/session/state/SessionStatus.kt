package app.session.state

/**
 * Closed hierarchy of session states; only Empty is declared here.
 */
sealed class SessionStatus {
    /**
     * Stateless singleton, so every reference is the same instance.
     */
    internal object Empty : SessionStatus()

    // The user asked to close the SDK; the V2 close dialog answers it
    object CloseRequested : SessionStatus()
}
