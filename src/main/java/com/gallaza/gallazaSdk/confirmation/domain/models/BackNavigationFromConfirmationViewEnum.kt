/*
 * Enumerates three back-navigation outcomes: document selection, country selection, or closing the
 * SDK.
 */
package com.gallaza.gallazaSdk.confirmation.domain.models

enum class BackNavigationFromConfirmationViewEnum {
    NavigateToDocumentSelection,
    NavigateToCountrySelection,
    CloseSDK
}
