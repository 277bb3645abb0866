package es.rentador.pickpack;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Opens the accreditation dialog from the exhibitor card's agenda box, with the account code
 * saved under "RentadorCode". Once linked, HolderCallback resumes the agenda action.
 */
class AsociarAcreditacionListener implements DialogInterface.OnClickListener {

	final AppointmentClickListener owner;

	AsociarAcreditacionListener(AppointmentClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String cuentaId = owner.fragment.getActivity().getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE)
				.getString("RentadorCode", "");
		AsociarAcreditacionDialog acredDialog = new AsociarAcreditacionDialog(owner.fragment.getActivity(), cuentaId);
		acredDialog.setTitle(owner.fragment.getString(R.string.asociar_acreditacion));
		acredDialog.setListener(new HolderCallback(this));
		acredDialog.show();
	}
}
