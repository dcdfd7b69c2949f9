/*
 * Three back-press outcomes: document selection, country selection, or closing the SDK.
 */
package com.gallaza.gallazaSdk.camerasession.domain.model.event

enum class HandleBackActionFromCameraSessionEnum {
    NavigateToDocumentSelection,
    NavigateToCountrySelection,
    CloseSDK
}
