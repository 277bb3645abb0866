/*
 * Shows a visitor's appointments as a list, filtered either to one day or to one status. The
 * filter clause is fixed when newInstance runs and is added to the query that onActivityCreated
 * runs once, after onCreateView has created the list view and the database helper. In networking
 * mode it also groups match-making checks by appointment for the rows to show. It records the
 * tapped appointment and offers two menu actions, scanning a code or typing one. Both actions need
 * that appointment, and the scan result comes back through onActivityResult.
 */
package es.rentador.pickpack;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import es.rentador.pickpack.model.CitaExtendida;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.networking.MatchMakingCheck;
import es.rentador.pickpack.networking.CitaCheckDialog;
import es.rentador.pickpack.image.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Clase que muestra la lista de citas de un visitante
 * Según el filtro que se le pase, mostramos un día, las pendientes
 *
 */
public class AgendaFragment extends Fragment {
	private ImageLoader imageLoader;
	private PickpackDbHelper dataSource;
	private ListView listView;

	/**
	 * Rows loaded in onActivityCreated, in start-time order; the adapter shares this list.
	 */
	List<CitaExtendida> citas;
	private List<MatchMakingCheck> matchChecks;
	/**
	 * Match-making checks keyed by appointment id. It is created in onActivityCreated before the
	 * adapter is set, because getView reads it for every row. It stays empty unless networking
	 * mode is on.
	 */
	HashMap<Integer,List<MatchMakingCheck>> checksByCita;
	LinearLayout confirmacionLayout;
	TextView confirmacionText;


	private long dayStart;
	private long dayEnd;
	/**
	 * Initialised empty and not changed in this class, so getView sets the name and notes as plain
	 * text.
	 */
	private String searchText="";
	/**
	 * SQL fragment starting with " and", appended after "where 1=1" in onActivityCreated.
	 */
	String filter="";
	private boolean filterByDay=true;
	private int highlightCitaId=0;
	/**
	 * Last appointment tapped in the list; both menu actions and onActivityResult use it. It stays
	 * null until a row is tapped.
	 */
	CitaExtendida selectedCita;

	/**
	 * The day bounds are cut on UTC day boundaries, which matches the GMT formatting in getView.
	 * For example, 90,000,000 ms divided by 86,400,000 truncates to 1, so the start is 86,400,000
	 * and the end is 86,400,000 + 86,400,000 - 1000 = 172,799,000, the last whole second. When
	 * filterType is false, the day is ignored and only statusFilter is used, placed inside the
	 * quotes.
	 */
	public static AgendaFragment newInstance(Date day,String statusFilter,boolean filterType,int highlightCitaId )
	{
		long startOfDay = (day.getTime() / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24);//Así quitamos HORAS, MINUTOS Y SEGUNDOS
		long endOfDay = (startOfDay+(1000 * 60 * 60 * 24))-1000;//Último segundo del día

		AgendaFragment f= new AgendaFragment();
		f.dayStart=startOfDay;
		f.dayEnd=endOfDay;
		f.filterByDay=filterType;
		f.highlightCitaId=highlightCitaId;
		String filter=f.filterByDay ? " and inicio between  " + startOfDay + " and " + endOfDay + " " : " and Estado='" + statusFilter + "'";
		f.filter=filter;
		return f;

	}

	/*
	 * Como se reutilizan vistas se usa el viewholder para no tener que andar buscando subvistas (findviewbyid) constantemente.
	 */
	class AgendaAdapter extends ArrayAdapter<CitaExtendida> {
		private List<CitaExtendida> items;
		/**
		 * Explicit reference to the enclosing fragment, for the listeners created for each row.
		 */
		final AgendaFragment fragment = AgendaFragment.this;

		public AgendaAdapter(Context context, int textViewResourceId, java.util.List<CitaExtendida> items) 
		{
			super(context, textViewResourceId, items);
			this.items=items;
		}


		/**
		 * Each row's state is set on every call, including visibility and click listeners, because
		 * a recycled view still holds the settings of the appointment it showed before.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			int rowStyle=position%2;

			View v = convertView;
			AgendaViewHolder holder;

			// Inflation happens only when there is no view to recycle. The holder is stored as the
			// view's tag so that a recycled view hands back the same holder and its cached child
			// views.
			CitaExtendida c = items.get(position);

			if (v == null) 
			{

				/*
				 * Para usar al final el viewholder, segundo, cambiamos la linea que infla la fila para usar getLayoutInflater() con parent y sin true
				 */
				LayoutInflater vi = getActivity().getLayoutInflater();

				v = vi.inflate(R.layout.row_agenda_expositores, parent,false);
				holder=new AgendaViewHolder(v);
				v.setTag(holder);
			}
			else
			{
				holder = (AgendaViewHolder) v.getTag();
			}
			
			String nombreExpositor="";
			String notas="";

			nombreExpositor=c.Empresa;
			notas=c.Notas;

			//PARA QUE SEPAMOS QUE HORA SE LA CITA
			TextView ts = holder.getScheduleText();
			// Times are formatted in GMT, so the stored start and end values are shown without any
			// shift to the device's time zone.
			SimpleDateFormat dfTime = new SimpleDateFormat("HH:mm");
			dfTime.setTimeZone(TimeZone.getTimeZone("GMT"));

			String hora=dfTime.format(c.Inicio)+"\n"+dfTime.format(c.Fin);
			ts.setText(hora);
			
			// Only the row whose id matches highlightCitaId blinks: alpha goes 0 to 1 over 300 ms,
			// reverses, and repeats forever. Other rows clear their animation so a recycled view
			// does not keep blinking.
			if (highlightCitaId!=0)
			{
				if (highlightCitaId==c.IdCita)
				{
					Animation anim = new AlphaAnimation(0.0f, 1.0f);
					anim.setDuration(300); //You can manage the blinking time with this parameter
					anim.setStartOffset(20);
					anim.setRepeatMode(Animation.REVERSE);
					anim.setRepeatCount(Animation.INFINITE);
					ts.startAnimation(anim);					
				}
				else
					ts.clearAnimation();
			}
			
			ts.setTextColor(getResources().getColor(R.color.White));
			// Status 0 falls through to pending, 1 is accepted and 2 is rejected. Any other value
			// also shows as pending, with the pending colour.
			String estado=getString(R.string.pendiente);
			int colorCita=getResources().getColor(R.color.CitaPendiente);
			if (c.Estado==1)
			{
				estado=getString(R.string.aceptada);
				colorCita = getResources().getColor(R.color.CitaAceptada);
			}
			else if (c.Estado==2)
			{
				estado=getString(R.string.rechazada);
				colorCita = getResources().getColor(R.color.CitaRechazada);
			}

			holder.getPlaceText().setText(c.Lugar);
			// The place view is hidden only when the place is an empty string.
			if (c.Lugar!=null &&
					c.Lugar.equals(""))
				holder.getPlaceText().setVisibility(View.GONE);
			else
				holder.getPlaceText().setVisibility(View.VISIBLE);
			holder.getStatusText().setText(estado);
			holder.getScheduleText().setBackgroundColor(colorCita);
			final TextView tvEstado=holder.getStatusText();
			final TextView tvHora=holder.getScheduleText();
			
			//BOTON ACEPTAR RECHAZAR: primero BORRAMOS el listener existente por si vamos a reutilizar el boton y el texto.
			holder.getAcceptRejectButton().setOnClickListener(null);

			// Pending and accepted appointments show the button bar. Inside it, the calendar
			// button appears only for accepted ones, and the accept/reject button only for pending
			// ones addressed to the logged-in contact.
			if (c.Estado==1 || c.Estado==0)
				holder.getButtonsLayout().setVisibility(View.VISIBLE);
			else
				holder.getButtonsLayout().setVisibility(View.GONE);

			if(c.Estado==1)
			{
				holder.getCalendarButton().setVisibility(View.VISIBLE);
				holder.getCalendarButton().setOnClickListener(new AddToCalendarListener(this,c));
			}
			else
			{
				holder.getCalendarButton().setVisibility(View.GONE);
			}

			if (c.Estado==0 && c.IdContactoDestino==Config.ID_CONTACTO_LOGIN)
			{
				holder.getAcceptRejectButton().setVisibility(View.VISIBLE);
				holder.getAcceptRejectButton().setOnClickListener(new AppointmentStatusClickListener(this,c,tvEstado,tvHora));
			}
			else
			{
				holder.getAcceptRejectButton().setVisibility(View.GONE);
			}

			// With search text, the name and notes go through AppUtils.wrapMatches with a bold
			// blue prefix and postfix, and the result is shown as HTML.
			if(searchText.equals(""))
			{
				holder.getExhibitorNameText().setText(nombreExpositor);
				holder.getNotesText().setText(notas);
			}
			else
			{
				String worldToWrap =searchText;
				String prefix="<b><font color='blue'>";
				String postfix="</font></b>";

				String wrapped=AppUtils.wrapMatches(nombreExpositor, worldToWrap,prefix,postfix);
				holder.getExhibitorNameText().setText(Html.fromHtml(wrapped));

				wrapped=AppUtils.wrapMatches(notas, worldToWrap,prefix,postfix);
				holder.getNotesText().setText(Html.fromHtml(wrapped));
			}

			holder.getCommunicationNotesText().setText(c.NotasComunicacion);

			// Each check becomes one line, "date time->notes", formatted in GMT, all in the
			// confirmation box. Rows with no checks hide the box.
			if (checksByCita.containsKey(c.IdCita))
			{
				String nota="";
				for(MatchMakingCheck m:checksByCita.get(c.IdCita))
				{
					SimpleDateFormat dfCita = new SimpleDateFormat("dd/MM/yyyy HH:mm");
					dfCita.setTimeZone(TimeZone.getTimeZone("GMT"));

					nota+=dfCita.format(m.Fecha)+"->"+m.Notas+"\n";
				}
				holder.getConfirmationText().setText(nota);
				holder.getConfirmationLayout().setVisibility(View.VISIBLE);
			}
			else
			{
				holder.getConfirmationLayout().setVisibility(View.GONE);
			}
			return v;
		}


		/**
		 * Child views are looked up on first use and then cached. Each getter returns the same
		 * instance for as long as the row view lives.
		 */
		class AgendaViewHolder {
			
			//Como usaremos la misma vista para varias vistas diferentes, en vez de definir variables y luego usar findviewbyid para cada una
			//al principio, las iremos buscando segun se utilicen. De esta forma no buscamos vistas que no vamos a usar.
			TextView exhibitorNameView=null;
			TextView scheduleView=null;
			TextView notesView=null;
			TextView communicationNotesView=null;
			TextView statusView=null;
			TextView confirmationView=null;
			TextView placeView=null;
			LinearLayout confirmationLayout=null;
			LinearLayout buttonsLayout=null;
			Button acceptRejectButton=null;
			Button calendarButton=null;
			View itemView;

			AgendaViewHolder(View itemView) {
				//DEFINIMOS las vistas pero no las buscamos hasta que sepamos si lo usamos o no lo usamos en esa iteración de la lista
				this.itemView=itemView;
			}
			
			Button getAcceptRejectButton()
			{
				if(acceptRejectButton==null)
					acceptRejectButton=(Button) itemView.findViewById(R.id.btnCitaAceptarRechazar);				
				return acceptRejectButton;
			}

			Button getCalendarButton()
			{
				if(calendarButton==null)
					calendarButton=(Button) itemView.findViewById(R.id.btnCitaAddGoogleCalendar);
				return calendarButton;
			}

			TextView getConfirmationText()
			{
				if(confirmationView==null)
					confirmationView	=(TextView)itemView.findViewById(R.id.lblAgendaExpositoresConfirmacion);
				return confirmationView;
			}

			TextView getStatusText()
			{
				if(statusView==null)
					statusView	=(TextView)itemView.findViewById(R.id.lblAgendaExpositoresEstado);
				return statusView;
			}

			TextView getScheduleText()
			{
				if(scheduleView==null)
					scheduleView=(TextView)itemView.findViewById(R.id.lblAgendaExpositoresHorario);
				return scheduleView;

			}

			TextView getPlaceText()
			{
				if(placeView==null)
					placeView	=(TextView)itemView.findViewById(R.id.lblAgendaExpositoresLugar);
				return placeView;
			}

			TextView getExhibitorNameText()
			{
				if(exhibitorNameView==null)
					exhibitorNameView	=(TextView)itemView.findViewById(R.id.lblAgendaExpositoresNombreExpositor);
				return exhibitorNameView;
			}


			TextView getNotesText()
			{
				if(notesView==null)
					notesView	=(TextView)itemView.findViewById(R.id.lblAgendaExpositoresNotas);
				return notesView;
			}

			TextView getCommunicationNotesText()
			{
				if(communicationNotesView==null)
					communicationNotesView	=(TextView)itemView.findViewById(R.id.lblAgendaExpositoresNotasComunicacion);
				return communicationNotesView;
			}



			LinearLayout getButtonsLayout()
			{
				if(buttonsLayout==null)
					buttonsLayout=(LinearLayout)itemView.findViewById(R.id.llAgendaCitasBotones);
				return buttonsLayout;
			}
			
			LinearLayout getConfirmationLayout()
			{
				if(confirmationLayout==null)
					confirmationLayout	=(LinearLayout)itemView.findViewById(R.id.llAgendaExpositoresConfirmacion);
				return confirmationLayout;
			}

		}

	}

	/**
	 * Gets the outcome of both code dialogs: the one opened after a scan and the one where the
	 * code is typed.
	 */
	private CitaCheckDialog.CitaCheckListener resultListener=new MatchMakingCallback(this);

	/**
	 * A scan started from the menu returns here. The "codigo" extra is checked against
	 * selectedCita in a dialog. A null intent, such as a cancelled scan, does nothing.
	 */
	@Override
	public void onActivityResult(int rq,int rs,Intent r)
	{
		super.onActivityResult(rq, rs, r);
		if (rq==Config.SCAN_REQUEST_CODE)
		{
			if (r!=null)
			{
				String entered= r.getStringExtra("codigo");

				CitaCheckDialog ccd=new CitaCheckDialog(getActivity(),this.selectedCita,entered);
				ccd.setListener(resultListener);
				ccd.show();

			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setHasOptionsMenu(true);

		// Without networking mode, appointments are joined to exhibitors to get the company name.
		// With it, only the appointment table is read and Empresa is an empty column, so the same
		// CitaExtendida mapping works for both.
		String query = "Select cita.*,expositor.NombreComercial as Empresa ";
		String queryTail = "";
		queryTail = " from cita inner join expositor on cita.idcuentadestino = expositor.idexpositor ";
		queryTail += " where 1=1 ";

		//En networking solo se consultan las citas, sin unir con expositor
		if (Config.TIENE_NETWORKING_CHECK_CITAS)
		{
			query="select  cita.*, '' as Empresa ";
			queryTail=" from cita  where 1=1 ";
		}

		queryTail += filter;
		queryTail += " order by inicio ";
		query += queryTail;

		// Runs once, on the helper created in onCreateView; the filter is the one built in
		// newInstance.
		citas = dataSource.query(query,CitaExtendida.class);

		checksByCita=new HashMap<>();

		if (Config.TIENE_NETWORKING_CHECK_CITAS)
		{

			// The grouping below depends on this order by idcita. A new list is created, replacing
			// any earlier one, whenever the id differs from the previous row's. prevCita starts at
			// 0 and id 0 is excluded, so the first row always opens a list. For example, ids 3, 3,
			// 5 give {3: [a, b], 5: [c]}.
			matchChecks = dataSource.query("select * from MatchMakingCheck where idcita<>0 order by idcita",MatchMakingCheck.class);
			int prevCita=0;
			for(MatchMakingCheck m:matchChecks)
			{
				if (m.IdCita!=prevCita)
				{
					List<MatchMakingCheck>checks=new ArrayList<>();
					checksByCita.put(m.IdCita,checks);
				}
				checksByCita.get(m.IdCita).add(m);


				prevCita=m.IdCita;
			}
		}


		//Se carga el método constructor del adaptador y el listado para asociar los datos
		AgendaAdapter adapter=new AgendaAdapter(getActivity(),
				R.layout.row_agenda_expositores,citas);

		//Una vez asociado se muestran los resultados
		listView.setAdapter(adapter);

		//Creamos el textView cuando no existan datos
		TextView emptyView = new TextView(getActivity());
		//Asignamos Layout Params, width y height
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
		));
		// The empty view is added to the list's parent and starts hidden. ListView then shows it
		// only when the adapter has no rows.
		emptyView.setGravity(Gravity.CENTER);
		//EL texto debe mostrar un texto msj
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		emptyView.setTextColor(getResources().getColor(R.color.Principal));
		emptyView.setText(getString(R.string.noHayDatos));
		//Para que no se muestre al principio, lo ocultamos
		emptyView.setVisibility(View.GONE);
		//Lo añadimos el layout padre
		((ViewGroup)listView.getParent()).addView(emptyView);
		//Apuntamos la vista creada como vista vacía para el ListView
		listView.setEmptyView(emptyView);

		// The selection is stored before the shared click handler runs, so the menu actions can
		// see it. In networking mode the row is also marked checked; this works with the
		// single-choice mode set in onCreateView.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long arg3) 
			{
			
				CitaExtendida selected = (CitaExtendida) av.getAdapter().getItem(pos);
				selectedCita=selected;
				
				if (Config.TIENE_NETWORKING_CHECK_CITAS)
					listView.setItemChecked(pos, true);
				new AgendaItemClickListener(AgendaFragment.this).onItemClick(av, v, pos, arg3);
			}

		});

	}



	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater )
	{
		// The menu is cleared first so items left by the previous fragment do not stay. Only
		// networking mode adds the check menu, so the two actions in onOptionsItemSelected exist
		// only there.
		menu.clear();
		if (Config.TIENE_NETWORKING_CHECK_CITAS)
		{
			((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
			((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.opcion_mi_agenda));
		
			inflater.inflate(R.menu.check_citas, menu);
		}
		else
		{
			((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
			((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.opcion_agenda));		}

		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_listado_agenda_expositores, null);

		// The list view and the database helper are created here because onActivityCreated, which
		// runs later, uses both.
		listView = (ListView) v.findViewById(R.id.lvAgendaExpositores); 
		imageLoader=new ImageLoader(getActivity());

		if (Config.TIENE_NETWORKING_CHECK_CITAS)
		{
			// Single-choice mode with a selector colour keeps the tapped appointment highlighted
			// while a check action is chosen.
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			listView.setSelector(R.color.FilaSeleccionada);
		}
		
		dataSource=new PickpackDbHelper(getActivity());

		return v;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		((MainActivity)this.getActivity()).unlockDrawer();
	}
	

	@Override
	public void onDestroyView() {		
		// Hides this fragment's menu items once its view is gone.
		setMenuVisibility(false);
		super.onDestroyView();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId())
		{
			case R.id.chek_citas_scan_qr:
				Date now=new Date();
				// Both actions need the current time to be at or after the event date, unless
				// dates are simulated, and a selected appointment with status 1. A successful scan
				// returns to onActivityResult with SCAN_REQUEST_CODE.
				if (now.getTime()>= Config.FECHA_EVENTO.getTime() || Config.SIMULA_FECHAS)
				{
					if (selectedCita==null || selectedCita.Estado!=1)
					{
						Toast toast=Toast.makeText(getActivity(),R.string.seleccione_una_cita_aceptada,Toast.LENGTH_LONG);
						toast.show();
					}
					else
						startActivityForResult(new Intent(getActivity(),ScanQrActivity.class),Config.SCAN_REQUEST_CODE);
				}
				else
				{
					Toast toast=Toast.makeText(getActivity(),R.string.opcion_solo_disponible_evento,Toast.LENGTH_LONG);
					toast.show();
				}
				break;
			case R.id.check_citas_introduce_codigo:
				//Solo disponible a partir de la fecha del evento
				now=new Date();
				if (now.getTime()>= Config.FECHA_EVENTO.getTime() || Config.SIMULA_FECHAS)
				{
					if (selectedCita!=null && selectedCita.Estado==1)
					{
						// Same dialog as after a scan, but with an empty code for the user to type
						// in.
						CitaCheckDialog ctc = new CitaCheckDialog(getActivity(),selectedCita,"");
						//Se asigna al dialogo el listener resultlistener creado con anterioridad que esta dentro de este mismo fragment
						ctc.setListener(resultListener);
						ctc.show();

					}
					else
					{
						Toast toast=Toast.makeText(getActivity(),R.string.seleccione_una_cita_aceptada,Toast.LENGTH_LONG);
						toast.show();
					}
				}
				else
				{
					Toast toast=Toast.makeText(getActivity(),R.string.opcion_solo_disponible_evento,Toast.LENGTH_LONG);
					toast.show();
				}

				break;
			default:
				break;
		}
		
		// Both handled cases fall through to the superclass result instead of returning true.
		return super.onOptionsItemSelected(item);
	}
	

}
