/*
 * Singleton whose static log discards every message, null included, and no instance is needed to
 * call it.
 */
package app.identification.results.callbacks;

import org.jetbrains.annotations.Nullable;

public final class EmptyLogger {
    public static final EmptyLogger INSTANCE = new EmptyLogger();

    private EmptyLogger() {
    }

    // Intentionally does nothing.
    public static void log(@Nullable String message) {
    }
}
