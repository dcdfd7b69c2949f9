/*
 * Maps each of twelve GallazaLocaleEnum constants to a fixed case number on class initialization,
 * in listing order: LT 1, PL 2, EN 3, RU 4, RO 5, LV 6, FR 7, IT 8, DE 9, ES 10, SV 11, BG 12.
 */
package app.identification.results.support;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum;

// Ordinal lookup table for switches over GallazaLocaleEnum.
public final class LocaleEnumMapping {
    public static final int[] $SwitchMap$com$gallaza$gallazaSdk$CoreSdkInitialization$GallazaLocaleEnum;

    static {
        // The array is sized to every locale constant, and any constant not assigned below keeps
        // 0, so it matches none of the numbered cases.
        $SwitchMap$com$gallaza$gallazaSdk$CoreSdkInitialization$GallazaLocaleEnum = new int[GallazaLocaleEnum.values().length];
        $SwitchMap$com$gallaza$gallazaSdk$CoreSdkInitialization$GallazaLocaleEnum[GallazaLocaleEnum.LT.ordinal()] = 1;
        $SwitchMap$com$gallaza$gallazaSdk$CoreSdkInitialization$GallazaLocaleEnum[GallazaLocaleEnum.PL.ordinal()] = 2;
        $SwitchMap$com$gallaza$gallazaSdk$CoreSdkInitialization$GallazaLocaleEnum[GallazaLocaleEnum.EN.ordinal()] = 3;
        $SwitchMap$com$gallaza$gallazaSdk$CoreSdkInitialization$GallazaLocaleEnum[GallazaLocaleEnum.RU.ordinal()] = 4;
        $SwitchMap$com$gallaza$gallazaSdk$CoreSdkInitialization$GallazaLocaleEnum[GallazaLocaleEnum.RO.ordinal()] = 5;
        $SwitchMap$com$gallaza$gallazaSdk$CoreSdkInitialization$GallazaLocaleEnum[GallazaLocaleEnum.LV.ordinal()] = 6;
        $SwitchMap$com$gallaza$gallazaSdk$CoreSdkInitialization$GallazaLocaleEnum[GallazaLocaleEnum.FR.ordinal()] = 7;
        $SwitchMap$com$gallaza$gallazaSdk$CoreSdkInitialization$GallazaLocaleEnum[GallazaLocaleEnum.IT.ordinal()] = 8;
        $SwitchMap$com$gallaza$gallazaSdk$CoreSdkInitialization$GallazaLocaleEnum[GallazaLocaleEnum.DE.ordinal()] = 9;
        $SwitchMap$com$gallaza$gallazaSdk$CoreSdkInitialization$GallazaLocaleEnum[GallazaLocaleEnum.ES.ordinal()] = 10;
        $SwitchMap$com$gallaza$gallazaSdk$CoreSdkInitialization$GallazaLocaleEnum[GallazaLocaleEnum.SV.ordinal()] = 11;
        // For example, BG's ordinal indexes the slot set here, so a lookup returns 12 no matter
        // where BG is declared in the enum.
        $SwitchMap$com$gallaza$gallazaSdk$CoreSdkInitialization$GallazaLocaleEnum[GallazaLocaleEnum.BG.ordinal()] = 12;
    }
}
