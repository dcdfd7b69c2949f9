/*
 * Maps NavigationEnum ordinals to case numbers once, at class initialization: SESSION_EXPIRED 1,
 * TOO_MANY_ATTEMPTS 2, ERROR 3.
 */
package app.identification.results.navigation.mappings;

import com.gallaza.gallazaSdk.identificationresults.domain.models.NavigationEnum;

// Ordinal lookup table for switches over NavigationEnum.
public final class NavigationEnumMapping {
    public static final int[] $SwitchMap$com$gallaza$gallazaSdk$identificationresults$domain$models$NavigationEnum;

    static {
        // There is one slot per NavigationEnum constant, and any constant left unassigned reads 0,
        // which no listed case uses, so a lookup of it matches none of the three.
        $SwitchMap$com$gallaza$gallazaSdk$identificationresults$domain$models$NavigationEnum = new int[NavigationEnum.values().length];
        $SwitchMap$com$gallaza$gallazaSdk$identificationresults$domain$models$NavigationEnum[NavigationEnum.SESSION_EXPIRED.ordinal()] = 1;
        $SwitchMap$com$gallaza$gallazaSdk$identificationresults$domain$models$NavigationEnum[NavigationEnum.TOO_MANY_ATTEMPTS.ordinal()] = 2;
        $SwitchMap$com$gallaza$gallazaSdk$identificationresults$domain$models$NavigationEnum[NavigationEnum.ERROR.ordinal()] = 3;
    }
}
