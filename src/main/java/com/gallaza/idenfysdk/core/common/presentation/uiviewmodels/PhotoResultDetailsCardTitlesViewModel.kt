package com.gallaza.idenfysdk.core.common.presentation.uiviewmodels

/**
 * String resources of the photo result's details card; without a second title the card is hidden.
 */
class PhotoResultDetailsCardTitlesViewModel(val photoResultCardTitle: Int?, val photoResultCardTitleSecond: Int?)
