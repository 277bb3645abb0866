/*
 * Runs when the user confirms logout. It wipes the local profile, conversation and appointment
 * tables and the stored login values, resets the in-memory login state, then closes the activity
 * and ends the process.
 */
package es.rentador.pickpack;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import es.rentador.pickpack.model.PickpackDbHelper;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final LogoutHandler owner;
    final Context context;

    LogoutConfirmListener(LogoutHandler owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only these three tables are emptied; other local data stays.
        PickpackDbHelper dbHelper = new PickpackDbHelper(context);
        dbHelper.getDatabase();
        dbHelper.getWritableDatabase().execSQL("delete from perfil");
        dbHelper.getWritableDatabase().execSQL("delete from conversacion");
        dbHelper.getWritableDatabase().execSQL("delete from cita");

        // Each stored value is blanked, or zeroed for the contact id, with its own immediate
        // commit.
        SharedPreferences prefs = context.getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
        prefs.edit().putString("RentadorCode", "").commit();
        prefs.edit().putInt("IdContacto", 0).commit();
        prefs.edit().putString("NombreContacto", "").commit();
        prefs.edit().putString("Email", "").commit();
        prefs.edit().putString("Password", "").commit();
        prefs.edit().putString("QR", "").commit();

        // The static session fields are reset as well, because they hold copies of the stored
        // values for the running process.
        Config.ID_CONTACTO_LOGIN = 0;
        Config.email = "";
        Config.password = "";
        Config.rentadorCode = "";

        ((Activity) context).finish();
        System.exit(0);
    }
}
