package backend

import com.gallazaSdk.R
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.net.BindException
import java.net.URI

/** The SDK's Retrofit set-up (ComponentRegistry) pointed at this stand-in's own port. */
fun GallazaBackend.retrofit(): Retrofit = Retrofit.Builder().baseUrl("http://localhost:${port()}/api/")
    .addConverterFactory(GsonConverterFactory.create())
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()

/**
 * The stand-in on the port of the SDK's gallaza_base_url resource, which flows from the start call. Other test runs on
 * this machine may hold that port a while: it is tried [tries] times, half a second apart.
 */
fun sdkBackend(tries: Int): GallazaBackend {
    // Only the port of the resource's URL is used, so the SDK reaches this server at its usual
    // address.
    val port = URI(RuntimeEnvironment.getApplication().getString(R.string.gallaza_base_url)).port
    // The first tries - 1 attempts swallow BindException, and the last lets it propagate. With
    // tries ≤ 1 there is exactly one attempt.
    repeat(tries - 1) {
        try { return GallazaBackend(port).start() } catch (e: BindException) { Thread.sleep(500) }
    }
    return GallazaBackend(port).start()
}
