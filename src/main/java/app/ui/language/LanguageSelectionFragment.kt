/*
 * Presents a dialog listing the languages from LanguageRepository and, when one is tapped, applies
 * that locale, highlights the row and closes. The activity-scoped IdentificationViewModel, fetched
 * in onCreate, supplies the settings token and logging callback that every lifecycle log and the
 * close handler use. The list is built in onActivityCreated from the views found in onCreateView
 * and is torn down in onDestroyView. Back press, the close button and the end of the selection
 * animation all lead to exitActivity.
 */
package app.ui.language

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.ResultCallback
import app.identification.viewmodel.IdentificationViewModel
import app.ui.backnav.BackPressDialogFragment
import app.ui.language.model.Language
import app.ui.language.repository.LanguageRepository
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView
import com.gallazaSdk.R
import java.util.Locale

/**
 *  LanguageSelectionFragment is a dialog that lets the user pick the SDK language
 */

internal class LanguageSelectionFragment : BackPressDialogFragment(), LanguageAdapter.OnLanguageClickListener {

    private val repository = LanguageRepository()
    private var adapter: LanguageAdapter? = null
    private var languages: List<Language>? = null
    private lateinit var viewModel: IdentificationViewModel
    /**
     * Logging callback from the view model; each call sends the LANGUAGESELECTION tag, an event
     * name and the settings token.
     */
    private var tracker: ResultCallback? = null

    /**
     * Starts enabled, so once registered a back press closes the screen the same way the close
     * button does.
     */
    override val backCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            exitActivity()
        }
    }

    private var recyclerView: RecyclerView? = null
    private lateinit var closeButton: ImageView
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Needs onCreateView to have run first, since it attaches the adapter to the RecyclerView
     * found there; the adapter receives the application context, which it uses for row names and
     * passes back on clicks.
     */
    private fun setupRecyclerView() {
        languages = repository.getLanguages()
        adapter = LanguageAdapter(languages!!, activity?.applicationContext, this)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = layoutManager
    }

    /**
     * Writes the locale into the configuration of both this fragment's resources and the
     * application's resources, so strings loaded through either one afterwards use the new
     * language.
     */
    @Suppress("DEPRECATION")
    private fun setAppLocale(language: String) {

        // Fragment context
        val resources = resources
        val configuration = resources.configuration
        // setLocale exists from API 17; older versions set the locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(Locale(language))
        } else {
            configuration.locale = Locale(language)
        }
        // updateConfiguration is deprecated, hence the suppression on this method.
        resources.updateConfiguration(
            configuration,
            resources.displayMetrics
        )

        // Application context
        val applicationContext = activity!!.applicationContext
        val applicationResources = applicationContext.resources
        val applicationConfiguration = applicationResources.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applicationConfiguration.setLocale(Locale(language))
        } else {
            applicationConfiguration.locale = Locale(language)
        }
        applicationResources.updateConfiguration(
            applicationConfiguration,
            applicationResources.displayMetrics
        )
    }

    /**
     * Only tells the shared view model that the initial screen was closed; this fragment does not
     * dismiss itself here.
     */
    private fun exitActivity() {
        viewModel.handleInitialScreenClosed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this fragment shares one IdentificationViewModel instance
        // with the activity's other users.
        viewModel = ViewModelProviders.of(requireActivity()).get(IdentificationViewModel::class.java)
        tracker = viewModel.loggingHandler
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gallaza_fragment_language_selection_v2, container, false)
        recyclerView = view.findViewById(R.id.gallaza_recyclerview_language_selection)
        closeButton = view.findViewById(R.id.gallaza_imageview_common_close_view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupRecyclerView()
        closeButton.setOnClickListener {
            exitActivity()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume logs an onResume event with the session token.
        tracker?.onResult(GallazaLoggingTypeEnum.LANGUAGESELECTION.tag, "onResume", viewModel.gallazaSettings.token)
    }

    override fun onDestroy() {
        super.onDestroy()
        tracker?.onResult(GallazaLoggingTypeEnum.LANGUAGESELECTION.tag, "onDestroy", viewModel.gallazaSettings.token)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cleaning recycler view
        recyclerView?.run {
            adapter = null
            layoutManager = null
            recyclerView = null
        }

        clearBindings()
    }

    /**
     * The locale is stored in the view model settings and the controller settings and pushed into
     * resources before any visual change. The row is then restyled and its background fades from
     * white to the highlight color over 80 ms, and only when that fade ends is the screen closed,
     * so the choice is visible first.
     */
    @Suppress("DEPRECATION")
    override fun onLanguageClick(type: GallazaLocaleEnum, textView: GallaZaTextView, context: Context, itemView: View) {
        tracker?.onResult(GallazaLoggingTypeEnum.LANGUAGESELECTION.tag, "LanguageItemClick", viewModel.gallazaSettings.token)
        viewModel.gallazaSettings.setCustomLocale(type.locale)
        GallazaController.getInstance().settings.setCustomLocale(type.locale)
        this.setAppLocale(type.locale)
        textView.setTextColor(context.resources.getColor(R.color.gallazaLanguageSelectionViewLanguageRecyclerViewItemHighlightedTextColor))
        textView.setCustomFont(context, "hkgrotesk_bold.ttf", null)

        val backgroundAnimator = ObjectAnimator.ofObject(
            itemView,
            "backgroundColor",
            ArgbEvaluator(),
            Color.WHITE,
            context.resources.getColor(R.color.gallazaLanguageSelectionViewLanguageRecyclerViewItemHighlightedBackgroundColor)
        )
        backgroundAnimator.duration = 80
        backgroundAnimator.start()

        // The listener is attached right after start(); the end callback still fires because the
        // animation finishes on later frames, not inside start().
        backgroundAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                exitActivity()
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationRepeat(animation: Animator?) {}
        })
    }

    /**
     * Empties the view cache; onDestroyView calls this after the list has been detached.
     */
    override fun clearBindings() {
        viewCache?.clear()
    }
}
