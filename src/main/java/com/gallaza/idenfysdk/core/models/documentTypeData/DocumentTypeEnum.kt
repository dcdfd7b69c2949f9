/*
 * Document kinds that DocumentType and DocumentTypeClass carry as their type.
 */
package com.gallaza.idenfysdk.core.models.documentTypeData

enum class DocumentTypeEnum {
    PASSPORT,
    ID_CARD,
    DRIVER_LICENSE,
    RESIDENCE_PERMIT,
    OTHER
}
