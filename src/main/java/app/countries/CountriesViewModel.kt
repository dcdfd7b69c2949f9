/*
 * Serves the country list as LiveData that starts in a loading state. Nothing is fetched from the
 * network: loadCountries builds one CountryModel for every CountryEnum constant, in declaration
 * order. Each model receives the application context and the same selectable flag, and the result
 * is then published as a success.
 */
package app.countries

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.gallaza.idenfysdk.core.networking.Resource
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryEnum
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryModel
import com.gallaza.idenfysdk.core.extensions.livedataextensions.default_
import java.util.EnumSet

class CountriesViewModel
constructor(private val application: Application, private val selectable: Boolean) :
    CountriesProvider {

    private var countriesLiveData: MutableLiveData<Resource<List<CountryModel>>> =
        MutableLiveData<Resource<List<CountryModel>>>().default_(Resource.loading(null))

    override fun getCountries(): MutableLiveData<Resource<List<CountryModel>>> = countriesLiveData

    override fun loadCountries() {
        // EnumSet iterates its constants in ordinal order, so the list follows the enum's
        // declaration order.
        val countryEnumList = ArrayList(EnumSet.allOf(CountryEnum::class.java))

        getCountries().value = Resource.success(countryEnumList.map {
            CountryModel(
                application.applicationContext, it, selectable
            )
        })
    }
}
