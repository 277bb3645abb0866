/*
 * Applies the result of the status-change dialog to the tapped appointment row. True marks it
 * accepted and false rejected, which sets the status text, the background of the color view from
 * the matching color resource, and the appointment's Estado.
 */
package es.rentador.pickpack;

class EstadoChangeCallback implements CambiaCitaDialog.ResultListener {
    final AppointmentStatusClickListener holder;

    EstadoChangeCallback ( AppointmentStatusClickListener holder ) {
        this.holder = holder;
    }

    @Override public void onResult ( Boolean result ) {
        int nuevoColor = holder.adapter.fragment.getResources().
                getColor(R.color.CitaPendiente);
        String nuevoEstado = "";
        if (result) {
            nuevoColor = holder.adapter.fragment.getResources().getColor(R.color.CitaAceptada);
            nuevoEstado = holder.adapter.fragment.getString(R.string.aceptada);
        } else {
            nuevoColor = holder.adapter.fragment.getResources().getColor(R.color.CitaRechazada);
            nuevoEstado = holder.adapter.fragment.getString(R.string.rechazada);
            holder.estadoText.setText ( nuevoEstado );
            holder.colorView.setBackgroundColor(nuevoColor);
        }

        holder.estadoText.setText ( nuevoEstado );
        holder.colorView.setBackgroundColor(nuevoColor);
        // Estado becomes 1 for accepted and 2 for rejected, so the model matches what the row
        // shows.
        holder.cita.Estado = result ? 1 : 2;
    }
}
