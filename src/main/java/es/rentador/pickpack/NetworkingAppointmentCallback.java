package es.rentador.pickpack;

class NetworkingAppointmentCallback implements CitaDialog.OnCitaCreadaListener {

  final AppointmentClickListener dialog;

  NetworkingAppointmentCallback(AppointmentClickListener d) {
    dialog = d;
  }

  /**
   * Once the appointment dialog finishes, the agenda check is shown as set.
   */
  @Override
  public void onCitaCreated() {

    dialog.fragment.agendaCheck.setChecked(true);
  }

}
