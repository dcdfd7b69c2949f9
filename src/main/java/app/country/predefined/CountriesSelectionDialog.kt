/*
 * Shows a cancellable, centred country picker with a search box above a list. Lifecycle order
 * matters: `onCreate` gets the activity-scoped view model, `onCreateView` finds the RecyclerView,
 * and `onViewCreated` wires the search. `onActivityCreated` then builds the adapter in the non-V2
 * layout and starts observing the shared countries data. The observer stores the full list and
 * shows it, and each query change shows a filtered copy. A tap goes through `CountryPickedHandler`
 * to both view models.
 */
package app.country.predefined

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallaza.idenfysdk.core.networking.Resource
import app.countries.adapter.CountryAdapter
import app.identification.viewmodel.IdentificationViewModel
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryModel
import com.gallazaSdk.R
import countryselection.viewmodel.CountrySelectViewModel

class CountriesSelectionDialog : DialogFragment() {

    private var recyclerView: RecyclerView? = null
    private var adapter: CountryAdapter? = null
    private var listener: CountriesDialogCallback? = null
    /**
     * Holds the full unfiltered list, so each query is filtered from all countries, not from the
     * previous result.
     */
    private var countries: List<CountryModel>? = null

    /**
     * Scoped to the host activity, so its state is shared beyond this dialog, unlike the
     * fragment-scoped `viewModel` below.
     */
    private var sharedViewModel: IdentificationViewModel? = null

    val viewModel: CountrySelectViewModel by lazy {
        ViewModelProviders.of(this).get(CountrySelectViewModel::class.java)
    }

    /**
     * It is registered only after the adapter is created, which the `!!` relies on. A null
     * resource is ignored; null `data` shows zero rows.
     */
    private val countriesObserver = Observer<Resource<List<CountryModel>>?> {
        if (it == null) return@Observer
        countries = it.data
        adapter!!.setItems(countries)
        adapter!!.notifyDataSetChanged()
    }

    companion object {

        fun newInstance(): CountriesSelectionDialog = CountriesSelectionDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedViewModel = ViewModelProviders.of(requireActivity())
            .get(IdentificationViewModel::class.java)

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GallazaStyleDialog)
    }


    /**
     * Makes the window full width and only as tall as its content, and lets a tap outside dismiss
     * it.
     */
    override fun onResume() {
        val window = dialog?.window
        if (window != null) {
            window
                .setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            dialog?.setCanceledOnTouchOutside(true)

            // center the dialog on screen
            val size = Point()
            val windowManager = window.windowManager
            windowManager.defaultDisplay.getSize(size)
            window.setGravity(Gravity.CENTER)
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.setCanceledOnTouchOutside(true)
        isCancelable = true

        super.onViewCreated(view, savedInstanceState)

        val searchView = view.findViewById<SearchView>(R.id.gallaza_search_view_documents_issuing_country)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Keeps names that start with the query, ignoring case. For example, "ge" matches
            // "Germany", since `substring(0, 2)` is "Ge". An empty query matches every name, which
            // restores the full list. Names shorter than the query are skipped before `substring`
            // could fail.
            override fun onQueryTextChange(search: String): Boolean {
                val newList = ArrayList<CountryModel>()

                if (countries != null) {
                    countries?.forEachIndexed { _, country ->
                        if (country.name.length >= search.length) {
                            val substring = country.name.substring(0, search.length)
                            if (substring.equals(search, ignoreCase = true)) {
                                newList.add(country)
                            }
                        }
                    }

                    // Only the adapter gets the filtered list, and `countries` is left intact. If
                    // no data has arrived yet, nothing changes, though the event is still reported
                    // as handled.
                    adapter!!.setItemsAndNotify(newList)
                }
                return true
            }
        })
    }

    /**
     * Runs after `onCreateView`, so `recyclerView` is already set when the adapter is attached.
     * The adapter is given `false` for the V2 layout, so rows here get no highlight styling.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val verticalLayoutManager = LinearLayoutManager(activity)
        adapter = CountryAdapter(
            activity!!,
            false,
            CountryPickedHandler()
        )

        recyclerView?.let {
            it.adapter = adapter
            it.layoutManager = verticalLayoutManager
        }

        // Tied to `viewLifecycleOwner`, so updates stop when the view is destroyed and don't reach
        // the released views.
        sharedViewModel!!.countriesLiveData.observe(viewLifecycleOwner, countriesObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isCancelable = true


        val view = inflater.inflate(
            R.layout.gallaza_documents_issuing_country_selection_fragment_layout,
            container, true
        )


        recyclerView =
            view.findViewById(R.id.gallaza_documents_issuing_country_selection_recycler_view)
        return view
    }

    override fun onAttach(context: Context) {
        // Set only when the host context implements the callback, and cleared in `onDetach`.
        if (context is CountriesDialogCallback) listener = context
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaches the adapter and layout manager and drops the reference, so nothing here keeps
        // the destroyed view tree alive.
        recyclerView?.let {
            it.adapter = null
            it.layoutManager = null
            recyclerView = null
        }
    }

    interface CountriesDialogCallback {

    }

    private inner class CountryPickedHandler : CountryAdapter.OnCountrySelectedListener {

        /**
         * Records the choice in this dialog's view model and sets `recreatedFlag` on the
         * activity-scoped one.
         */
        override fun onCountrySelected(country: CountryModel) {
            viewModel.selectCountry(country)
            sharedViewModel!!.recreatedFlag = true
        }
    }
}
