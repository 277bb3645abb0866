/*
 * Opens the detail screen of a tapped speaker: it locks the main activity's drawer and adds a
 * PonenteFragment for the contact at the tapped position.
 */
package es.rentador.pickpack;

import android.view.View;
import android.widget.AdapterView;

class ContactoItemClickListener implements AdapterView.OnItemClickListener {
	final PonentesFragment ponentesFragment;

	ContactoItemClickListener(PonentesFragment ref) {
		ponentesFragment = ref;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((MainActivity) ponentesFragment.getActivity()).lockDrawer();
		PonenteFragment pf = PonenteFragment.newInstance(ponentesFragment.contactos.get(position));
		// The fragment is added over the list rather than replacing it, and the back stack entry
		// lets Back remove it again.
		ponentesFragment.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, pf, "fichaponente").addToBackStack("fichaponente").commit();
	}
}
