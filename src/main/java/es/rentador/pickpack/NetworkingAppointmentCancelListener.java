/*
 * Restores the agenda checkbox when the appointment dialog is cancelled.
 */
package es.rentador.pickpack;

import android.content.DialogInterface;

class NetworkingAppointmentCancelListener implements DialogInterface.OnCancelListener {
  final AppointmentClickListener owner;

  NetworkingAppointmentCancelListener(AppointmentClickListener d) {
    owner = d;
  }

  /**
   * Inverting rather than setting false undoes whichever toggle came before the dialog, whatever
   * its direction.
   */
  @Override
  public void onCancel(DialogInterface arg0) {
    // Restauramos el estado del check
    owner.fragment.agendaCheck.setChecked(!owner.fragment.agendaCheck.isChecked());

  }
}
