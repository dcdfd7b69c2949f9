package com.gallaza.gallazaSdk.CoreSdkInitialization

/**
 * The status string is the backend's identificationStatus value and matches the constant name.
 */
enum class GallazaIdentificationStatus(val status: String) {
    /**
     * Renaming a constant must keep its string, because the string is the backend's value.
     */
    APPROVED("APPROVED"),
    DENIED("DENIED"),
    SUSPECTED("SUSPECTED"),
    REVIEWING("REVIEWING")
}
