package app.identifier.redirect;

import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod;

public final class InitMethodSwitchMap {

    /**
     * Look up by ordinal(); an enum constant without an entry reads 0 and falls to the switch's
     * default branch.
     */
    public static final int[] $SwitchMap$com$gallaza$gallazaSdk$innersdkinitialization$GallazaInitializationMethod;

    // Maps each GallazaInitializationMethod constant to its switch case index.
    static {
        $SwitchMap$com$gallaza$gallazaSdk$innersdkinitialization$GallazaInitializationMethod = new int[GallazaInitializationMethod.values().length];
        $SwitchMap$com$gallaza$gallazaSdk$innersdkinitialization$GallazaInitializationMethod[GallazaInitializationMethod.WITH_MANUAL_RESULTS.ordinal()] = 1;
        $SwitchMap$com$gallaza$gallazaSdk$innersdkinitialization$GallazaInitializationMethod[GallazaInitializationMethod.REGULAR.ordinal()] = 2;
    }
}
