/*
 * Lets the user request an appointment with the account idCuenta by picking an event day, a time
 * slot and notes. onCreate reads the first Agenda row for the daily start, end and slot length,
 * loads each event day's Cita rows, and fills the day spinner and the first day's hour spinner. It
 * gives the per-day lists and the hour adapter to ScheduleSpinnerListener. Aceptar rejects the
 * request if there is no network, if the chosen time is in the past, or if the notes are under 10
 * characters. Otherwise CrearCitaTask reads the selection, calls Config.WS_PIDE_CITA, saves the
 * returned Cita by IdCita and notifies the listener.
 */
package es.rentador.pickpack;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import es.rentador.pickpack.model.Agenda;
import es.rentador.pickpack.model.Cita;
import es.rentador.pickpack.model.PickpackDbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CitaDialog extends Dialog implements android.view.View.OnClickListener {

	private Context context = null;
	private EditText notas;
	private Button btnAceptar;
	private Button btnCancelar;
	private int idCuenta;
	private ProgressBar progressBar;
	private Spinner spnHora;
	private Spinner spnDias;
	Agenda agenda;
	private OnCitaCreadaListener listener;
	/**
	 * Event days, indexed by the day spinner's selected item id.
	 */
	List<Date> dates;

	public interface OnCitaCreadaListener {
		void onCitaCreated();
	}
	
	public CitaDialog(Context context, int idCuenta) {
		super(context);
		this.context = context;
		this.idCuenta = idCuenta;
	}

	/**
	 * One hour-spinner entry: an "HH:mm" label and the text color that shows any appointment at
	 * that time.
	 */
	class TimeSlot {
		public TimeSlot(String label, int color) {
			this.label = label;
			this.color = color;
		}
		public String label;
		public int color;
	}
	
	/**
	 * Slots run from dia at horainicio's hour and minute up to, but not including, dia at
	 * horafin's hour and minute, stepping by minutos. For 09:00 to 11:00 with 30 minutes the
	 * labels are 09:00, 09:30, 10:00 and 10:30. minutos must be positive for the loop to move
	 * forward.
	 */
	@SuppressLint("SimpleDateFormat")
	List<TimeSlot> buildTimeSlots(Date dia, List<Cita> citas, Date horainicio,
			Date horafin, int minutos) {
		List<TimeSlot> result = new ArrayList<CitaDialog.TimeSlot>();

		Calendar calDia = Calendar.getInstance();
		calDia.setTime(dia);
		Calendar calInicio = Calendar.getInstance();
		calInicio.setTime(horainicio);
		calDia.set(Calendar.HOUR_OF_DAY, calInicio.get(Calendar.HOUR_OF_DAY));
		calDia.set(Calendar.MINUTE, calInicio.get(Calendar.MINUTE));
		calDia.set(Calendar.SECOND, 0);
		calDia.set(Calendar.MILLISECOND, 0);
		
		Calendar calHoraFin = Calendar.getInstance();
		calHoraFin.setTime(horafin);
		// si la hora de fin cae en el mismo dia, no pasar del fin del evento
		if(calHoraFin.get(Calendar.DAY_OF_YEAR) == calDia.get(Calendar.DAY_OF_YEAR))
		{
			long maximo = Math.min(horafin.getTime(), Config.FECHA_EVENTO_FIN.getTime());
			calHoraFin.setTimeInMillis(maximo);
		}
		Calendar calFin = Calendar.getInstance();
		calFin.setTime(dia);
		calFin.set(Calendar.HOUR_OF_DAY, calHoraFin.get(Calendar.HOUR_OF_DAY));
		calFin.set(Calendar.MINUTE, calHoraFin.get(Calendar.MINUTE));
		calFin.set(Calendar.SECOND, 0);
		calFin.set(Calendar.MILLISECOND, 0);
		for(long d=calDia.getTimeInMillis(); d < calFin.getTimeInMillis(); 
				d += (minutos*60*1000)) {
			SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm");
			// Labels are formatted in GMT, and the match against each Cita.Inicio uses the same
			// formatter.
			sdfHora.setTimeZone(TimeZone.getTimeZone("GMT"));
			String horaTexto = sdfHora.format(new Date(d));
			// A slot with no matching appointment uses the CitaAceptada color. Estado 0 gives
			// CitaPendiente, 1 gives CitaRechazada, and any other state keeps the default. If
			// several appointments match, the last one in the list sets the color.
			int color = context.getResources().getColor(R.color.CitaAceptada);
			for(Cita cita : citas) {
				if(sdfHora.format(cita.Inicio).equals(horaTexto)) {
					if(cita.Estado == 0) {
						color = context.getResources().getColor(R.color.CitaPendiente);
					} else if (cita.Estado == 1) {
						color = context.getResources().getColor(R.color.CitaRechazada);
					}
				}
			}
			TimeSlot ts = new TimeSlot(horaTexto, color);
			result.add(ts);
		}
		return result;
	}
	
	public void setListener(OnCitaCreadaListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDialogoAgendaAceptar:
			Toast toast;
			if(!AppUtils.isNetworkAvailable(context)) {
				toast = Toast.makeText(context, context.getString(R.string.internet_requerido), Toast.LENGTH_LONG);	
				toast.show();
				return;
			}
			Calendar calFecha = Calendar.getInstance();
			calFecha.setTimeZone(TimeZone.getTimeZone("GMT"));
			// ArrayAdapter item ids equal positions, so the selected id indexes dates.
			calFecha.setTime(dates.get((int)spnDias.getSelectedItemId()));
			TimeSlot ts = (TimeSlot)spnHora.getSelectedItem();
			// The "HH:mm" label is split back into hour and minute and set on a GMT calendar,
			// which matches how the labels were formatted.
			int horas = Integer.parseInt(ts.label.split(":")[0]);
			int minutos = Integer.parseInt(ts.label.split(":")[1]);
			calFecha.set(Calendar.HOUR_OF_DAY, horas);
			calFecha.set(Calendar.MINUTE, minutos);
			calFecha.set(Calendar.SECOND, 0);
			calFecha.set(Calendar.MILLISECOND, 0);
			if(calFecha.getTimeInMillis() < AppUtils.getLocalTimeMillis()) {
				toast = Toast.makeText(context, R.string.fecha_menor_ahora, Toast.LENGTH_LONG);	
				toast.show();
				return;
			}
			// The notes must have at least 10 characters after trimming, and the same 10 is passed
			// into the message.
			if(notas.getText().toString().trim().length() < 10) {
				toast = Toast.makeText(context, context.getString(R.string.introduzca_n_caracteres, 10), Toast.LENGTH_LONG);	
				toast.show();
				return;
			}
				
			new CrearCitaTask().execute();
			break;
		case R.id.btnDialogoAgendaCancelar:
			cancel();
			break;
		default:
			break;
		}
		
	}
	
	class TimeSlotAdapter extends ArrayAdapter<TimeSlot> {

		private int layoutId;
		private List<TimeSlot> slots;
		
		public TimeSlotAdapter(Context context, int textViewResourceId,
				List<TimeSlot> objects) {
			super(context, textViewResourceId, objects);
			this.layoutId = textViewResourceId;
			this.slots = objects;
		}

		/**
		 * A new row is inflated on every call and convertView is not reused. The text1 view is
		 * returned with the slot's label and color, and it serves both the closed spinner and its
		 * drop-down.
		 */
		public View bindView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(layoutId, parent, false);
			TextView label = (TextView)row.findViewById(android.R.id.text1);
			label.setText(slots.get(position).label);
			label.setTextColor(slots.get(position).color);
			return label;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return bindView(position, convertView, parent);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return bindView(position, convertView, parent);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cita_agenda);
		btnAceptar = (Button) findViewById(R.id.btnDialogoAgendaAceptar);
		btnCancelar = (Button) findViewById(R.id.btnDialogoAgendaCancelar);
		progressBar = (ProgressBar) findViewById(R.id.pbDialogoAgenda);
		notas = (EditText) findViewById(R.id.txtDialogoAgendaNotas);
		btnAceptar.setOnClickListener(this);
		btnCancelar.setOnClickListener(this);
		spnDias = (Spinner) findViewById(R.id.spnDialogoAgendaDias);
		spnHora = (Spinner) findViewById(R.id.spnDialogoAgendaHora);
	
		// configuracion de la agenda
		PickpackDbHelper helper = new PickpackDbHelper(context);
		helper.getDatabase();
		List<Agenda> agendas = helper.query(Agenda.class, "", "");
		// With no Agenda row the dialog closes before either spinner gets an adapter.
		if(agendas.size()==0) {
			Toast.makeText(context, context.getString(R.string.error_configuracion_agenda), Toast.LENGTH_LONG).show();
			dismiss();
			return;
		}
		// Only the first Agenda row is used.
		this.agenda = agendas.get(0);
        List<String> dias = AppUtils.getDatesAsStrings("dd MMMM");
        dates = AppUtils.getEventDates();
    	List<List<Cita>> citasPorDia = new ArrayList<List<Cita>>();
    	for(Date d : dates) {
        	Calendar calDia = Calendar.getInstance();
        	calDia.setTime(d);
    		// Each day runs from local midnight for 86,400,000 ms. SQL BETWEEN includes both ends,
    		// so an appointment at exactly the next midnight is listed under both days.
    		calDia.set(Calendar.HOUR_OF_DAY, 0);
    		calDia.set(Calendar.MINUTE, 0);
    		calDia.set(Calendar.SECOND, 0);
    		long startDay = calDia.getTimeInMillis();
    		long endDay = startDay + 86400000;
	    	List<Cita> citasDia = helper.query(
					Cita.class,
					" where inicio between " + startDay + " and " + endDay,
					" order by inicio ");
	    	citasPorDia.add(citasDia);
	    }
	    // The hour spinner starts with the first event day's slots, so dates must not be empty.
	    List<TimeSlot> timeSlots = buildTimeSlots(dates.get(0),
	    		citasPorDia.get(0), agenda.AgendaDesde, agenda.AgendaHasta, agenda.Intervalo);
        // The context must be a MainActivity, because its action bar's themed context styles both
        // spinners.
        Context ctx = ((MainActivity)context).getSupportActionBar().getThemedContext();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
        		ctx, R.layout.simple_dropdown_item_1line_fondo_white, dias);
		spnDias.setAdapter(adapter);
		TimeSlotAdapter adapterHoras = new TimeSlotAdapter(
				ctx, R.layout.simple_dropdown_item_1line_fondo_white, timeSlots);
		spnHora.setAdapter(adapterHoras);
		// The listener gets the same timeSlots list and adapter that the hour spinner shows.
		spnDias.setOnItemSelectedListener(new ScheduleSpinnerListener(this, timeSlots, citasPorDia, adapterHoras));
	}
	
	class CrearCitaTask extends AsyncTask<Void, Void, String> {
		String rentadorCode;
		String email;
		String password = "";
		int duracion;
		String notas;
		long startMillis;

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			// Disabling Aceptar keeps a second tap from sending a duplicate request while this one
			// is running.
			btnAceptar.setEnabled(false);

			// leer valores
			rentadorCode = Uri.encode(Config.rentadorCode);
			email = Uri.encode(Config.email);
			password = Uri.encode(Config.password);
			duracion = agenda.Intervalo;
			notas = CitaDialog.this.notas.getText().toString();
			notas = Uri.encode(notas);
			Calendar calFecha = Calendar.getInstance();
			calFecha.setTimeZone(TimeZone.getTimeZone("GMT"));
			// The start time is rebuilt here in GMT, the same way as in onClick's past-time check.
			calFecha.setTime(dates.get((int)spnDias.getSelectedItemId()));
			TimeSlot ts = (TimeSlot)spnHora.getSelectedItem();
			int horas = Integer.parseInt(ts.label.split(":")[0]);
			int minutos = Integer.parseInt(ts.label.split(":")[1]);
			calFecha.set(Calendar.HOUR_OF_DAY, horas);
			calFecha.set(Calendar.MINUTE, minutos);
			calFecha.set(Calendar.SECOND, 0);
			calFecha.set(Calendar.MILLISECOND, 0);
			startMillis = calFecha.getTimeInMillis();
		}
		
		@SuppressLint("SimpleDateFormat")
		@Override
		protected String doInBackground(Void... params) {
			String server = Config.WS_PIDE_CITA;
			server += "?email=" + email 
					+ "&xeriacode=" + rentadorCode
					+ "&idcuenta=" + idCuenta
					+ "&horainicio=" + startMillis
					+ "&duracion=" + duracion
					+ "&notas=" + notas
					+ "&passext=" + password;
			String response = HttpUtils.getJson(server);
			Cita cita = null;
			// An empty response or one starting with "error" is reported as "error", and nothing
			// is stored.
			if (response.equals("") || response.startsWith("error")) {
				return "error";
			}
			PickpackDbHelper dbHelper = new PickpackDbHelper(context);
			dbHelper.getDatabase();
			JSONObject obj;
			try {
				obj = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
				return "error";
			}
			cita = PickpackDbHelper.parseObject(Cita.class, obj);
			try {
				// The parsed appointment is saved keyed by its IdCita field; a missing field is
				// also reported as "error".
				dbHelper.saveByField(cita, Cita.class.getField("IdCita"));
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				return "error";
			}
			return "ok";
		}
		
		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.GONE);
			if(result.startsWith("error")) {
				Toast.makeText(context, context.getString(R.string.error_peticion_cita),	
						Toast.LENGTH_LONG).show();
				// After a failure the button is enabled again so the user can retry with the same
				// input.
				btnAceptar.setEnabled(true);
			} else {
				Toast.makeText(context, context.getString(R.string.ok_peticion_cita), Toast.LENGTH_LONG)
				.show();
				CitaDialog.this.dismiss();
				// The listener must be set before a request succeeds, because it is called without
				// a null check.
				listener.onCitaCreated();
			}
		}
	}
}
