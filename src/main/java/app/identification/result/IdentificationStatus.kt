/*
 * Two-state flag that tells a running identification from a stopped one.
 */
package app.identification.result

sealed class IdentificationStatus {
    object Running : IdentificationStatus()
    object Stopped : IdentificationStatus()
}
