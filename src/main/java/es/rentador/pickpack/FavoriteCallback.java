package es.rentador.pickpack;

class FavoriteCallback implements CitaDialog.OnCitaCreadaListener {

  final AppointmentClickListener dialog;

  FavoriteCallback(AppointmentClickListener d) {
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
