/*
 * Runs device attestation through SafetyNet and syncs the outcome with the backend via
 * DataManager. Each network call runs in a GlobalScope IO coroutine, and each successful server
 * response posts its data to one shared LiveData that callers observe.
 * ValmeraApplication.debugFlag serves as a gate: checkForDeviceIntegrity clears it while an
 * attestation is in flight, and the success handler, the failure handler and the exception handler
 * set it back. A successful SafetyNet result whose upload gets a non-success response is saved as
 * JSON. fetchAttestationData re-submits it on its next call before fetching the current
 * attestation.
 */
package co.valmera.app.utils

import android.util.Log
import androidx.lifecycle.MutableLiveData
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.safetynet.DeviceAttestationData
import co.valmera.app.data.model.safetynet.SafetynetData
import co.valmera.app.data.model.safetynet.SafetynetError
import co.valmera.app.utils.AppConstants.SafetynetErrorCode
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object SafetyNetUtil {
    private val TAG = "SafetyNet"

    private val exceptionHandler = SafetyNetExceptionHandler

    /**
     * Logs the error and sets debugFlag back to true, so a coroutine that throws does not leave
     * checkForDeviceIntegrity returning early forever.
     */
    private object SafetyNetExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            ValmeraApplication.debugFlag = true
            Log.i(TAG, "Exception occurred")
            Log.i(TAG, "Exception message : ${exception.message}")
        }
    }

    /**
     * Written only through postValue, because every writer runs on an IO coroutine rather than the
     * main thread.
     */
    private val attestationLiveData = MutableLiveData<DeviceAttestationData>()

    fun getAttestationData(): MutableLiveData<DeviceAttestationData> = attestationLiveData

    fun fetchAttestationData(dataManager: DataManager) {
        // The pending re-submission launches its own coroutine, so its posted value and the fetch
        // below can reach observers in either order.
        checkForPendingAttestationSync(dataManager)

        val deviceId = ValmeraApplication.getAndroidDeviceId()

        // Without a device ID nothing is fetched and observers get no value.
        if (deviceId != null) {
            GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                val attestationResponse = dataManager.getAttestation(dataManager.getAuthToken(), deviceId)

                if (attestationResponse.isSuccessful) {
                    attestationResponse.body()?.let {
                        attestationLiveData.postValue(it.data)
                    }
                }
            }
        }
    }

    /**
     * Checking device attestation
     * If device is compatible and device attestation passes, success response will be delivered
     * Otherwise failure response will be delivered
     */
    fun checkForDeviceIntegrity(dataManager: DataManager, key: String, nonce: String) {
        // Returns early while a previous attestation is still running, because debugFlag is false
        // until a handler resets it.
        if (!ValmeraApplication.debugFlag) return

        GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            // 0 means Google Play Services are available
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ValmeraApplication.context) == 0) {
                // Cleared before attest so overlapping calls skip. In the else branch below it is
                // never cleared, so that path is not gated.
                ValmeraApplication.debugFlag = false

                val safetyNetClient = SafetyNet.getClient(ValmeraApplication.context)

                // The nonce is encoded as UTF-8, Kotlin's default. Listeners added without an
                // executor run on the main thread, so each handler starts its own IO coroutine for
                // network work.
                safetyNetClient.attest(nonce.toByteArray(), key)
                        .addOnSuccessListener(OnSuccessListener<SafetyNetApi.AttestationResponse> {
                            onAttestationSuccess(dataManager, it)
                        })
                        .addOnFailureListener(OnFailureListener {
                            onAttestationFailure(dataManager, it)
                        })
            } else {
                // A missing or unusable Play Services install is reported to the server as an
                // error record with no JWS result.
                val safetynetError = SafetynetError(SafetynetErrorCode.PLAY_SERVICES_MISSING.value, SafetynetErrorCode.PLAY_SERVICES_MISSING.message)
                val safetyNetData = SafetynetData(null, ValmeraApplication.getAndroidDeviceId(), safetynetError)
                val attestationSubmissionResponse = dataManager.submitAttestation(dataManager.getAuthToken(), safetyNetData)

                if (attestationSubmissionResponse.isSuccessful) {
                    attestationSubmissionResponse.body()?.let {
                        attestationLiveData.postValue(it.data)
                    }
                }
            }
        }
    }

    private fun onAttestationSuccess(dataManager: DataManager, apiResponse: SafetyNetApi.AttestationResponse) {
        GlobalScope.launch (Dispatchers.IO + exceptionHandler){
            val deviceId = ValmeraApplication.getAndroidDeviceId() ?: ""
            // Only the JWS result string and the device ID are sent. The server is left to
            // interpret the attestation.
            val safetyNetData = SafetynetData(apiResponse.jwsResult, deviceId)
            val safeTestResponse = dataManager.submitAttestation(dataManager.getAuthToken(), safetyNetData)

            if (safeTestResponse.isSuccessful) {
                safeTestResponse.body()?.let {
                    attestationLiveData.postValue(it.data)
                }
            } else {
                // Saved only on a non-success HTTP response. If the call throws instead, the
                // exception handler runs and nothing is saved for retry.
                dataManager.savePendingAttestation(Gson().toJson(safetyNetData));
            }

            // Runs after the submit, whether it succeeded or not, which reopens the gate for the
            // next check.
            ValmeraApplication.debugFlag = true
        }
    }

    private fun onAttestationFailure(dataManager: DataManager, failureException: Exception) {
        // Reset at once, before the error report is sent, so a new check can start while that
        // upload is still running.
        ValmeraApplication.debugFlag = true

        if (failureException is ApiException) {
            GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                // Status 7 maps to its own error code. Any other status is sent under
                // OTHER_ERROR_CODES with the number as its message, e.g. status 8 gives message
                // "8".
                val safeTestError = if (failureException.statusCode == 7) {
                    SafetynetError(SafetynetErrorCode.ERROR_CODE_7.value, SafetynetErrorCode.ERROR_CODE_7.message)
                } else {
                    SafetynetError(SafetynetErrorCode.OTHER_ERROR_CODES.value, failureException.statusCode.toString())
                }

                val safetyNetData = SafetynetData(null, ValmeraApplication.getAndroidDeviceId(), safeTestError)
                val safeTestSubmitResponse = dataManager.submitAttestation(dataManager.getAuthToken(), safetyNetData)

                if (safeTestSubmitResponse.isSuccessful) {
                    safeTestSubmitResponse.body()?.let {
                        attestationLiveData.postValue(it.data)
                    }
                }
            }
        } else {
            // Unknown type of error, only logged
            Log.d(TAG, "SafetyNet API Error: " + failureException.message)
        }
    }

    // Re-submits an attestation result that was saved after a failed upload
    private fun checkForPendingAttestationSync(dataManager: DataManager) {
        val pendingJson = dataManager.getPendingAttestation()

        if (pendingJson != null) {
            GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                // The TypeToken gives Gson the full target type for the saved JSON.
                val pendingData = Gson().fromJson<SafetynetData>(pendingJson, object : TypeToken<SafetynetData>() {}.type)

                val safeTestResponse = dataManager.submitAttestation(dataManager.getAuthToken(), pendingData)

                if (safeTestResponse.isSuccessful) {
                    // May post null if the body is missing. The saved record is cleared only after
                    // a success response.
                    attestationLiveData.postValue(safeTestResponse.body()?.data)
                    dataManager.savePendingAttestation(null)
                } else {
                    safeTestResponse.errorBody()
                }
            }
        }
    }
}
