/*
 * Opens the conference list for the given day and filter, stacked over the home screen. The home
 * fragment stays in the container underneath the list.
 */
package es.rentador.pickpack;

import android.view.View;

import java.util.Date;

class ConferenceCommentsClickListener implements View.OnClickListener {
	final InicioFragment holder;
	final Date day;
	final String filter;
	ConferenceCommentsClickListener(InicioFragment holder, Date day, String filter) {
		this.holder = holder;
		this.day = day;
		this.filter = filter;
	}
	@Override
	public void onClick(View view) {
		ConferenceListFragment lst = ConferenceListFragment.forDay(day, "", false, filter);
		lst.ignoreDate = true;
		// The list is added rather than replaced and pushed on the back stack, so Back pops it and
		// shows the home screen again.
		holder.getActivity().getSupportFragmentManager().beginTransaction()
	        .add(R.id.container, lst, "conferencias_comentarios")
	        .addToBackStack("conferenias_comentarios")
	        .commit();
	}
}
