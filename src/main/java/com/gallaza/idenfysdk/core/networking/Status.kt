/*
 * Loading states for Resource; Resource's factories create every state except ERROR.
 */
package com.gallaza.idenfysdk.core.networking

enum class Status {
    SUCCESS,
    ERROR,
    LOADING,
    EMPTY
}
