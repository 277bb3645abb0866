package es.rentador.pickpack;

import android.content.DialogInterface;

class NetworkingAppointmentCancelListener implements DialogInterface.OnCancelListener {
  final AppointmentClickListener dialog;

  NetworkingAppointmentCancelListener(AppointmentClickListener d) {
    dialog = d;
  }

  /**
   * The click has already flipped agendaCheck, so cancelling flips it back.
   */
  @Override
  public void onCancel(DialogInterface arg0) {
    // Restauramos el estado del check
    dialog.fragment.agendaCheck.setChecked(!dialog.fragment.agendaCheck.isChecked());

  }
}
