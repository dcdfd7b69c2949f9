/*
 * Makes IdentifierStoreImpl usable under the second name SessionStore.
 */
package app.identifier.store

typealias SessionStore = IdentifierStoreImpl
