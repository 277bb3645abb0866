/*
 * Sends the rating of the event shown in a ConferenciaFragment, but only when a network connection
 * is available.
 */
package es.rentador.pickpack;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

class RatingSubmitListener implements View.OnClickListener {

	final ConferenciaFragment owner;
	
	RatingSubmitListener(ConferenciaFragment fragment) { this.owner = fragment; }
	

	@Override
	public void onClick(View v) {
		
		if (!AppUtils.isNetworkAvailable(owner.getActivity()))
		{
			Toast.makeText(owner.getActivity(), R.string.internet_requerido, Toast.LENGTH_LONG).show();	
			return;
		}

		final ConferenciaFragment.RatingRequest request = owner.new RatingRequest();
		request.eventId = owner.event.IdEvent;
		// The cast drops the fraction, so a rating of 3.5 is sent as 3.
		request.value = (int) owner.ratingBar.getRating();
			
		
		final ConferenciaFragment.SubmitRatingTask sendVotesTask = owner.new SubmitRatingTask(owner.getActivity());
		
		// From Honeycomb on, the thread pool executor is used, so the send doesn't wait behind
		// other tasks on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			sendVotesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  request);
		} else sendVotesTask.execute(request);				

		
	}
}
