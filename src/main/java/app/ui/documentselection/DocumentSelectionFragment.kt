/*
 * Shows a list of document types and starts document capture for the one tapped, using one of two
 * layouts chosen by the view model's isDesignV2FlowEnabled flag. onCreate fetches the
 * activity-scoped IdentificationViewModel before onCreateView needs it. onViewCreated then binds
 * views, sets the layout manager, clears any highlight and subscribes DocumentTypesObserver. That
 * observer fills recyclerView with an adapter that reports taps back through
 * onDocumentTypeSelected. In the V2 layout a tap highlights the item and shows a mask until
 * resetSelectedItem undoes both, and lifecycle events and clicks go to the view model's logging
 * handler with the settings token.
 */
package app.ui.documentselection

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.ResultCallback
import app.identification.viewmodel.IdentificationViewModel
import app.gallaza.documents.selection.DocumentSelectionView
import app.ui.backnav.BackPressFragment
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallazaSdk.R

class DocumentSelectionFragment : BackPressFragment(), DocumentSelectionView {
    private var backButton: AppCompatImageView? = null
    /**
     * Set only by the V2 branch of onDocumentTypeSelected, together with selectedTextView and
     * selectedItemView, so resetSelectedItem can restore the tapped item.
     */
    private var selectedItemContext: Context? = null
    /**
     * onDocumentTypeSelected ignores taps while this is true.
     */
    private var itemClickDisabled = false
    /**
     * Internal so DocumentTypesObserver can attach the adapter it builds.
     */
    internal var recyclerView: RecyclerView? = null
    private var selectedTextView: GallaZaTextView? = null
    private var selectedItemView: View? = null
    private var toolbar: Toolbar? = null
    /**
     * Assigned in onCreate; reading it earlier throws, and DocumentTypesObserver also reads it.
     */
    internal lateinit var viewModel: IdentificationViewModel
    private var analyticsLogger: ResultCallback? = null
    private var languageButton: AppCompatImageView? = null
    /**
     * Bound only in the V2 layout, so in the other layout it stays null and the safe calls on it
     * do nothing.
     */
    private var recyclerMask: ConstraintLayout? = null
    private lateinit var informationTitle: TextView
    private lateinit var informationDescription: TextView
    private var viewCache: HashMap<Int?, View>? = null

    companion object DocumentSelectionFactory {
        fun create(): DocumentSelectionFragment = DocumentSelectionFragment()
    }

    private fun observeDocumentTypes() {
        // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed and a
        // recreated view gets one fresh subscription.
        viewModel.getDocumentTypesLiveData().observe(viewLifecycleOwner, DocumentTypesObserver(this))
    }

    private fun resetSelectedItem() {
        recyclerMask?.visibility = View.GONE
        // The !! is reached only when selectedTextView is non-null, which happens only after a V2
        // tap sets both fields; on the call from onViewCreated the safe call skips its argument.
        selectedTextView?.setTextColor(selectedItemContext!!.getResources().getColor(R.color.gallazaCountriesItemTextColor))
        selectedTextView?.setCustomFont(selectedItemContext, "hkgrotesk_regular.ttf", null)
        // Setting the resource replaces the colour left by the selection animation.
        selectedItemView?.setBackgroundResource(R.drawable.gallaza_custom_country_recyclerview_item_background)
    }

    private fun bindViews(view: View) {
        // Each branch binds different view ids; the non-V2 branch leaves languageButton and
        // recyclerMask null.
        if (viewModel.isDesignV2FlowEnabled) {
            recyclerView = view.findViewById<RecyclerView>(R.id.gallaza_recyclerview_documents_selection)
            languageButton = (view.findViewById<AppCompatImageView>(R.id.gallaza_imageview_language_selection_button))
            recyclerMask = (view.findViewById<ConstraintLayout>(R.id.gallaza_constraintlayout_documents_selection_recycler_view_mask))
            informationTitle = (view.findViewById<TextView>(R.id.gallaza_textview_common_information_title))
            informationDescription = (view.findViewById<TextView>(R.id.gallaza_textview_common_information_description))
            informationTitle.text = getString(R.string.gallaza_documents_selection_view_information_title_v2)
            informationDescription.text =
                getString(R.string.gallaza_documents_selection_view_information_description_v2)
            backButton = (view.findViewById<AppCompatImageView>(R.id.gallaza_imageview_common_back_button))
        } else {
            recyclerView = view.findViewById<RecyclerView>(R.id.documentsRecyclerView)
            backButton = (view.findViewById<AppCompatImageView>(R.id.backImage))
            toolbar = view.findViewById<Toolbar>(R.id.gallaza_toolbar_activity_main_root)
            (activity as GallazaMainActivity).setupToolbar(toolbar)
        }
        // Logs the back press before handing navigation to the activity.
        backButton?.setOnClickListener {
            viewModel.loggingHandler?.onResult(
                GallazaLoggingTypeEnum.DOCUMENTSELECTION.tag, "onBackPressed",
                viewModel.gallazaSettings.getToken()
            )
            (activity as GallazaMainActivity).handleBackAction()
        }
    }

    private fun setupRecyclerView() {
        recyclerView?.layoutManager = LinearLayoutManager(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this state is shared with the activity and anything else
        // using the same provider; activity!! requires the fragment to be attached.
        viewModel = ViewModelProviders.of(activity!!).get(IdentificationViewModel::class.java)
        analyticsLogger = viewModel.loggingHandler
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // viewModel is already set by onCreate, so the flag can pick the layout here.
        return if (viewModel.isDesignV2FlowEnabled) inflater.inflate(
            R.layout.gallaza_activity_main_v2,
            container,
            false
        ) else
            inflater.inflate(R.layout.gallaza_activity_main_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        setupRecyclerView()
        // Starts the list with no mask or highlight.
        resetSelectedItem()
        observeDocumentTypes()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The button is shown only when language selection is needed, though the listener below is
        // attached either way.
        if (viewModel.isLanguageSelectionNeeded) {
            languageButton?.visibility = View.VISIBLE
        }
        languageButton?.setOnClickListener {
            // Records which fragment opened the language selection and flags it visible in the
            // view model.
            viewModel.fragmentTag = tag
            viewModel.isLanguageSelectionVisible = true
        }
    }

    override fun onPause() {
        super.onPause()
        // Clears the highlight and mask when the fragment pauses, for example when capture starts.
        resetSelectedItem()
    }

    override fun onResume() {
        super.onResume()
        analyticsLogger?.onResult(
            GallazaLoggingTypeEnum.DOCUMENTSELECTION.tag, "onResume",
            viewModel.gallazaSettings.getToken()
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        analyticsLogger?.onResult(
            GallazaLoggingTypeEnum.DOCUMENTSELECTION.tag, "onDestroy",
            viewModel.gallazaSettings.getToken()
        )
    }

    override fun onDocumentTypeSelected(
        type: DocumentTypeClass, textView: GallaZaTextView, context: Context,
        itemView: View
    ) {
        // Only the V2 flow logs and highlights the tapped item; both flows then start capture with
        // the chosen type.
        if (!itemClickDisabled) {
            if (viewModel.isDesignV2FlowEnabled) {
                analyticsLogger?.onResult(
                    GallazaLoggingTypeEnum.DOCUMENTSELECTION.tag, "DocumentTypeItemClick",
                    viewModel.gallazaSettings.getToken()
                )
                // Stays visible until resetSelectedItem hides it.
                recyclerMask?.visibility = View.VISIBLE
                selectedItemContext = context
                selectedItemView = itemView
                selectedTextView = textView
                textView.setTextColor(
                    context.getResources()
                        .getColor(R.color.gallazaDocumentSelectionViewRecyclerViewItemHighlightedTextColor)
                )
                textView.setCustomFont(context, "hkgrotesk_bold.ttf", null)
                // Animates the item background from white to the highlight colour
                val backgroundColorAnimator = ObjectAnimator.ofObject(
                    itemView,
                    "backgroundColor",
                    ArgbEvaluator(),
                    Color.WHITE,
                    context.getResources()
                        .getColor(R.color.gallazaDocumentSelectionViewRecyclerViewItemHighlightedBackgroundColor)
                )
                // 200 ms transition from white to the highlight colour.
                backgroundColorAnimator.setDuration(200)
                backgroundColorAnimator.start()
            }
            (activity as GallazaMainActivity).startDocumentCapture(type)
        }
    }

    override fun clearBindings() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearBindings()
    }
}
