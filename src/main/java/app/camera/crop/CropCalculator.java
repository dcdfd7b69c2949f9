/*
 * Builds a crop rectangle from an overlay inset: the inset is taken from each edge and widened by
 * padding. For example, width 1000, height 800, overlayX 100, overlayY 50 and padding 10 give left
 * 90, top 40, right 910, bottom 760.
 */
package app.camera.crop;

import com.gallaza.gallazaSdk.camerasession.ui.model.DocumentBoundsModel;

import org.jetbrains.annotations.NotNull;

public final class CropCalculator {

    @NotNull
    public final DocumentBoundsModel calculateCropRect(int totalWidth, int totalHeight, int overlayX, int overlayY, int padding) {
        int left = overlayX - padding;
        int bottom = totalHeight - overlayY + padding;
        int top = overlayY - padding;
        int right = totalWidth - overlayX + padding;
        // When 2·overlayX reaches totalWidth + 2·padding, the sides cross and are swapped; top and
        // bottom are never checked.
        if (right <= left) {
            int swapped = right;
            right = left;
            left = swapped;
        }
        return new DocumentBoundsModel(left, top, right, bottom);
    }
}
