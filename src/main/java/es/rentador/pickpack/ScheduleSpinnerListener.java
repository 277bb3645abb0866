package es.rentador.pickpack;

import android.view.View;
import android.widget.AdapterView;

import java.util.Date;
import java.util.List;

class ScheduleSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {
    final CitaDialog dialog;
    final CitaDialog.TimeSlotAdapter adapter;
    final List items;
    final List slots;

    ScheduleSpinnerListener(CitaDialog citadialog, List list, List list1, CitaDialog.TimeSlotAdapter timeslotadapter) {
        super();
        dialog = citadialog;
        items = list;
        slots = list1;
        adapter = timeslotadapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {
        // dates and slots are indexed by spinner position, so both must line up with the spinner
        // entries. items is refilled in place and the adapter notified, so it must be the list the
        // adapter shows.
        items.clear();
        List<CitaDialog.TimeSlot> list = dialog.buildTimeSlots((Date)dialog.dates.get(i), (List)slots.get(i), dialog.agenda.AgendaDesde, dialog.agenda.AgendaHasta, dialog.agenda.Intervalo);
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterview) {
    }
}
