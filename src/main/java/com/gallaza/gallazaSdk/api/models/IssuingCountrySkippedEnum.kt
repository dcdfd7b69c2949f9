/*
 * Two-value enum with no payload, distinguishing IssuingCountrySkipped from
 * IssuingCountryNotSkipped.
 */
package com.gallaza.gallazaSdk.api.models

enum class IssuingCountrySkippedEnum {
    IssuingCountrySkipped,
    IssuingCountryNotSkipped
}
