/*
 * Supplies a URLResponse as an RxJava Single, which emits one value or one error.
 */
package app.identification.results.presenters;

import com.gallaza.idenfysdk.core.networking.models.responseBodies.URLResponse;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

public interface UrlResponseProvider {
    @NotNull
    Single<URLResponse> fetchUrl();
}
