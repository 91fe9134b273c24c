/*
 * Builds a Retrofit client directly with a Gson converter and two call adapter factories, then
 * drives one endpoint through both adapters. The Rx path must turn a 404 and a refused connection
 * into RetrofitException with the right kind, code and messages. The LiveData path must wrap
 * success and failure into ApiSuccessResponse and ApiErrorResponse. One ApiStub server serves the
 * whole class. rxError and await unwrap the two return styles so the tests can assert on plain
 * values.
 */
package co.valmera.app.data.network.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import co.valmera.app.data.model.splash.OrgSettingsResponse;
import co.valmera.stub.ApiStub;

import com.google.gson.GsonBuilder;

import io.reactivex.Observable;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The org login settings endpoint, on a Retrofit client built as NetworkClientsProvider builds its
 * own, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitAdaptersTest {

    /**
     * One endpoint is declared twice so that each adapter factory is exercised: Observable for the
     * Rx one, and LiveData of ApiResponse for the LiveData one.
     */
    interface OrgApi {
        @GET("v2/org/settings/login")
        Observable<OrgSettingsResponse> getOrgLoginSettings(@Query("appCountryCode") String country, @Query("appTimeZone") String timeZone,
                                                           @Query("orgId") int orgId, @Query("orgCode") String orgCode);

        @GET("v2/org/settings/login")
        LiveData<ApiResponse<OrgSettingsResponse>> getOrgLoginSettingsLiveData(@Query("appCountryCode") String country, @Query("appTimeZone") String timeZone,
                                                                               @Query("orgId") int orgId, @Query("orgCode") String orgCode);
    }

    /**
     * The field is static because the class-level setup and teardown methods that start and stop
     * the server must be static.
     */
    private static ApiStub stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = ApiStub.start();
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    private static OrgApi api(String baseUrl) {
        // Retrofit asks the call adapter factories in the order they were added and uses the first
        // that returns an adapter for the method's return type.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.Companion.create())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .build().create(OrgApi.class);
    }

    /**
     * Only a RetrofitException is caught; any other exception propagates. A call that succeeds
     * fails the test with "no error".
     */
    private static RetrofitException rxError(OrgApi api, int orgId) {
        try {
            api.getOrgLoginSettings("IN", "UTC", orgId, "nope").blockingFirst();
        } catch (RetrofitException e) {
            return e;
        }
        throw new AssertionError("no error");
    }

    /**
     * Each round sleeps 10 ms and then idles the main looper so that a value posted from a
     * background thread is delivered. After 500 rounds, about 5 s, it returns whatever is set,
     * null if nothing arrived.
     */
    private static <T> ApiResponse<T> await(LiveData<ApiResponse<T>> liveData) throws InterruptedException {
        AtomicReference<ApiResponse<T>> value = new AtomicReference<>();
        liveData.observeForever(value::set);
        for (int i = 0; i < 500 && value.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value.get();
    }

    @Test
    public void httpErrorComesBackWithKindCodeAndServerMessage() {
        // Org 999 is one the ApiStub server answers with 404.
        RetrofitException e = rxError(api(stub.baseUrl()), 999);
        assertEquals(RetrofitException.ErrorKind.HTTP, e.getKind());
        assertEquals(404, e.getErrorCode());
        assertEquals("Organisation not found", e.getErrorMessage());
        // getMessage holds the HTTP status line, while getErrorMessage holds the message from the
        // server's body.
        assertEquals("404 Not Found", e.getMessage());
    }

    @Test
    public void refusedConnectionIsNetworkError() throws Exception {
        int port;
        // Binding port 0 gets a free port from the system. Closing the socket leaves nothing
        // listening there, so the call is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        RetrofitException e = rxError(api("http://127.0.0.1:" + port + "/"), 101);
        assertEquals(RetrofitException.ErrorKind.NETWORK, e.getKind());
        // No HTTP response arrived, so the error code stays 0.
        assertEquals(0, e.getErrorCode());
    }

    @Test
    public void liveDataSuccessCarriesParsedModel() throws Exception {
        ApiResponse<OrgSettingsResponse> response = await(api(stub.baseUrl()).getOrgLoginSettingsLiveData("IN", "UTC", 101, "valmera"));
        assertTrue(response instanceof ApiSuccessResponse);
        OrgSettingsResponse.OrgSettings settings = response.getBody().getData();
        assertEquals(1, settings.getLoginType());
        // The country in the settings is the one sent in the query.
        assertEquals("IN", settings.getDeviceCountry());
    }

    @Test
    public void liveDataErrorCarriesRetrofitException() throws Exception {
        ApiResponse<OrgSettingsResponse> response = await(api(stub.baseUrl()).getOrgLoginSettingsLiveData("IN", "UTC", 999, "nope"));
        // On the LiveData path the failure arrives as a value, not a thrown exception.
        assertTrue(response instanceof ApiErrorResponse);
        assertEquals(404, response.getError().getErrorCode());
        assertEquals("Organisation not found", response.getError().getErrorMessage());
    }
}
