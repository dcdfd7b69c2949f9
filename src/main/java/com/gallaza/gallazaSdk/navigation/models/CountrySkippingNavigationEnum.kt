/*
 * Names four navigation outcomes: document selection, country selection, camera, or closing the
 * SDK.
 */
package com.gallaza.gallazaSdk.navigation.models

enum class CountrySkippingNavigationEnum{
    NavigateToDocumentSelection, NavigateToCountrySelection, CloseSDK, NavigateToCameraForAnalyzation
}
