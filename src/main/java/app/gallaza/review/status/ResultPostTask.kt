package app.gallaza.review.status

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal

internal class ResultPostTask(
    internal val fragment: AuthenticationResultsFragment,
    internal val result: AuthenticationResultResponseInternal
) : Runnable {

        /**
         * postValue is safe from any thread; the result is handled 500 ms later so the success
         * screen (the activity's identification state) is shown first.
         */
        override fun run() {
            (fragment.gallazaMainViewModel.getIdentificationState() as MutableLiveData<Boolean>).postValue(true)
            val handler = Handler()

            handler.postDelayed(DelayedResultPost(this), 500)
        }
    }
