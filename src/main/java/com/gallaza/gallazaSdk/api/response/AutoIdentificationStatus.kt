/*
 * Automatic identification outcomes; each status string equals its constant name exactly.
 */
package com.gallaza.gallazaSdk.api.response

enum class AutoIdentificationStatus(val status: String) {
    APPROVED("APPROVED"),
    FAILED("FAILED"),
    UNVERIFIED("UNVERIFIED")
}
