package com.gallaza.gallazaSdk.sharedcamerasession.ui.model

import android.graphics.Bitmap
import com.gallaza.gallazaSdk.camerasession.ui.model.CroppingArea
import com.gallaza.gallazaSdk.camerasession.ui.model.DocumentBoundsModel

/**
 * @param documentImage document image
 * @param currentDocumentStep Which step was taken before photo was captured
 * @param croppingArea Area where image was finally cropped
 * @param rectangleCoordinates Screen coordinates of photo when it was cropped
 * @param isImageUploaded Whether image was successfully uploaded
 */
class CameraSessionImageResult(
    var documentImage: Bitmap,
    var currentDocumentStep: String?,
    var croppingArea: CroppingArea,
    var rectangleCoordinates: DocumentBoundsModel?,
    var isImageUploaded: Boolean,
) {

    /**
     * Prints the bitmap's default string, not its pixels.
     */
    override fun toString(): String {
        return "CameraSessionImageResultSize" +
                "(documentImage=$documentImage, " +
                "currentDocumentStep=$currentDocumentStep, " +
                "croppingArea=$croppingArea, " +
                "rectangleCoordinates=$rectangleCoordinates, " +
                "isImageUploaded=$isImageUploaded)"
    }

    /**
     * Override for [hashCode] and [equals] gives value comparison instead of reference comparison
     */
    override fun hashCode(): Int {
        // Standard 31-multiplier combination; a null step adds 0 and an uploaded image adds 1.
        var result = documentImage.hashCode()
        result = 31 * result + (currentDocumentStep?.hashCode() ?: 0)
        result = 31 * result + croppingArea.hashCode()
        result = 31 * result + rectangleCoordinates.hashCode()
        result = 31 * result + (if (isImageUploaded) 1 else 0)
        return result
    }

    /**
     * Must compare the same fields hashCode uses so equal objects share a hash.
     */
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is CameraSessionImageResult) return false

        // Bitmap equality here is the Bitmap's own equals, so two separate bitmaps with identical
        // pixels may still differ.
        return this.documentImage == other.documentImage && this.currentDocumentStep == other.currentDocumentStep &&
                this.croppingArea == other.croppingArea && this.rectangleCoordinates == other.rectangleCoordinates &&
                this.isImageUploaded == other.isImageUploaded
    }

}
