/*
 * Shows the splash screen of the identification flow, using either a newer built-in layout or a
 * classic layout the host app can override. onCreate fetches the IdentificationViewModel scoped to
 * the host activity, so the design flag, settings and logger are shared with the other screens.
 * This must happen before onCreateView reads the flag. In the classic design, onViewCreated finds
 * the logo view and may swap in a host drawable, and clearBindings later drops that reference.
 * onResume and onDestroy report lifecycle events to the logger along with the settings token.
 */
package app.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import app.callback.ResultCallback
import app.identification.viewmodel.IdentificationViewModel
import app.ui.backnav.BackPressFragment
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallazaSdk.R

internal class SplashFragment : BackPressFragment() {
    private lateinit var mainViewModel: IdentificationViewModel
    private var logoView: ImageView? = null
    private var logger: ResultCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainViewModel = ViewModelProviders.of(activity!!).get(IdentificationViewModel::class.java)
        logger = mainViewModel.loggingHandler
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mainViewModel.isDesignV2FlowEnabled) {
            return inflater.inflate(R.layout.gallaza_fragment_splash_screen_v2, container, false)
        }
        // The host app may supply its own splash layout under this name
        val layoutId = context!!.resources.getIdentifier("gallaza_splash_screen", "layout", context!!.packageName)

        // getIdentifier returns 0 when the host has no layout by that name, so the built-in layout
        // is inflated instead.
        return if (layoutId == 0) inflater.inflate(R.layout.gallaza_splash_screen_fragment_layout, container, false)
        else inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (mainViewModel.isDesignV2FlowEnabled) return

        initLogoView(view)
    }

    private fun initLogoView(view: View) {
        // Any failure while resolving the view is swallowed. If no view was found, the null-safe
        // calls below then skip the logo entirely.
        try {
            val idLogo = context!!.resources.getIdentifier("splash_screen_logo", "id", context!!.packageName)

            // A host view id named splash_screen_logo takes precedence, and the built-in icon id
            // is the fallback when it is absent.
            logoView = if (idLogo == 0) {
                view.findViewById(R.id.gallaza_iv_splash_screen_icon)
            } else {
                view.findViewById(idLogo)
            }
        } catch (_: Throwable) {
        }
        logoView?.adjustViewBounds = true

        // A drawable named gallaza_logo, if present, replaces the logo image; with none, the
        // layout's own image stays.
        val idGallazaLogo = context!!.resources.getIdentifier("gallaza_logo", "drawable", context!!.packageName)
        logoView?.let {
            if (idGallazaLogo != 0) {
                it.setImageDrawable(ContextCompat.getDrawable(activity!!, idGallazaLogo))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        logger?.onResult(GallazaLoggingTypeEnum.SPLASHSCREEN.tag, "onResume", mainViewModel.gallazaSettings.token)
    }

    override fun onDestroy() {
        super.onDestroy()
        logger?.onResult(GallazaLoggingTypeEnum.SPLASHSCREEN.tag, "onDestroy", mainViewModel.gallazaSettings.token)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Releasing the ImageView here means the fragment keeps no reference to a view whose hierarchy
     * has been torn down.
     */
    override fun clearBindings() {
        logoView = null
    }
}
