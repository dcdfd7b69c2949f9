/*
 * Checks that the bitmap processor shrinks a picture so that its longer side meets the cap while
 * keeping the aspect ratio. It also checks that a saved bitmap decodes back to the same size.
 */
package app.data.onboarding

import android.graphics.Bitmap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileBitmapProcessorTest {

    private val processor = FileBitmapProcessor(RuntimeEnvironment.getApplication())

    /**
     * Runs the call inside runBlocking and pairs the source bitmap with the result, so a test can
     * check whether the same object came back.
     */
    private fun scale(width: Int, height: Int, max: Int) = runBlocking {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap to processor.scaleBitmap(bitmap, max)
    }

    @Test
    fun capsOnlyTheLongerSideAndKeepsSmallerPicturesAsTheyAre() {
        // 4000 by 2000 capped at 1000 is scaled by a quarter, to 1000 by 500.
        scale(4000, 2000, 1000).second.let { assertEquals(1000 to 500, it.width to it.height) }
        scale(2000, 4000, 1000).second.let { assertEquals(500 to 1000, it.width to it.height) }
        scale(800, 600, 1000).let { (original, scaled) -> assertSame(original, scaled) }
        // A 5000 by 1 picture also comes back as the same object, though its longer side is over
        // the cap.
        scale(5000, 1, 1000).let { (original, scaled) -> assertSame(original, scaled) }
    }

    @Test
    fun savesThePictureToAFileThatDecodesToTheSameSize() {
        val file = processor.saveBitmapToFile(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888))!!
        val decoded = android.graphics.BitmapFactory.decodeFile(file.path)
        assertEquals(30 to 20, decoded.width to decoded.height)
    }
}
