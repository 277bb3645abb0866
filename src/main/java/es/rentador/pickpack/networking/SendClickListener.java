/*
 * Sends the text typed in the conversation fragment's message field by starting its
 * EnviarMensajeTask, or shows a toast asking for internet when no network is available.
 */
package es.rentador.pickpack.networking;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import es.rentador.pickpack.AppUtils;
import es.rentador.pickpack.R;

class SendClickListener implements View.OnClickListener {
	final ConversacionFragment fragment;

	SendClickListener(ConversacionFragment conversacionFragment) {
		this.fragment = conversacionFragment;
	}

	@Override
	public void onClick(View v) {
		if (AppUtils.isNetworkAvailable(this.fragment.getActivity())) {
			// From Honeycomb on, plain execute() runs tasks one at a time on a shared serial
			// executor, so the thread pool lets this send run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				this.fragment.new EnviarMensajeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{this.fragment.txtMensaje.getText().toString()});
			} else {
				this.fragment.new EnviarMensajeTask().execute(new String[]{this.fragment.txtMensaje.getText().toString()});
			}
		} else {
			Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.internet_requerido), Toast.LENGTH_LONG).show();
		}
	}
}
