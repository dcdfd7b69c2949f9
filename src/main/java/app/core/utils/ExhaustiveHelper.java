/*
 * A single generic method that hands back its argument as the same type.
 */
package app.core.utils;

public final class ExhaustiveHelper {

    public static final <T> T identity(T t) {
        return t;
    }
}
