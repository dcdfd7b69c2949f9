/*
 * Lists the inner SDK's two initialization methods, each with its name string.
 */
package com.gallaza.gallazaSdk.innersdkinitialization

internal enum class GallazaInitializationMethod(val gallazaInitializationMethod: String) {
    REGULAR("REGULAR"),
    WITH_MANUAL_RESULTS("WITH_MANUAL_RESULTS");
}
