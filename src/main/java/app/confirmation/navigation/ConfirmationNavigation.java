package app.confirmation.navigation;

import com.gallaza.gallazaSdk.confirmation.domain.models.BackNavigationFromConfirmationViewEnum;

import org.jetbrains.annotations.NotNull;

/**
 * Defines the contract for handling back-press navigation
 * originating from the confirmation view.
 */
public interface ConfirmationNavigation {
    /**
     * Returns the action to take when a back-press is initiated
     * from the confirmation view.
     *
     * @return A non-null enum representing the required back action,
     * e.g. navigating to country selection, to document selection, or closing the SDK.
     */
    @NotNull BackNavigationFromConfirmationViewEnum getBackNavigation();
}
