/*
 * The intent and its extras are ignored: every broadcast simply calls emitAdapterState, and that
 * call supplies the state.
 */
package uts.sdk.modules.zwscBle

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives BluetoothAdapter.ACTION_STATE_CHANGED and pushes the adapter state to the adapter listeners.
 */
class ZwscAdapterStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        emitAdapterState()
    }
}
