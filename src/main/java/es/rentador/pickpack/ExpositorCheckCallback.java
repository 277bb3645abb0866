package es.rentador.pickpack;

/**
 * Checks the agenda checkbox once an appointment has been created.
 */
class ExpositorCheckCallback implements CitaDialog.OnCitaCreadaListener {
	final AppointmentClickListener _ref;

	ExpositorCheckCallback(AppointmentClickListener ref) {
		_ref = ref;
	}

	@Override
	public void onCitaCreated() {
		_ref.fragment.agendaCheck.setChecked(true);
	}
}
