/*
 * Ticks the owning fragment's agenda checkbox once CitaDialog reports that an appointment was
 * created.
 */
package es.rentador.pickpack;

class ExpositorCheckCallback implements CitaDialog.OnCitaCreadaListener {
	final AppointmentClickListener owner;

	ExpositorCheckCallback(AppointmentClickListener ref) {
		owner = ref;
	}

	@Override
	public void onCitaCreated() {
		owner.fragment.agendaCheck.setChecked(true);
	}
}
