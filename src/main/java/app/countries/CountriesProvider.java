package app.countries;

import androidx.lifecycle.MutableLiveData;

import app.api.Resource2;

import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Exposes the country list as a Resource2 in LiveData; loadCountries() requests it again.
 */
public interface CountriesProvider {

    void loadCountries();

    @NotNull
    MutableLiveData<Resource2<List<CountryModel>>> getCountries();
}
