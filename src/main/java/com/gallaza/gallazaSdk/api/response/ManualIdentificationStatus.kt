/*
 * Manual outcomes; status strings must match constant names for unparceling.
 */
package com.gallaza.gallazaSdk.api.response

enum class ManualIdentificationStatus(val status: String) {
    APPROVED("APPROVED"),
    FAILED("FAILED"),
    WAITING("WAITING"),
    INACTIVE("INACTIVE")
}
