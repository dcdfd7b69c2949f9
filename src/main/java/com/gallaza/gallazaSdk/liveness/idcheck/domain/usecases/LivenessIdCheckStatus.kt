/*
 * Enrollment progress steps the presenter publishes, starting from NOT_STARTED.
 */
package com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases

internal enum class LivenessIdCheckStatus {
    NOT_STARTED,
    STARTED,
    FINISHED
}
