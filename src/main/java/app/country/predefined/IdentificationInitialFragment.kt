/*
 * Shows a searchable list of issuing countries and passes the one the user taps to the
 * activity-scoped IdentificationViewModel, which may then move the flow forward. Views are bound
 * and the search box is set up in onViewCreated. The buttons, the adapter and the
 * countriesLiveData observer are wired afterwards in onActivityCreated, and all of them use those
 * lateinit views. Each list event is stored in countries, and every query change filters it by
 * prefix. A tap shows the mask and hides the keyboard, then confirms the country 350 ms later
 * through handler, whose pending callbacks onDestroy removes.
 */
package app.country.predefined

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallaza.idenfysdk.core.networking.Resource
import app.callback.ResultCallback
import app.countries.adapter.CountryAdapter
import app.identification.viewmodel.IdentificationViewModel
import app.ui.backnav.BackPressFragment
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryModel
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallazaSdk.R
import countryselection.viewmodel.CountryChoiceViewModel
import java.util.ArrayList

class IdentificationInitialFragment : BackPressFragment() {

    /**
     * Handler() with no argument uses the looper of the thread that creates the fragment; it only
     * carries the delayed confirmCountry call.
     */
    private val handler = Handler()
    private lateinit var countryRecyclerView: RecyclerView
    private lateinit var languageSelectionButton: AppCompatImageView
    private lateinit var backButton: ImageView
    private lateinit var countryAdapter: CountryAdapter
    /**
     * Copied once in onCreate; every use goes through ?., so while this is null no analytics event
     * is sent.
     */
    private var analyticsTracker: ResultCallback? = null
    private lateinit var titleView: ConstraintLayout
    private lateinit var recyclerViewMask: ConstraintLayout

    /**
     * The latest unfiltered list from countriesLiveData; it is null until the first event, and
     * while it is null typing in the search box filters nothing.
     */
    private var countries: List<CountryModel>? = null
    private lateinit var selectCountryHint: TextView
    private lateinit var searchView: SearchView

    private lateinit var informationTitle: TextView
    private lateinit var informationDescription: TextView

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var gallazaMainViewModel: IdentificationViewModel

    /**
     * Created on first access, which is the first country tap.
     */
    private val countrySelectionViewModel by lazy {
        ViewModelProviders.of(this).get(CountryChoiceViewModel::class.java)
    }

    /**
     * The language click only sets two fields on the view model; nothing in this class opens a
     * selector.
     */
    private fun setupButtons() {
        languageSelectionButton.setOnClickListener {
            gallazaMainViewModel.fragmentTag = tag
            gallazaMainViewModel.isLanguageSelectionVisible = true
        }
        // Logs through the view model's loggingHandler directly rather than analyticsTracker. The
        // cast requires the host activity to be a GallazaMainActivity.
        backButton.setOnClickListener {
            gallazaMainViewModel.loggingHandler?.onResult(
                GallazaLoggingTypeEnum.COUNTRYSELECTION.tag,
                "onBackPressed",
                gallazaMainViewModel.gallazaSettings.token
            )
            (activity as GallazaMainActivity).onBackPressed()
        }

    }

    private fun setupCountryList() {
        val layoutManager = LinearLayoutManager(activity)
        // activity!! requires the fragment to be attached, which holds when this is called from
        // onActivityCreated.
        countryAdapter =
            CountryAdapter(activity!!, true, CountrySelectionListener())

        countryRecyclerView.adapter = countryAdapter
        countryRecyclerView.layoutManager = layoutManager
    }

    /**
     * Steps run in order: record the choice, log it, flag initial loading, drop the keyboard and
     * cover the list with the mask. The confirmation is then queued.
     */
    private fun selectCountry(model: CountryModel) {
        countrySelectionViewModel.selectCountry(model)
        analyticsTracker?.onResult(
            GallazaLoggingTypeEnum.COUNTRYSELECTION.tag,
            "CountryItemClick",
            gallazaMainViewModel.gallazaSettings.token
        )
        gallazaMainViewModel.setInitialLoading(true)
        view?.let { hideKeyboard(it) }
        recyclerViewMask.visibility = View.VISIBLE
        // Confirm the selection after a short delay so the mask is shown first
        handler.postDelayed({
            // If the fragment is destroyed within the 350 ms, onDestroy removes this callback and
            // confirmCountry never runs.
            confirmCountry(model)
        }, 350L)
    }

    private fun confirmCountry(model: CountryModel) {
        // The session is started before the issuing country is stored, and the data collection
        // step is checked only after both.
        gallazaMainViewModel.startIdentificationSession()
        setSelectedCountry(model)
        openDataCollectionFlow()
    }

    private fun openDataCollectionFlow(){
        // isFaceStepDone is a nullable Boolean. Both null and false leave the user on this
        // screen, and the initial view is only marked closed after the face-step flow is opened.
        if (gallazaMainViewModel.isFaceStepDone == true) {
            (activity as GallazaMainActivity).continueIdentification()
            gallazaMainViewModel.markInitialViewClosed()
        }
    }

    private fun setSelectedCountry(model: CountryModel) {
        // The document selection is cleared before the new issuing country is set.
        gallazaMainViewModel.clearDocumentSelection()
        gallazaMainViewModel.setIssuingCountry(model)
    }

    private fun hideKeyboard(view: View) {
        // Any exception from getting or using the input manager is ignored, so the keyboard may
        // stay open. Flag 0 passes no hide options.
        try {
            val imm =
                view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (ignore: Exception) {
        }

    }

    private fun setupSearch() {
        // Finds the SearchView's internal text field by its AppCompat id; the ?. below covers a
        // null lookup.
        val searchViewText = searchView.findViewById<TextView>(androidx.appcompat.R.id.search_src_text)
        val font =
            Typeface.createFromAsset(activity?.assets, "fonts/hkgrotesk_regular.ttf")
        searchViewText?.typeface = font
        searchViewText?.setTextColor(
            context!!.resources.getColor(R.color.gallazaCountrySelectionViewCountrySearchBarHighlightedTextColor))

        // The countries observer sets the list alpha to 0. The first focus then collapses the
        // title, clears focus, hides the mask and fades the list in over 350 ms after a 300 ms
        // delay. Once alpha reaches 1, later focus is kept. A focus during the fade only clears
        // focus and starts no second animation.
        searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val fadeAnimation = ObjectAnimator.ofFloat(
                    countryRecyclerView, View.ALPHA, 0f, 1f
                ).setDuration(350)
                fadeAnimation.startDelay = 300
                // The params can be null before the first layout. Reassigning them makes the
                // height-0 change take effect.
                val params = titleView.layoutParams
                if (params != null)
                    params.height = 0
                titleView.layoutParams = params
                if (countryRecyclerView.alpha != 1f)
                    searchView.clearFocus()
                if (countryRecyclerView.alpha == 0f) {
                    recyclerViewMask.visibility = View.GONE
                    fadeAnimation.start()
                }
            }
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Keeps the names whose first newText.length characters equal newText, ignoring case.
            // For example, "ge" keeps "Germany" and "Georgia". Names shorter than the query are
            // skipped by the length check before substring is called. An empty query matches every
            // name and shows the hint again.
            override fun onQueryTextChange(newText: String): Boolean {
                selectCountryHint.visibility = if(newText.isEmpty()) View.VISIBLE else View.GONE
                val arrayCountries = ArrayList<CountryModel>()
                if (countries != null) {
                    for (i in 0 until countries!!.size) {
                        if (countries!![i].name.length >= newText.length)
                            if (countries!![i].name.substring(
                                    0,
                                    newText.length
                                ).equals(newText, ignoreCase = true)
                            ) {
                                arrayCountries.add(countries!![i])
                            }
                    }
                    // Each change hands the adapter a fresh list. When countries is null, the
                    // adapter is not touched.
                    countryAdapter.setItemsAndNotify(arrayCountries)
                }
                // Returning true marks the change as handled; submit returns false and leaves the
                // default handling to SearchView.
                return true
            }

        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this state is shared with GallazaMainActivity and outlives
        // this fragment. countrySelectionViewModel is scoped to the fragment.
        gallazaMainViewModel = ViewModelProviders.of(activity!!)
            .get(IdentificationViewModel::class.java)
        // Read only once, so the back button, which reads loggingHandler on each click, may use a
        // different object than the other events.
        analyticsTracker = gallazaMainViewModel.loggingHandler
    }

    @SuppressLint("RestrictedApi")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // When no language selection is needed, the button keeps its visibility from the layout.
        if (gallazaMainViewModel.isLanguageSelectionNeeded)
            languageSelectionButton.visibility = View.VISIBLE
        setupButtons()
        setupCountryList()

        // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed and never
        // touches views that have been released.
        gallazaMainViewModel.countriesLiveData.observe(viewLifecycleOwner, countriesObserver)
    }

    /**
     * A null event is ignored. A null data field still replaces the list with null. Each event
     * hides the list at alpha 0 behind the mask until the search box gains focus.
     */
    private val countriesObserver = object : Observer<Resource<List<CountryModel>?>> {
        override fun onChanged(event: Resource<List<CountryModel>?>?) {
            if (event == null)
                return
            countries = event.data
            countryAdapter.setItems(countries)
            countryAdapter.notifyDataSetChanged()
            countryRecyclerView.alpha = 0f
            recyclerViewMask.visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backButton = view.findViewById(R.id.gallaza_imageview_common_back_button)
        languageSelectionButton =
            view.findViewById(R.id.gallaza_imageview_language_selection_button)
        selectCountryHint =
            view.findViewById(R.id.gallaza_textview_issuing_country_selection_select_country_hint)
        countryRecyclerView =
            view.findViewById(R.id.gallaza_recyclerview_issuing_country_selection_select)
        titleView = view.findViewById(R.id.gallaza_constraintlayout_common_information)
        searchView =
            view.findViewById(R.id.gallaza_searchview_issuing_country_selection_select_country)
        recyclerViewMask =
            view.findViewById(R.id.gallaza_constraintlayout_issuing_country_selection_mask)

        informationTitle = view.findViewById(R.id.gallaza_textview_common_information_title)
        informationDescription =
            view.findViewById(R.id.gallaza_textview_common_information_description)

        // These texts replace whatever the layout defines for the shared information header.
        informationTitle.text = getString(R.string.gallaza_country_selection_view_information_title_v2)
        informationDescription.text =
            getString(R.string.gallaza_country_selection_view_information_description_v2)

        // Must run after searchView, titleView, countryRecyclerView and recyclerViewMask are
        // bound, because the focus listener uses all four.
        setupSearch()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter and layout manager so the destroyed RecyclerView no longer holds
        // them.
        countryRecyclerView.adapter = null
        countryRecyclerView.layoutManager = null
        clearBindings()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.gallaza_fragment_document_issuing_country_selection_v2,
            container,
            false
        )
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, including returns from other screens.
        analyticsTracker?.onResult(
            GallazaLoggingTypeEnum.COUNTRYSELECTION.tag,
            "onResume",
            gallazaMainViewModel.gallazaSettings.token
        )
    }

    override fun onDestroy() {
        // The event is logged before super.onDestroy. Clearing the handler drops any pending
        // confirmation.
        analyticsTracker?.onResult(
            GallazaLoggingTypeEnum.COUNTRYSELECTION.tag,
            "onDestroy",
            gallazaMainViewModel.gallazaSettings.token
        )
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Inner class so the adapter's selection callback can reach selectCountry on this fragment.
     */
    private inner class CountrySelectionListener : CountryAdapter.OnCountrySelectedListener {
        override fun onCountrySelected(country: CountryModel) {
            this@IdentificationInitialFragment.selectCountry(country)
        }

    }


    /**
     * Called from onDestroyView after the RecyclerView has been detached.
     */
    override fun clearBindings() {
        viewCache?.clear()
    }

    private var viewCache: HashMap<Any, Any>? = null

}
