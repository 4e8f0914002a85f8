/*
 * Handles the server reply to an activation request started by CsAlgoBuilderEx.Authorize. A result
 * of "0" stores the activated flag and marks the owner activated, "1" stores it cleared and marks
 * the owner denied, and any other value changes nothing. Each outcome is passed on to the listener
 * when one was given.
 */
package com.solbevio.healthscale;

import android.util.Log;

import com.solbevio.engine.HttpsEngine;
import com.solbevio.storage.SettingsStore;

final class ActivateCallback implements HttpsEngine.HttpsCallback {

    private CsAlgoBuilderEx owner;

    private ScaleActivateStatusEvent listener;

    ActivateCallback(CsAlgoBuilderEx owner, ScaleActivateStatusEvent done) {
        this.owner = owner;
        this.listener = done;
    }

    @Override
    public final void onFailure(String paramString, int paramInt) {
        Log.i("CsAlgoBuilderEx", "activateSdk error:" + paramInt);

        if (listener != null)
            listener.onHttpError(paramInt, paramString);
    }

    @Override
    public final void onSuccess(Object result) {
        // A null result is dropped without notifying the listener.
        if (result == null)
            return;
        if (result.toString().equals("0")) {
            // Persisted so that later checkAuth calls treat the SDK as activated without asking
            // the server.
            SettingsStore.putBoolean("IsActivate", true);
            owner.authState = AuthStatus.ACTIVATED;

            Log.i("CsAlgoBuilderEx", "Activate Success!");

            if (listener != null)
                listener.onActivateSuccess();

            return;
        }

        if (result.toString().equals("1")) {
            SettingsStore.putBoolean("IsActivate", false);
            owner.authState = AuthStatus.DENIED;

            Log.i("CsAlgoBuilderEx", "Activate Failed!");

            if (listener != null)
                listener.onActivateFailed();
        }
    }
}
