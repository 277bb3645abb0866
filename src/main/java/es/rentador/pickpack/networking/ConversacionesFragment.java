/*
 * Lists the contacts we have exchanged messages with, newest conversation first, showing the
 * message count, the last message's time and a waiting-for-reply marker. cargarParticipantes runs
 * a single SQL join over the local participant and message tables and sets a new adapter; it runs
 * on every onResume and again in onCreateOptionsMenu. Without a networking profile id, the
 * fragment removes itself and opens the login screen. A row tap goes through
 * ConversacionClickListener, which reads participantes by position.
 */
package es.rentador.pickpack.networking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import es.rentador.pickpack.AppUtils;
import es.rentador.pickpack.Config;
import es.rentador.pickpack.MainActivity;
import es.rentador.pickpack.R;
import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.networking.ParticipanteConversacion;

import java.text.SimpleDateFormat;
import java.util.List;

public class ConversacionesFragment extends Fragment
{
	/**
	 * Package-visible so ConversacionClickListener can map a tapped position to a participant;
	 * replaced on each load.
	 */
	List<ParticipanteConversacion> participantes;
	private ListView listView;
	private PickpackDbHelper dbHelper;
	/**
	 * When non-empty, getView highlights matches of filtro in the name and company.
	 */
	private String filtro = "";
	/**
	 * An empty modo enables the options menu and makes onDestroy unlock the drawer.
	 */
	private String modo = "";
	ParticipanteConversacionAdapter adaptador;
	
	private String ultimoTexto = "";

	SimpleDateFormat formatoFecha = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	private ImageLoader imageLoader;

	/**
	 * One subquery counts messages per contact; the other takes the row with the highest
	 * idconversacion per contact as the latest message and drops contacts listed in
	 * conversacioneliminada. Because both are inner joins, a participant appears only with at
	 * least one message and when not hidden. Example: contact 7 with message ids 3, 9 and 12 gets
	 * NumeroMensajes 3 and the date, state and sender of message 12.
	 */
	public void cargarParticipantes()
	{
		participantes = dbHelper
				.queryTable(
						" select ParticipanteConversacion.*, NumeroMensajes,UltimaFecha,UltimoEstado,UltimoEnviasTu "
								+ " from participante  ParticipanteConversacion "
								+ "inner join  (Select count(0) as NumeroMensajes,idcontacto from conversacion group by idcontacto) "
								+ " totalmensajes  on participanteConversacion.idparticipante=totalmensajes.idcontacto "
								+ " inner join  (select Creada as UltimaFecha,estado as UltimoEstado,EnviasTu as UltimoEnviasTu ,idcontacto  "
								+ "from conversacion where idconversacion in (select max(idconversacion) from conversacion group by idcontacto )  and idcontacto not in (select idcontacto from conversacioneliminada))"
								+ " ultimaconversacion "
								+ " on ultimaconversacion.idcontacto= "
								+ " ParticipanteConversacion.idparticipante "
								,
						ParticipanteConversacion.class, " ",
						" order by UltimaFecha desc ");

		// A new adapter is built and set on each load, replacing adaptador.
		adaptador = new ParticipanteConversacionAdapter(getActivity(),
				R.layout.row_participante_conversacion, participantes);

		listView.setAdapter(adaptador);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// A profile id of 0 means no networking login: the fragment removes itself and starts
		// LoginActivity, and the list setup in the else branch is skipped.
		if (Config.ID_PERFIL_NETWORKING==0)
		{
			Toast.makeText(getActivity(), getString(R.string.need_login), Toast.LENGTH_LONG).show();
			FragmentTransaction transaction = getActivity().
					getSupportFragmentManager().beginTransaction();
			transaction.remove(this);
			transaction.commit();
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
		else
		{
			if (modo.equals(""))
				setHasOptionsMenu(true);

			// The empty-view label is added to the ListView's parent so it shows when the join
			// returns no rows.
			TextView label = new TextView(getActivity());
			label.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			label.setGravity(Gravity.CENTER);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			label.setTextColor(getResources().getColor(R.color.Principal));
			label.setText(getString(R.string.noHayDatos));
            label.setVisibility(View.GONE);

			((ViewGroup) listView.getParent()).addView(label);
			listView.setEmptyView(label);

			listView.setOnItemClickListener(new ConversacionClickListener(this));

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		menu.clear();
		// The list is reloaded here as well, so it refreshes whenever the options menu is rebuilt,
		// in addition to onResume.
		cargarParticipantes();
		
		((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.opcion_conversaciones));
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_listado_conversaciones, null);

		listView = (ListView) rootView.findViewById(R.id.lvParticipantes);

		// Para la carga de fotos y logos
		imageLoader = new ImageLoader(getActivity());
		dbHelper = new PickpackDbHelper(getActivity());

		return rootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Matches the case in onActivityCreated where an empty modo enabled the options menu.
		if (modo.equals(""))
			((MainActivity) getActivity()).unlockDrawer();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		// Reloaded on every resume so changes made while another screen was on top, such as a
		// newly sent message, appear on return.
		cargarParticipantes();
		super.onResume();
	}

	class ParticipanteConversacionAdapter extends ArrayAdapter<ParticipanteConversacion>
	{
		private List<ParticipanteConversacion> participantes;

		public ParticipanteConversacionAdapter(Context context, int resource,
				List<ParticipanteConversacion> objects)
		{
			super(context, resource, objects);
			participantes = objects;
		}

		/**
		 * Each view is looked up on first use and then cached, so a row searches only for the
		 * views it actually touches.
		 */
		class ParticipanteViewHolder
		{
			View vistaRaiz = null;
			TextView lblNombre = null;
			TextView lblEmpresa = null;
			TextView lblInfoMensajes = null;
			TextView lblEstado = null;
			TextView lblExtra = null;
			ImageView imgLogo = null;
			ImageView imgFoto = null;

			ParticipanteViewHolder(View v)
			{
				vistaRaiz = v;
			}

			ImageView getFoto()
			{
				if (imgFoto == null)
					imgFoto = (ImageView) vistaRaiz
							.findViewById(R.id.imgParticipanteConersacionFoto);

				return imgFoto;
			}

			ImageView getLogo()
			{
				if (imgLogo == null)
					imgLogo = (ImageView) vistaRaiz
							.findViewById(R.id.imgParticipanteConversacionLogo);
				return imgLogo;
			}

			TextView getEmpresa()
			{
				if (lblEmpresa == null)
					lblEmpresa = (TextView) vistaRaiz
							.findViewById(R.id.lblParticipanteConversacionEmpresa);
				return lblEmpresa;
			}

			TextView getEstado()
			{
				if (lblEstado == null)
					lblEstado = (TextView) vistaRaiz
							.findViewById(R.id.lblParticipanteConversacionEstado);
				return lblEstado;
			}

			TextView getInfoMensajes()
			{
				if (lblInfoMensajes == null)
					lblInfoMensajes = (TextView) vistaRaiz
							.findViewById(R.id.lblParticipanteConversacionInfoMensajes);
				return lblInfoMensajes;
			}

			TextView getNombre()
			{
				if (lblNombre == null)
					lblNombre = (TextView) vistaRaiz
							.findViewById(R.id.lblParticipanteConversacionNombre);
				return lblNombre;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ParticipanteConversacion participante = participantes.get(position);
			// Declaramos el viewholder
			ParticipanteViewHolder viewHolder;

			if (convertView == null)
			{
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.row_participante_conversacion, parent, false);

				viewHolder = new ParticipanteViewHolder(convertView);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ParticipanteViewHolder) convertView.getTag();
			}

			String nombre = participante.Nombre;
			String empresa = participante.Empresa;
			String cargo = participante.Cargo;
			String interes = participante.Intereses;
			// Example: 3 messages gives the messages label, " 3", a newline, then the last-message
			// label and UltimaFecha formatted as dd MMM yyyy HH:mm:ss.
			String mensajes = getString(R.string.mensajes) + " " + participante.NumeroMensajes + "\n" 
				+ getString(R.string.fecha_ultimo_mensaje)+" "
				+ formatoFecha.format(participante.UltimaFecha);

			viewHolder.getInfoMensajes().setText(mensajes);
			
			// UltimoEnviasTu comes from the latest message; the else branch clears text a recycled
			// row may still carry.
			if (participante.UltimoEnviasTu)
			{
				viewHolder.getEstado().setText(R.string.esperando_respuesta);
			}
			else
			{
				viewHolder.getEstado().setText("");
			}
			
			if (filtro.equals(""))
			{
				viewHolder.getNombre().setText(nombre);
				viewHolder.getEmpresa().setText(empresa);
			}
			else
			{
				// Matches of filtro are wrapped in bold blue HTML tags and rendered through
				// Html.fromHtml.
				viewHolder.getNombre().setText(
						Html.fromHtml(AppUtils.wrapMatches(nombre, filtro,
								"<b><font color='blue'>", "</font></b>")));
				viewHolder.getEmpresa().setText(
						Html.fromHtml(AppUtils.wrapMatches(empresa, filtro,
								"<b><font color='blue'>", "</font></b>")));
			}

			// The photo and logo URLs take the profile id and Config.SIZE_IMAGENES as lado; the
			// GONE branches stop a recycled row from showing another participant's image.
			if (participante.TieneFoto)
			{
				viewHolder.getFoto().setVisibility(View.VISIBLE);
				String url = Config.WS_NETW_PERFIL_FOTO + "&id="
						+ Integer.toString(participante.IdPerfil)
						+ "&lado="
						+ Config.SIZE_IMAGENES;
				imageLoader.displayImage(url, viewHolder.getFoto());
			}
			else
			{
				viewHolder.getFoto().setVisibility(View.GONE);
			}

			if (participante.TieneLogo)
			{
				viewHolder.getLogo().setVisibility(View.VISIBLE);
				String url = Config.WS_NETW_PERFIL_LOGO + "&id="
						+ Integer.toString(participante.IdPerfil)
						+ "&lado="
						+ Config.SIZE_IMAGENES;
				imageLoader.displayImage(url, viewHolder.getLogo());
			}
			else
			{
				viewHolder.getLogo().setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	
}
