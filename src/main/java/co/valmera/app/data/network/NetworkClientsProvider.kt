/*
 * Builds and caches the Retrofit clients the app's service interfaces are created from, one per
 * backend role, each made on first request and reused afterwards. Every getter builds its own
 * OkHttpClient through clientBuilder, so all clients share the HeaderInterceptor but not
 * dispatchers or connection pools. All but the chat client convert bodies with the single Gson
 * from getGson. Base URLs go through baseUrl, so its system property override applies to every
 * getter. Clients with call adapters register the Rx error-handling factory ahead of the LiveData
 * factory, and one client has none and serves plain Call endpoints.
 */
package co.valmera.app.data.network

import android.os.Build
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.network.retrofit.LiveDataCallAdapterFactory
import co.valmera.app.data.network.retrofit.RxErrorHandlingCallAdapterFactory
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NetworkClientsProvider @Inject constructor() {

    private var gson: Gson? = null
    /**
     * Default timeouts in seconds, used through defaultClientBuilder; getQlRetrofit passes 10 for
     * all three instead.
     */
    private val readTimeout = 20L
    private val writeTimeout = 20L
    private val connectTimeout = 20L
    private var retrofit: Retrofit? = null
    private var qlRetrofit: Retrofit? = null
    private var cmsRetrofit: Retrofit? = null
    private var chatRetrofit: Retrofit? = null
    private var trackerRetrofit: Retrofit? = null
    private var retrofitWithoutErrorParseAdapter: Retrofit? = null


    /**
     * Returns a fresh builder on each call, so a caller can add a dispatcher or other settings
     * without touching other clients; all three timeouts are read as seconds.
     */
    private fun clientBuilder(connectTimeout: Long, readTimeout: Long, writeTimeout: Long): OkHttpClient.Builder {
        val client: OkHttpClient.Builder = OkHttpClient.Builder()
        client.addInterceptor(HeaderInterceptor())
        client.connectTimeout(connectTimeout, TimeUnit.SECONDS)
        client.readTimeout(readTimeout, TimeUnit.SECONDS)
        client.writeTimeout(writeTimeout, TimeUnit.SECONDS)
        return client
    }

    private fun defaultClientBuilder() = clientBuilder(connectTimeout, readTimeout, writeTimeout)

    /**
     * Stamps every outgoing request with fixed client and version headers plus device headers;
     * header() replaces any value of the same name already on the request. Device-Details joins
     * brand, model and SDK level, so brand X and model Y on API 33 give X_Y_SDK-33.
     */
    private class HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val chainRequest = chain.request()
            val requestBuilder = chainRequest.newBuilder()
                    .header("User-Agent", "Mobile-Android")
                    .header("App-Version", "1.4.28.1")
                    .header("Api-Version", "14")
            // Read on every request rather than cached in the interceptor.
            val deviceId = ValmeraApplication.getAndroidDeviceId()
            val request = requestBuilder
                    .header("Device-Id", deviceId)
                    .header(
                            "Device-Details",
                            Build.BRAND + "_" + Build.MODEL + "_SDK-" + Build.VERSION.SDK_INT
                    )
                    .method(chainRequest.method, chainRequest.body)
                    .build()
            // Sends the rewritten request on down the chain and returns its response unchanged.
            return chain.proceed(request)
        }
    }

    /**
     * The system property valmera.api, when set, points every client at that server instead.
     */
    private fun baseUrl(default: String): String = System.getProperty("valmera.api") ?: default

    /**
     * Created on first use with default GsonBuilder settings, then reused by every client that
     * passes it to GsonConverterFactory.
     */
    fun getGson(): Gson {
        if (gson == null) {
            gson = GsonBuilder()
                    .create()
        }
        return gson!!
    }

    /**
     * Main API client with default timeouts. Retrofit asks call adapter factories in the order
     * they were added, so a LiveData return type reaches LiveDataCallAdapterFactory only when the
     * Rx factory returns null for it.
     */
    fun getRetrofit(): Retrofit {
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl("https://api.classroom.example/"))
                    .addConverterFactory(GsonConverterFactory.create(getGson()))
                    .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                    .addCallAdapterFactory(LiveDataCallAdapterFactory())
                    .client(defaultClientBuilder().build())
                    .build()

        }
        return retrofit!!
    }

    /**
     * Same server as getRetrofit but with 10-second timeouts and a dispatcher capped at 5
     * concurrent requests overall and per host; further calls wait in the dispatcher queue until
     * one finishes.
     */
    fun getQlRetrofit(): Retrofit {
        if (qlRetrofit == null) {
            val client = clientBuilder(10L, 10L, 10L)
            val dispatcher = Dispatcher().apply {
                maxRequestsPerHost = 5
                maxRequests = 5
            }
            client.dispatcher(dispatcher)
            qlRetrofit = Retrofit.Builder()
                    .baseUrl(baseUrl("https://api.classroom.example/"))
                    .addConverterFactory(GsonConverterFactory.create(getGson()))
                    .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                    .addCallAdapterFactory(LiveDataCallAdapterFactory())
                    .client(client.build())
                    .build()
        }
        return qlRetrofit!!
    }

    /**
     * Uses GsonConverterFactory.create() with its own default Gson instead of the one from
     * getGson.
     */
    fun getChatRetrofit(): Retrofit {
        if (chatRetrofit == null) {
            chatRetrofit = Retrofit.Builder()
                    .baseUrl(baseUrl("https://chatapi.classroom.example/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                    .addCallAdapterFactory(LiveDataCallAdapterFactory())
                    .client(defaultClientBuilder().build())
                    .build()

        }
        return chatRetrofit!!
    }

    /**
     * Configured like getRetrofit but cached in a separate field, so it holds its own
     * OkHttpClient.
     */
    fun getCmsRetrofit(): Retrofit {
        if (cmsRetrofit == null) {
            cmsRetrofit = Retrofit.Builder()
                    .baseUrl(baseUrl("https://api.classroom.example/"))
                    .addConverterFactory(GsonConverterFactory.create(getGson()))
                    .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                    .addCallAdapterFactory(LiveDataCallAdapterFactory())
                    .client(defaultClientBuilder().build())
                    .build()

        }
        return cmsRetrofit!!
    }

    /**
     * No call adapter factories are added, so interfaces built from it can only use Retrofit's
     * built-in Call<T> return type, and error responses are not turned into RetrofitException
     * here.
     */
    fun getRetrofitWithoutErrorParseAdapter(): Retrofit {
        if (retrofitWithoutErrorParseAdapter == null) {
            retrofitWithoutErrorParseAdapter = Retrofit.Builder()
                    .baseUrl(baseUrl("https://api.classroom.example/"))
                    .addConverterFactory(GsonConverterFactory.create(getGson()))
                    .client(defaultClientBuilder().build())
                    .build()
        }
        return retrofitWithoutErrorParseAdapter!!
    }

    /**
     * Event tracking backend, with default timeouts and both adapter factories.
     */
    fun getTrackerRetrofit(): Retrofit {
        if (trackerRetrofit == null) {
            trackerRetrofit = Retrofit.Builder()
                    .baseUrl(baseUrl("https://track.event.classroom.example/"))
                    .addConverterFactory(GsonConverterFactory.create(getGson()))
                    .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                    .addCallAdapterFactory(LiveDataCallAdapterFactory())
                    .client(defaultClientBuilder().build())
                    .build()
        }

        return trackerRetrofit!!
    }

    /** The client without call adapters, for Call<T> endpoints. */
    fun getCallRetrofit() = getRetrofitWithoutErrorParseAdapter()

    /** The cards and GraphQL endpoints share the GraphQL client. */
    fun getCardsRetrofit() = getQlRetrofit()

    /**
     * Returns the same cached instance as getRetrofit.
     */
    fun getSecondaryRetrofit() = getRetrofit()
}
