/*
 * Fills a speaker's card and embeds the list of that speaker's conferences. onCreateView binds the
 * views; onActivityCreated then creates the image loader and database helper, reloads the contact
 * if the system rebuilt the fragment, and calls showContact, which needs the views and the loader.
 * After that it logs the visit to Firebase Analytics and, when the contact is linked to events,
 * places a conference list child fragment in the card. The action bar always shows the generic
 * speakers title.
 */
package es.rentador.pickpack;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.model.Contacto;
import es.rentador.pickpack.model.EventosContacto;
import es.rentador.pickpack.model.PickpackDbHelper;

import java.util.List;

/**
 * Detail card for one speaker. The contact is set by newInstance, which also keeps its id in the
 * arguments, so the fragment must be built through newInstance.
 */
public class PonenteFragment extends Fragment
{

	private View rootView;
	private PickpackDbHelper dbHelper;

	private TextView nameLabel;
	private TextView roleText;
	private TextView addressText;
	private TextView webText;
	private TextView companyText;
	private TextView descriptionText;
	private LinearLayout conferencesLayout;
	private TextView twitterText;
	private TextView twitterLabel;
	private TextView linkedinLabel;
	private TextView linkedinText;
	private ImageView photoView;

	/**
	 * Set by newInstance, or read again from the database in onActivityCreated; showContact
	 * rewrites its Twitter and LinkedIn fields into full URLs.
	 */
	private Contacto contact;
	/**
	 * Created in onActivityCreated before showContact needs it to load the photo.
	 */
	ImageLoader imageLoader;

	public static PonenteFragment newInstance(Contacto contacto)
	{
		PonenteFragment fragment = new PonenteFragment();
		fragment.contact = contacto;
		Bundle args = new Bundle();
		args.putInt("IdContacto", contacto.IdContacto);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Requires onCreateView to have bound the views and imageLoader to exist.
	 */
	public void showContact (Contacto contact)
	{
		nameLabel.setText(contact.NombreCompleto);
		companyText.setText(contact.Empresa2);
		roleText.setText(contact.Cargo);
		String description = "";
		description = contact.Notas;
		// Only the exact value "en" picks the English notes; any other language keeps the Spanish
		// ones.
		if(Config.idioma.equals("en")) description=contact.NotasEn;
		
		descriptionText.setText(description);
		addressText.setText(contact.Direccion);
		webText.setText(contact.Web);
		// Linkify makes web addresses, mail addresses and phone numbers in the text clickable.
		Linkify.addLinks(webText, Linkify.ALL);
		
		// An empty handle hides both label and value. The rewrite below still runs and sets the
		// bare base URL, but in views already hidden.
		if(contact.Twitter.equals("")) {
			twitterLabel.setVisibility(View.GONE);
			twitterText.setVisibility(View.GONE);
		}
		if(!contact.Twitter.toLowerCase().startsWith("http")
				&&!contact.Twitter.toLowerCase().startsWith("twitter")) {
			contact.Twitter = "https://twitter.com/"+contact.Twitter;
		}
		twitterText.setText(contact.Twitter);
		Linkify.addLinks(twitterText, Linkify.ALL);
		
		if(contact.LinkedIn.equals("")) {
			linkedinLabel.setVisibility(View.GONE);
			linkedinText.setVisibility(View.GONE);
		}
		if(!contact.LinkedIn.toLowerCase().startsWith("http")
				&&!contact.LinkedIn.toLowerCase().startsWith("linkedin")) {
			contact.LinkedIn = "https://es.linkedin.com/in/"+contact.LinkedIn;
		}
		linkedinText.setText(contact.LinkedIn);
		Linkify.addLinks(linkedinText, Linkify.ALL);
		
		if (contact.TieneFoto)
		{
			// The photo URL carries the contact id and the configured size, for example id 57
			// gives "?idc=57&l=" followed by Config.SIZE_IMAGENES.
			String url = Config.WS_CONTACTO_FOTO + "?idc="+Integer.toString(contact.IdContacto)+"&l="+Config.SIZE_IMAGENES;
			imageLoader.displayImage(url,photoView);

		} else
		{
			// Without a photo, the configured placeholder icon is shown and nothing is downloaded.
			photoView.setImageResource(Config.ID_ICONO_NO_IMAGE);
		}

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		
		// Without this call onCreateOptionsMenu would never be invoked for this fragment.
		this.setHasOptionsMenu(true);
		((BaseActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		imageLoader=new ImageLoader(getActivity());
		
		dbHelper = new PickpackDbHelper(getActivity());
		// Rebuilt by the system (a rotation), the fragment has only its arguments: the contact is read again.
		if (contact == null) contact = dbHelper.query(Contacto.class, " where IdContacto=?", "", String.valueOf(getArguments().getInt("IdContacto"))).get(0);
		showContact(contact);
		
		// Obtain the Firebase Analytics instance.
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

		// Firebase Analytics
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Ponente");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, contact.NombreCompleto);
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "acceso");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);	
		
		// Links whose idtipo equals 4 are left out; only the remaining events decide whether the
		// conference list appears.
		String wWhere = " where idtipo<>"+4 +" and idcontacto="+contact.IdContacto;
		List<EventosContacto> eventosContacto = dbHelper.query(EventosContacto.class,wWhere,"");

		if (eventosContacto.size()>0) {
			conferencesLayout.setVisibility(View.VISIBLE);
			ConferenceListFragment cList = ConferenceListFragment.ofContact(contact.IdContacto);
			// replace keeps at most one conference list in the container.
			getChildFragmentManager().beginTransaction().replace(R.id.fichaPonenteConferenciasContainer,cList).commit();
		}
	    else {
	    	conferencesLayout.setVisibility(View.GONE);
	    }
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The menu is emptied and nothing is inflated, so the card shows no action items, only its
		// title.
		menu.clear();	
		
		((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_STANDARD
		);
		((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.opcion_ponentes));

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_ponente, container, false);
		nameLabel	= (TextView)rootView.findViewById(R.id.lblFichaPonenteNombre);
		roleText	= (TextView)rootView.findViewById(R.id.lblFichaPonenteCargo);
		addressText	= (TextView)rootView.findViewById(R.id.lblFichaPonenteDireccion);
		webText	 = (TextView)rootView.findViewById(R.id.lblFichaPonenteWeb);
		companyText	= (TextView)rootView.findViewById(R.id.lblFichaPonenteEmpresa);
		descriptionText	= (TextView)rootView.findViewById(R.id.lblFichaPonenteDescripcion);
		conferencesLayout = (LinearLayout)rootView.findViewById(R.id.llFichaPonenteConferencias);
		twitterText	= (TextView)rootView.findViewById(R.id.lblFichaPonenteTwitter);
		twitterLabel = (TextView)rootView.findViewById(R.id.lblFichaPonenteTwitterRotulo);
		linkedinLabel = (TextView)rootView.findViewById(R.id.lblFichaPonenteLinkedinRotulo);
		linkedinText	= (TextView)rootView.findViewById(R.id.lblFichaPonenteLinkedin);
		
		photoView = (ImageView)rootView.findViewById(R.id.imgFichaPonenteFoto);

		return rootView;
				
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Back on the speakers list the drawer opens again, also for a speaker with no conferences.
		if (getFragmentManager().getBackStackEntryCount() == 0) ((MainActivity)getActivity()).unlockDrawer();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);

	    // Only a fixed string is written; the contact is restored from the arguments, not from
	    // this bundle.
	    outState.putString("test", "test");
	    
	    
	}
	

	
	
}
