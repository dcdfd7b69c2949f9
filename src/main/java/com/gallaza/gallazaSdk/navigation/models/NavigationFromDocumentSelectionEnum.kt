/*
 * Names the two outcomes from document selection: country selection or closing the SDK.
 */
package com.gallaza.gallazaSdk.navigation.models

enum class NavigationFromDocumentSelectionEnum{
    NavigateToCountrySelection, CloseSDK
}
