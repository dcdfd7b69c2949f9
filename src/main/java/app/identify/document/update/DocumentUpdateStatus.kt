/*
 * Lists three stages of a document update, Idle, Pending and Done, none of which carry data.
 */
package app.identify.document.update

sealed class DocumentUpdateStatus {
    object Idle : DocumentUpdateStatus()
    object Pending : DocumentUpdateStatus()
    object Done : DocumentUpdateStatus()
}
