/*
 * Branding flags; immediateRedirect is false unless a value is passed.
 */
package com.gallaza.idenfysdk.core.networking.models.responseBodies

data class Personalisation(val showBranding: Boolean, val showLogo: Boolean, val immediateRedirect: Boolean = false)
