/*
 * Builds the Retrofit PublisherService. provideService reads the base URL from the
 * "zabaan.cms.url" system property, falling back to the built-in default when it is not set.
 * createService then combines an OkHttp client with logging, the sandwich coroutines call adapter
 * and a lenient Moshi converter. Every provideService call creates a new client, Moshi instance
 * and Retrofit instance; caching is left to RepositoryProvider.
 */
package `in`.evtelix.zabaan.publishersdk.providers

import com.skydoves.sandwich.coroutines.CoroutinesResponseCallAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.addAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import `in`.evtelix.zabaan.publishersdk.data.network.PublisherService
import `in`.evtelix.zabaan.publishersdk.model.ViewNodeJsonAdapter
import `in`.evtelix.zabaan.publishersdk.util.Logger
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object NetworkProviders {
    @OptIn(ExperimentalStdlibApi::class)
    private fun provideMoshi() = Moshi.Builder().build().let {
        ViewNodeJsonAdapter(moshi = it)
    }.let {
        Moshi.Builder().addAdapter(it)
    }.add(KotlinJsonAdapterFactory()).build()


    private fun providesLoggingInterceptor() = HttpLoggingInterceptor().also {
        if (Logger.LOGGING_ENABLED) {
            // BODY logs the headers and full bodies of requests and responses.
            it.level = HttpLoggingInterceptor.Level.BODY
        } else {
            it.level = HttpLoggingInterceptor.Level.NONE
        }
    }

    private fun providesBaseHttpClient(loggingInterceptor: HttpLoggingInterceptor) =
        OkHttpClient.Builder().apply {
            // Only the read and connect timeouts are set, both to 15 seconds.
            readTimeout(15, TimeUnit.SECONDS)
            connectTimeout(15, TimeUnit.SECONDS)
            addInterceptor(loggingInterceptor)
        }.build()

    private fun createService(baseUrl: String): Retrofit {
        return Retrofit.Builder()
            .client(providesBaseHttpClient(providesLoggingInterceptor()))
            .baseUrl(baseUrl)
            .addCallAdapterFactory(CoroutinesResponseCallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(provideMoshi()).asLenient())
            .build()
    }

    fun provideService(): PublisherService {
        // Retrofit rejects a base URL whose path does not end in "/", so an overriding property
        // must follow that rule.
        return createService(System.getProperty("zabaan.cms.url", "https://cms-backend.example")).create(
            PublisherService::class.java
        )
    }
}
