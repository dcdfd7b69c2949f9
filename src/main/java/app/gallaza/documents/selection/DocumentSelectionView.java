/*
 * Receives a chosen document type along with the text view, context and view supplied by the
 * caller.
 */
package app.gallaza.documents.selection;

import android.content.Context;
import android.view.View;

import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView;
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass;

import org.jetbrains.annotations.NotNull;

public interface DocumentSelectionView {

    void onDocumentTypeSelected(@NotNull DocumentTypeClass documentTypeClass, @NotNull GallaZaTextView gallazaTextView, @NotNull Context context, @NotNull View view);
}
