/*
 * When a Firebase instance id request succeeds, takes the new registration token, starts a fresh
 * RegisterPushTask of the login activity with it and saves it under registration_id in the private
 * "GCM" preferences.
 */
package es.rentador.pickpack.networking;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

class TokenRefreshListener implements com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.iid.InstanceIdResult> {
    final LoginActivity activity;
    TokenRefreshListener(LoginActivity act) {
        activity = act;
    }

        @Override
        public void onSuccess(com.google.firebase.iid.InstanceIdResult iid){
                String newToken = iid.getToken();
                // RegisterPushTask is an inner class of LoginActivity, so it is created through
                // the activity instance.
                LoginActivity.RegisterPushTask task = activity.new RegisterPushTask();
                // The task's fields are set before execute: no sectors and no stored device id.
                task.sectors = "";
                task.useStoredDeviceId = false;
                task.deviceId = "";
                task.execute(newToken);
                // Only a fixed message is logged, never the token itself.
                Log.e("newToken", "registration token received");
                // commit writes synchronously before returning.
                SharedPreferences prefs = activity.getSharedPreferences("GCM", Context.MODE_PRIVATE);
                prefs.edit().putString("registration_id", newToken).commit();
            }
        }
