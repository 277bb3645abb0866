/*
 * Sends locally recorded matchmaking checks that have no server id yet to the check service and
 * writes the appointment ids it returns into the local table. onPreExecute runs on the UI thread,
 * selects rows with IdMatchmakingCheck 0 and a positive fecha, and serializes them into payload.
 * doInBackground sends that payload only when a network is available. Each returned item updates
 * every local row whose fecha equals its Fecha in milliseconds, so Fecha serves as the match key.
 */
package es.rentador.pickpack.networking;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import es.rentador.pickpack.AppUtils;
import es.rentador.pickpack.Config;
import es.rentador.pickpack.HttpUtils;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.networking.MatchMakingCheck;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MatchMakingSyncTask extends AsyncTask<Void, Void, Void> {
	private String payload;
	private Context context;
	private PickpackDbHelper database;

	public MatchMakingSyncTask (Context context, PickpackDbHelper database)
	{
		this.context = context;
		this.database = database;
	}

	@Override
	protected Void doInBackground(Void...params) {

		 // Comprobar primero si hay red
		if (AppUtils.isNetworkAvailable(context)==true) {
	        String url = Config.WS_CHECK_CITAS + "?email="
	                + Uri.encode(Config.email)
	                + "&passext=" + Uri.encode(Config.password);

	        String result = HttpUtils.requestJson(
	                url,
	                payload);

	        // An empty reply, or one starting with "error", is ignored and the local rows stay
	        // unchanged.
	        if (result.equals("") || result.startsWith("error")) {
	        } else
	        {
	        	// Leer los datos de vuelta y procesar
	    		JSONArray jsonArray = null;
	    		// A reply that is not a JSON array is only logged; jsonArray stays null and
	    		// nothing is updated.
	    		try {
	    			jsonArray = new JSONArray(result);
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    		}
	    		if( jsonArray != null )
	    		{
	    			List<MatchMakingCheck> matchmakingchecks = PickpackDbHelper.parseArray(MatchMakingCheck.class, jsonArray);
	    			// Every returned item needs a non-null Fecha; any exception, including a
	    			// failed update, ends the loop and the remaining items are skipped.
	    			try {
	    				for( MatchMakingCheck matchmakingcheck : matchmakingchecks )
	    					database.getWritableDatabase().execSQL("update MatchMakingCheck set idcita="+
	    							matchmakingcheck.IdCita+" where fecha="+Long.toString(matchmakingcheck.Fecha.getTime()));
	    			} catch (Exception e) {
	    				e.printStackTrace();

	    			}
	    		}
	        }

		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	}

	@Override
	protected void onPreExecute() {
		// This runs before doInBackground, so payload is ready when the background step reads it;
		// the empty list is replaced by the query result.
		List<MatchMakingCheck> matchmakingchecks = new ArrayList<MatchMakingCheck>();
		matchmakingchecks = database.query("Select * from matchmakingcheck where IdMatchmakingCheck=0 and fecha>0 ", MatchMakingCheck.class);

		JSONArray jsonArray = database.toJsonArray(matchmakingchecks);
		payload = jsonArray.toString();
		super.onPreExecute();
	}
}
