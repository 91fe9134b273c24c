/*
 * Tracks wired-headset and Bluetooth connection state in companion-level flags and routes call
 * audio from them: a wired headset wins, then Bluetooth SCO, otherwise the speakerphone. onReceive
 * handles headset-plug, Bluetooth ACL connect and disconnect, and phone-state broadcasts, updating
 * a flag and reapplying routing. The flags and the AudioManager live in the companion, so they
 * outlast individual receiver instances and are shared with CallStateListener. onReceive must run
 * at least once before routeAudio or the listener touch mAudioManager, since reading the lateinit
 * property earlier throws.
 */
package co.valmera.app.ui.openvidu.ui.session.receiver

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.widget.Toast

import co.valmera.app.ValmeraApplication

class HeadSetConnectivityReceiver : BroadcastReceiver() {

    companion object {
        /**
         * These flags last for the process lifetime rather than one broadcast, so a later
         * Bluetooth event still sees an earlier headset plug.
         */
        private var wiredHeadsetConnected : Boolean = false
        private var bluetoothConnected :Boolean = false
        /**
         * Reassigned on every onReceive; routeAudio and CallStateListener rely on it having been
         * set already.
         */
        lateinit var mAudioManager: AudioManager

        /**
         * Checks the flags in priority order and sets MODE_IN_COMMUNICATION in every branch.
         * Example: wired true and Bluetooth true takes the first branch, so SCO stops and the
         * speaker is off. Wired false and Bluetooth true starts SCO. Both false turns the speaker
         * on.
         */
        fun routeAudio(){
            if(wiredHeadsetConnected){
                mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                mAudioManager.stopBluetoothSco()
                mAudioManager.isBluetoothScoOn = false
                mAudioManager.isSpeakerphoneOn = false
            }else if(bluetoothConnected){
                mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                mAudioManager.startBluetoothSco()
                mAudioManager.isSpeakerphoneOn = false
                mAudioManager.isBluetoothScoOn = true
            }else{
                mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                mAudioManager.stopBluetoothSco()
                mAudioManager.isBluetoothScoOn = false
                mAudioManager.isSpeakerphoneOn = true
            }

        }
    }
    override fun onReceive(context: Context?, intent: Intent?) {
        mAudioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (intent!!.action.equals(Intent.ACTION_HEADSET_PLUG)) {
            // A missing state extra yields -1, which matches neither branch, so nothing changes; 0
            // means unplugged and 1 means plugged.
            when (intent.getIntExtra("state", -1)) {
                0 -> {
                    wiredHeadsetConnected = false
                    routeAudio()
                }
                1 -> {
                    wiredHeadsetConnected = true
                    // These are the same settings as the wired branch of routeAudio, applied
                    // directly because the wired flag now outranks Bluetooth.
                    mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                    mAudioManager.stopBluetoothSco()
                    mAudioManager.isBluetoothScoOn = false
                    mAudioManager.isSpeakerphoneOn = false
                }
            }
        } else if (intent.action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            bluetoothConnected = true
            Toast.makeText(context, "Bluetooth connected", Toast.LENGTH_LONG).show()
            routeAudio()
        }
        else if (intent.action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            bluetoothConnected = false
            Toast.makeText(context, "Bluetooth disconnected", Toast.LENGTH_LONG).show()
            // Gives the same result routeAudio would give with the Bluetooth flag cleared: a wired
            // headset keeps the speaker off, otherwise the speaker turns on.
            if(wiredHeadsetConnected){
                mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                mAudioManager.stopBluetoothSco()
                mAudioManager.isBluetoothScoOn = false
                mAudioManager.isSpeakerphoneOn = false
            }
            else{
                mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                mAudioManager.stopBluetoothSco()
                mAudioManager.isBluetoothScoOn = false
                mAudioManager.isSpeakerphoneOn = true
            }
        }
        else if(intent.action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            val telephonyManager =
                ValmeraApplication.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.listen(
                CallStateListener(),
                PhoneStateListener.LISTEN_CALL_STATE
            )
        }
    }

    class CallStateListener : PhoneStateListener() {
        private var lastCallState = TelephonyManager.CALL_STATE_IDLE
        override fun onCallStateChanged(state: Int, phoneNumber: String) {
            when (state) {
                // Ringing forces the speakerphone and drops SCO even when a headset or Bluetooth
                // device is flagged; the next OFFHOOK or IDLE state restores routing from the
                // flags.
                TelephonyManager.CALL_STATE_RINGING -> {
                    Log.d("Broadcast", "CALL_STATE_RINGING")
                    lastCallState = state
                    // Handle call ringing
                    mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                    mAudioManager.stopBluetoothSco()
                    mAudioManager.isBluetoothScoOn = false
                    mAudioManager.isSpeakerphoneOn = true
                }
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    Log.d("Broadcast", "CALL_STATE_OFFHOOK")
                    lastCallState = state
                    // Handle call off-hook
                    routeAudio()
                }
                TelephonyManager.CALL_STATE_IDLE -> {
                    // Handle call idle
                    routeAudio()
                    Log.d("Broadcast", "CALL_STATE_IDLE")
                }
            }
        }
    }
}
