/*
 * Opens the link of the sponsor at the activity's sponsorIndex, read at click time, with a VIEW
 * intent.
 */
package es.rentador.pickpack;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class SlideClickListener implements android.view.View.OnClickListener {

	final SlideAdvanceTask slide;

	SlideClickListener(SlideAdvanceTask slideAdvanceTask) {
		slide = slideAdvanceTask;
	}

	@Override
	public void onClick(View view) {
		Intent goWebIntent = new Intent("android.intent.action.VIEW",Uri.parse(slide.task.activity.sponsors.get(slide.task.activity.sponsorIndex).Link));
		slide.task.activity.startActivity(goWebIntent);
	}
}
