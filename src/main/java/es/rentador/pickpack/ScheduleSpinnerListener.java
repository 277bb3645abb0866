package es.rentador.pickpack;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

class ScheduleSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {
    final CitaDialog dialog;
    final CitaDialog.TimeSlotAdapter adapter;
    final List timeSlots;
    final List citasPorDia;

    ScheduleSpinnerListener(CitaDialog dialog, List timeSlots, List citasPorDia, CitaDialog.TimeSlotAdapter adapter) {
        super();
        this.dialog = dialog;
        this.timeSlots = timeSlots;
        this.citasPorDia = citasPorDia;
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // dates and citasPorDia are indexed by spinner position, so both must line up with the spinner
        // entries. timeSlots is refilled in place and the adapter notified, so it must be the list the
        // adapter shows.
        timeSlots.clear();
        List<CitaDialog.TimeSlot> daySlots = dialog.buildTimeSlots(dialog.dates.get(position), (List)citasPorDia.get(position), dialog.agenda.AgendaDesde, dialog.agenda.AgendaHasta, dialog.agenda.Intervalo);
        timeSlots.addAll(daySlots);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
