/*
 * Marks the agenda checkbox as checked once an appointment has been created.
 */
package es.rentador.pickpack;

class NetworkingAppointmentCallback implements CitaDialog.OnCitaCreadaListener {

  final AppointmentClickListener owner;

  NetworkingAppointmentCallback(AppointmentClickListener d) {
    owner = d;
  }

  @Override
  public void onCitaCreated() {

    owner.fragment.agendaCheck.setChecked(true);
  }

}
