package app.identification.results.status.mappings

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.google.gson.Gson
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReviewMapperTest {

    private fun review(json: String) =
        ReviewMapper.toReviewResult(Gson().fromJson(json, AuthenticationResultResponseInternal::class.java))

    @Test
    fun aManualReviewIsVerifiedOnlyWhenApproved() {
        assertFalse(review("""{"manualReviewed":true,"manualApproved":false}""").verified)
        assertTrue(review("""{"manualReviewed":true,"manualApproved":true}""").verified)
    }
}
