/*
 * Base fragment that sends the system back press to the host activity's close dialog. It has
 * subclasses clear their view bindings in onDestroyView. The callback is tied to this fragment's
 * lifecycle, so it only takes effect while the fragment is started and is removed on destroy.
 */
package app.ui.backnav

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity

abstract class BackPressFragment : Fragment() {
    /**
     * Open so a subclass can supply its own handler; the one in place when onCreate runs is the
     * one registered.
     */
    open val backCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            exitActivity()
        }
    }

    abstract fun clearBindings()

    /**
     * This cast throws if the host activity is not GallazaMainActivity.
     */
    private fun exitActivity() {
        (activity as GallazaMainActivity).showCloseDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearBindings()
    }
}
