/*
 * Receives a new Firebase instance ID token and starts a PushRegistrationTask with it for the
 * given sender id. It then saves the token in the "GCM" preferences under "registration_id".
 */
package es.rentador.pickpack;

import android.content.Context;
import android.util.Log;

class TokenCallback
        implements com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.iid.InstanceIdResult>
{
    final MainActivity activity;
    final String senderId;

    TokenCallback(final MainActivity activity, final String senderId) {
        super();
        this.activity = activity;
        this.senderId = senderId;
    }

    @Override
    public void onSuccess(final com.google.firebase.iid.InstanceIdResult result) {
        final String token = result.getToken();

        // The task is an inner class, so it is created through the activity instance. Its fields
        // are set before execute, which receives the token as its only argument.
        MainActivity.PushRegistrationTask task = activity.new PushRegistrationTask();
        task.senderId = senderId;
        task.useStoredId = false;
        task.storedDeviceId = "";
        task.execute(new String[]{token});
        Log.e("newToken", "token received");
        activity.getSharedPreferences("GCM", Context.MODE_PRIVATE).edit().putString("registration_id", token).commit();
    }
}
