package com.gallaza.gallazaSdk.core.ui.view

/** GallazaResultActivity's name for LocaleAwareActivity. */
typealias GallazaLocaleActivity = LocaleAwareActivity
