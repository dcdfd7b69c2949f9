package com.gallaza.gallazaSdk.core.ui.view

/** IdentificationFlowActivity's name for GallazaResultActivity. */
typealias IdentificationResultActivity = GallazaResultActivity
