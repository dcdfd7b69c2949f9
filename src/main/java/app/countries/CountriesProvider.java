package app.countries;

import androidx.lifecycle.MutableLiveData;

import com.gallaza.idenfysdk.core.networking.Resource;

import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Exposes the country list as a Resource in LiveData; loadCountries() requests it again.
 */
public interface CountriesProvider {

    void loadCountries();

    @NotNull
    MutableLiveData<Resource<List<CountryModel>>> getCountries();
}
