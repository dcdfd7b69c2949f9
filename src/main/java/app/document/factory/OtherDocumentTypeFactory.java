/*
 * Creates the OTHER document type with the front, back and face steps, each passed by its toString
 * name.
 */
package app.document.factory;

import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass;
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum;
import com.gallaza.idenfysdk.core.models.documentTypeData.Step;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class OtherDocumentTypeFactory {

    @NotNull
    public final DocumentTypeClass createOtherDocumentType() {
        // The same three steps go into two separate mutable lists, so changing one list leaves the
        // other intact.
        return new DocumentTypeClass(DocumentTypeEnum.OTHER,
                CollectionsKt.mutableListOf(Step.FRONT.toString(), Step.BACK.toString(), Step.FACE.toString()),
                CollectionsKt.mutableListOf(Step.FRONT.toString(), Step.BACK.toString(), Step.FACE.toString()));
    }
}
