/*
 * Chat screen with a single contact: locally stored messages for that contact are listed oldest
 * first, and a new message is posted to the web service in the background, saved locally, then
 * appended to the list. onCreateView finds the views, then onActivityCreated picks the contact id
 * and calls cargarConversacion to fill the mensajes list that the adapter reads. When the last
 * message is our own, the input is hidden and a status label shown instead, both after a load and
 * after a successful send. Leaving the screen unlocks the drawer that the opening listeners
 * locked.
 */
package es.rentador.pickpack.networking;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.rentador.pickpack.HttpUtils;
import es.rentador.pickpack.Config;
import es.rentador.pickpack.MainActivity;
import es.rentador.pickpack.R;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.networking.Conversacion;
import es.rentador.pickpack.model.networking.Participante;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversacionFragment extends Fragment
{
	// Id del contacto con el que hablamos
	public int idContacto;
	
	Button btnEnviar;
	EditText txtMensaje;
	/**
	 * Status label shown in place of the input while a reply to our last message is awaited.
	 */
	TextView lblEstado;
	
	MensajesAdapter adaptador;
	ListView listaMensajes;
	
	/**
	 * Set in onActivityCreated before the first load; getView uses it to format each row's time.
	 */
	SimpleDateFormat formatoFecha;
	
	/**
	 * The one list shared with MensajesAdapter: it is cleared and refilled in place on reload and
	 * appended to after a send, so the adapter only needs notifyDataSetChanged.
	 */
	List<Conversacion> mensajes = new ArrayList<Conversacion>();
	PickpackDbHelper dbHelper;
	
	String titulo = "";
	
	/**
	 * The id is stored both on the field and in the arguments; onActivityCreated falls back to the
	 * arguments when the field is 0.
	 */
	public static ConversacionFragment newInstance(int indexContacto)
	{
		ConversacionFragment fragment = new ConversacionFragment();
		fragment.idContacto = indexContacto;
		Bundle args = new Bundle();
		args.putInt("idContacto", indexContacto);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Reloads the messages for indexContacto from the local database and resets the title, list
	 * and input state; it uses listaMensajes and the input views, so it can only run after
	 * onCreateView. An id of 0 runs no query, leaving the list empty and the title unchanged.
	 */
	public void cargarConversacion(int indexContacto)
	{
		((MainActivity)getActivity()).menuSelection = indexContacto;
		
		idContacto = indexContacto;
	
		// Created here if onActivityCreated has not set it yet.
		if (dbHelper == null)
		{
			dbHelper = new PickpackDbHelper(getActivity());
		}

		dbHelper.getDatabase();

		List<Conversacion> conversaciones = new ArrayList<Conversacion>();
		if (indexContacto != 0)
		{
			conversaciones = dbHelper.query(
					Conversacion.class,
					" where " + "idcontacto" + "=" + Integer.toString(indexContacto),
					" order by creada ");
			
			List<Participante> contactos = dbHelper.query(
				Participante.class,
				" where " + "idparticipante" + "=" + Integer.toString(indexContacto),
				"");
			// If the contact is not in the participant table, titulo keeps its current value.
			if (contactos.size() > 0)
			{
				titulo = contactos.get(0).Nombre;
				((MainActivity)getActivity()).getSupportActionBar().setTitle(titulo);
			}
		}

		// Cleared and refilled rather than replaced, so the adapter, which holds this same list
		// object, sees the new rows.
		mensajes.clear();
		mensajes.addAll(conversaciones);

		// A rebuilt view (the screen rebuilt in place after a sync) has a new list without an adapter
		if (listaMensajes.getAdapter() == null)
		{
			adaptador = new MensajesAdapter(getActivity(),
					R.layout.row_conversacion, mensajes);
			listaMensajes.setAdapter(adaptador);
		}
		else
		{
			adaptador.notifyDataSetChanged();
		}

		// The input is shown by default; the check below hides it again when the last message is
		// ours.
		lblEstado.setVisibility(View.GONE);
		btnEnviar.setVisibility(View.VISIBLE);
		txtMensaje.setVisibility(View.VISIBLE);
		
		// Si el ultimo mensaje es nuestro, esperamos respuesta y no se puede enviar otro
		if (mensajes.size() > 0)
		{
			// Scrolls to the newest message, which is last because the query orders by creada.
			listaMensajes.setSelection(mensajes.size() - 1);
			if (mensajes.get(mensajes.size() - 1).EnviasTu)
			{
				lblEstado.setVisibility(View.VISIBLE);
				btnEnviar.setVisibility(View.GONE);
				txtMensaje.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The title is first set to the generic conversation label; cargarConversacion replaces it
	 * with the contact's name when that contact is found.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		
		dbHelper = new PickpackDbHelper(getActivity());
	
		formatoFecha = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss");
		
		titulo = getString(R.string.opcion_conversacion);
		// Rebuilt by the system (a rotation), the fragment has only its arguments: the contact id is read from them.
		if (idContacto == 0)
			idContacto = getArguments().getInt("idContacto");
		cargarConversacion(idContacto);
		
		// This label is added to the ListView's parent and set as its empty view, so it appears
		// when mensajes is empty, for example with id 0 or a contact with no messages.
		TextView label = new TextView(getActivity());
        label.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setTextColor(getResources().getColor(R.color.Principal));
        label.setText(getString(R.string.conversacion_vacia));
        label.setVisibility(View.GONE);
        
        ((ViewGroup) listaMensajes.getParent()).addView(label);
        listaMensajes.setEmptyView(label);
	}
	
	/**
	 * Each time the menu is created, the action bar is reset to standard navigation with titulo as
	 * its title, so the contact's name is reapplied once loaded.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		menu.clear();
		inflater.inflate(R.menu.conversacion, menu);
		
		((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		((MainActivity)getActivity()).getSupportActionBar().setTitle(titulo);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_conversacion, null);

		listaMensajes = (ListView) rootView.findViewById(R.id.lvConversaciones);

		btnEnviar = (Button) rootView
				.findViewById(R.id.btnConversacionEnviarMensaje);
		txtMensaje = (EditText) rootView
				.findViewById(R.id.txtConversacionEditMensaje);
		
		lblEstado = (TextView) rootView
				.findViewById(R.id.lblParticipanteConversacionEstado);
		
		btnEnviar.setOnClickListener(new SendClickListener(this));
		
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		((MainActivity) getActivity()).unlockDrawer();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// DeleteConversationListener runs only if the user accepts; the cancel button just closes
		// the dialog.
		if (item.getItemId() == R.id.BorrarConversacion)
		{
			new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.deseas_ocultar_conversacion))
					.setNegativeButton(getString(R.string.cancelar), null)
					.setPositiveButton(getString(R.string.aceptar), new DeleteConversationListener(this)).show();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends params[0] as the text to idContacto. doInBackground makes the HTTP call and the local
	 * save off the UI thread, while onPreExecute and onPostExecute disable and then restore the
	 * send button around that work.
	 */
	class EnviarMensajeTask extends AsyncTask<String, Void, Boolean>
	{
	    // The message sent, added to the adapter's list on the UI thread
	    Conversacion enviado;

	    @Override
	    protected Boolean doInBackground(String... params) {
		// The credentials and the text are URL-encoded with Uri.encode; estado is sent as 0.
		String url = Config.WS_NETW_ENVIA_MENSAJE + "&user=" + Uri.encode(Config.email) + "&password=" + Uri.encode(Config.password)+"&texto="+Uri.encode(params[0])+"&estado=0&idcontactoto="+idContacto;
		
		String webPage = HttpUtils.getJson(url);
		boolean ret = false;

		PickpackDbHelper dbHelper = new PickpackDbHelper(getActivity());
		
			// An empty reply, or one starting with "error", counts as a failure and nothing is
			// stored.
			if ((webPage.equals("")) || (webPage.startsWith("error")))
	    	    ret=false;
			else
			{
				JSONObject jsonNode = null;
				try
				{
					jsonNode = new JSONObject(webPage);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					return false;
				}
				// EnviasTu and IdContacto are set locally because cargarConversacion selects
				// messages by idcontacto and checks EnviasTu to decide whether we are awaiting a
				// reply.
				Conversacion conversacion = PickpackDbHelper.parseObject(Conversacion.class, jsonNode);
				conversacion.EnviasTu = true;
				conversacion.IdContacto = idContacto;
				try
				{
					// Saved keyed on IdConversacion; if that field lookup throws, ret stays false
					// and enviado stays null.
					dbHelper.saveByField(conversacion,  Conversacion.class.getField("IdConversacion"));
					ret = true;
					enviado = conversacion;
				}
				catch (NoSuchFieldException e)
				{
					e.printStackTrace();
				}
			}
			
	return ret;
	    }

	    @Override
	    protected void onPostExecute(final Boolean success) {
		super.onPostExecute(success);
		// The fragment may be gone (the user left, or a rotation), and its activity with it
		if (getActivity() == null)
			return;
		
		if (success)
		{
			Toast.makeText(getActivity(), R.string.mensaje_enviado, Toast.LENGTH_LONG).show();
			
			// Appending to the shared list avoids a database reload; hiding the input below
			// follows the same rule cargarConversacion applies when the last message is ours.
			mensajes.add(enviado);
			adaptador.notifyDataSetChanged();
			
			txtMensaje.setText("");
			lblEstado.setVisibility(View.VISIBLE);
			btnEnviar.setVisibility(View.GONE);
			txtMensaje.setVisibility(View.GONE);
		}
		else
		{
			Toast.makeText(getActivity(), R.string.error_enviando_mensaje, Toast.LENGTH_LONG).show();
		}
		
		// The button is restored on both outcomes, so a failed send can be retried.
		btnEnviar.setText(R.string.enviar);
		btnEnviar.setEnabled(true);
	    }

	    @Override
	    protected void onPreExecute() {
		super.onPreExecute();
		
		btnEnviar.setText(R.string.enviando);
		btnEnviar.setEnabled(false);
	    }
	}
	
	/**
	 * Its mensajes field is the list passed in, which is the fragment's list, so the fragment's
	 * changes appear after notifyDataSetChanged.
	 */
	class MensajesAdapter extends ArrayAdapter
	{
		private List<Conversacion> mensajes = new ArrayList<Conversacion>();

		public MensajesAdapter(Context context, int resource,
				List<Conversacion> objects)
		{
			super(context, resource, objects);
			mensajes = objects;
		}

		@Override
		public int getCount()
		{
			return (mensajes != null) ? mensajes.size() : 0;
		}

		@Override
		public Conversacion getItem(int position)
		{
			return (mensajes != null) ? mensajes.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * ViewHolder para no reinstanciar elementos ya instanciados de una lista
		 * al hacer scroll. De esta forma podremos cargar más rápido la lista.
		 */
		private class MensajeViewHolder
		{
			public TextView lblTexto;
			public LinearLayout llFondo;
			public LinearLayout llContenido;
			public TextView lblInfo;
		}
		
		// Creamos el viewholder a partir de la vista
		private MensajeViewHolder crearViewHolder(View v)
		{
			MensajeViewHolder viewHolder = new MensajeViewHolder();
			viewHolder.lblTexto = (TextView) v.findViewById(R.id.lblMensajeTexto);
			viewHolder.llContenido = (LinearLayout) v.findViewById(R.id.llMensajecontent);
			viewHolder.llFondo = (LinearLayout) v.findViewById(R.id.mensajeContentWithBackground);
			viewHolder.lblInfo = (TextView) v.findViewById(R.id.lblMensajeInfo);
			return viewHolder;
		}
		
		/**
		 * Row views are recycled, so each call sets the background, the bubble gravity and the
		 * parent edge the content aligns to; clearing the opposite rule with addRule(rule, 0)
		 * stops a row reused from the other sender from keeping both alignment rules.
		 */
		private void aplicarAlineacion(MensajeViewHolder viewholder, boolean esMio)
		{
			int align = Gravity.LEFT;
			
			if (esMio)
			{
				align = Gravity.RIGHT;
				viewholder.llFondo.setBackgroundResource(R.drawable.in_message_bg);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewholder.llFondo.getLayoutParams();
				layoutParams.gravity = Gravity.RIGHT;
				
				viewholder.llFondo.setLayoutParams(layoutParams);
				
				// Aqui cambiamos mediante layoutparams
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewholder.llContenido.getLayoutParams();

				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
				viewholder.llContenido.setLayoutParams(lp);
			}
			else
			{
				viewholder.llFondo.setBackgroundResource(R.drawable.out_message_bg);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewholder.llFondo.getLayoutParams();
				layoutParams.gravity = Gravity.LEFT;
				viewholder.llFondo.setLayoutParams(layoutParams);
				
				// Aqui cambiamos mediante layoutparams
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewholder.llContenido.getLayoutParams();

				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				
				viewholder.llContenido.setLayoutParams(lp);
			}
			
			// The text and info lines take the same side as the bubble.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewholder.lblTexto.getLayoutParams();
			layoutParams.gravity = align;
			viewholder.lblTexto.setLayoutParams(layoutParams);
			
			layoutParams = (LinearLayout.LayoutParams) viewholder.lblInfo.getLayoutParams();
			layoutParams.gravity = align;
			viewholder.lblInfo.setLayoutParams(layoutParams);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Conversacion mensaje = getItem(position);
			View v = convertView;
			MensajeViewHolder viewHolder;
			// Si convertView es nulo instanciamos la vista
			if (v == null)
			{
				LayoutInflater vi = getActivity().getLayoutInflater();
				v = vi.inflate(R.layout.row_conversacion, null);

				viewHolder = crearViewHolder(v);
				v.setTag(viewHolder);
			}
			else
			{
				viewHolder = (MensajeViewHolder) v.getTag();
			}

			// Alignment is reapplied on every bind, not only on inflate, because a recycled view
			// may last have shown a message from the other sender.
			aplicarAlineacion(viewHolder, mensaje.EnviasTu);
			viewHolder.lblTexto.setText(mensaje.Mensaje);
			viewHolder.lblInfo.setText(formatoFecha.format(mensaje.Creada));
		
			return v;
		}
		
	}
	
}
