/*
 * Lookup from a GallazaInitializationMethod ordinal to a case number: WITH_MANUAL_RESULTS gives 1,
 * REGULAR gives 2, and any other constant reads 0.
 */
package app.identifier.redirect;

import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod;

public final class InitMethodSwitchMap {

    public static final int[] INITIALIZATION_METHOD_CASES;

    // Maps each GallazaInitializationMethod constant to its switch case index.
    static {
        INITIALIZATION_METHOD_CASES = new int[GallazaInitializationMethod.values().length];
        INITIALIZATION_METHOD_CASES[GallazaInitializationMethod.WITH_MANUAL_RESULTS.ordinal()] = 1;
        INITIALIZATION_METHOD_CASES[GallazaInitializationMethod.REGULAR.ordinal()] = 2;
    }
}
