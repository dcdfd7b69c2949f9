package com.gallaza.gallazaSdk.identificationresults.domain.models

/**
 * Where an error identifier leads on the results screen.
 */
enum class NavigationEnum {
    SESSION_EXPIRED,
    TOO_MANY_ATTEMPTS,
    ERROR
}
