package backend

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** The SDK's Retrofit set-up (ComponentRegistry) pointed at this stand-in's own port. */
fun GallazaBackend.retrofit(): Retrofit = Retrofit.Builder().baseUrl("http://localhost:${port()}/api/")
    .addConverterFactory(GsonConverterFactory.create())
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
