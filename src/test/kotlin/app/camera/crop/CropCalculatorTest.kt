package app.camera.crop

import com.gallaza.gallazaSdk.camerasession.ui.model.DocumentBoundsModel
import org.junit.Assert.assertEquals
import org.junit.Test

class CropCalculatorTest {

    @Test
    fun theFrameIsPaddedOnEverySideAndItsEdgesKeptInOrder() {
        // Left is 100 − 10 = 90 and right is 1000 − 100 + 10 = 910; top and bottom are worked out
        // the same way.
        assertEquals(DocumentBoundsModel(90, 190, 910, 1810), CropCalculator().calculateCropRect(1000, 2000, 100, 200, 10))
        // past mid-width the two side edges would cross: they are swapped
        assertEquals(DocumentBoundsModel(410, 190, 590, 1810), CropCalculator().calculateCropRect(1000, 2000, 600, 200, 10))
    }
}
