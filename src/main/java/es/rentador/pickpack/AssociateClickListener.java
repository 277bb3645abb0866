package es.rentador.pickpack;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

/**
 * Opens the credential association dialog with the account code saved under "RentadorCode", or an
 * empty string if none. A network connection is required. On success, AssociateDoneListener
 * refreshes the owner's badge.
 */
class AssociateClickListener implements View.OnClickListener {

	final InicioFragment owner;
	
	AssociateClickListener(InicioFragment owner) { 
		this.owner=owner; 
	}
	
	@Override
	public void onClick(View v) {
		if (!AppUtils.isNetworkAvailable(owner.getActivity())) {
			Toast.makeText(owner.getActivity(), owner.getString(R.string.internet_requerido), Toast.LENGTH_LONG).show();
			return;
		}
		String cuentaId = "";
		SharedPreferences prefs = owner.getActivity().getSharedPreferences(Config.PACKAGE,Context.MODE_PRIVATE);
		cuentaId = prefs.getString("RentadorCode","");
		AsociarAcreditacionDialog acredDialog = new AsociarAcreditacionDialog(owner.getActivity(), cuentaId);
		acredDialog.setTitle(owner.getString(R.string.asociar_acreditacion));
		acredDialog.setListener(new AssociateDoneListener(this));
		
		acredDialog.show();
	}



}
