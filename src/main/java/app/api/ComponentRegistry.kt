package app.api

import android.content.Context
import com.gallazaSdk.R
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the backend services with Retrofit (OkHttp, Gson, RxJava 2) against the base URL of the
 * gallaza_base_url resource; init must run before the first getComponent.
 */
class ComponentRegistry {
    companion object {
        /**
         * Replaced by each init call; services created earlier keep the Retrofit instance they
         * were built from.
         */
        lateinit var retrofit: Retrofit

        fun init(context: Context) {
            retrofit = Retrofit.Builder()
                .baseUrl(context.getString(R.string.gallaza_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }

        /**
         * Builds a new service proxy on every call. Before init has run, reading retrofit throws
         * UninitializedPropertyAccessException.
         */
        fun getComponent(): ApiService = retrofit.create(ApiService::class.java)
    }
}
