/*
 * Manual identification states; each status string equals its constant name.
 */
package com.gallaza.gallazaSdk.identificationresults.data.models

enum class InternalManualIdentificationStatus(val status: String) {
    INACTIVE("INACTIVE"),
    WAITING("WAITING"),
    APPROVED("APPROVED"),
    FAILED("FAILED")
}
