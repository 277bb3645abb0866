package es.rentador.pickpack;

import android.util.Log;

class TokenCallback
        implements c.a.a.a.e.e<com.google.firebase.iid.a_2>
{
    final MainActivity activity;
    final String senderId;

    TokenCallback(final MainActivity activity, final String senderId) {
        super();
        this.activity = activity;
        this.senderId = senderId;
    }

    @Override
    public void a(final com.google.firebase.iid.a_2 result) {
        final String token = result.a();

        MainActivity.PushRegistrationTask task = activity.new PushRegistrationTask();
        task.senderId = senderId;
        task.useStoredId = false;
        task.storedDeviceId = "";
        task.execute(new String[]{token});
        Log.e("newToken", "token received");
        activity.getSharedPreferences("GCM", 0).edit().putString("registration_id", token).commit();
    }
}
