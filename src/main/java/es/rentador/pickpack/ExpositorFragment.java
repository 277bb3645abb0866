/*
 * Shows one exhibitor's contacts as a list, one row per contact with name, role and icons for
 * email, LinkedIn, Twitter and Facebook. newInstance sets the exhibitor and stores its id in the
 * arguments. When the field is empty, as after the system recreates the fragment,
 * onActivityCreated uses that id to load the exhibitor again. A centered no-data text is added
 * beside the list as its empty view, and rows reuse recycled views through a ViewHolder kept in
 * each row's tag.
 */
package es.rentador.pickpack;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.model.ContactoExpositor;
import es.rentador.pickpack.model.Expositor;

import java.util.List;

/**
 * Fragmento que muestra los contactos de un expositor
 */
public class ExpositorFragment extends ListFragment {

	/**
	 * Set through newInstance, which also keeps its id in the arguments; onActivityCreated reads
	 * its Contactos, reading the exhibitor again when the system has rebuilt the fragment.
	 */
	private Expositor expositor;
	ImageLoader imageLoader;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		imageLoader = new ImageLoader(getActivity());
		if (expositor == null)
			expositor = ExpositorViewPagerFragment.newInstance(getActivity(), getArguments().getInt("IdExpositor"), true).expositor;
				
		// ArrayAdapter only stores the row layout id passed here, since getView inflates its own
		// rows.
		ContactoExpositorAdapter adapter = new ContactoExpositorAdapter(getActivity(), R.layout.row_contacto_expositor, expositor.Contactos);

		TextView emptyText = new TextView(getActivity());
		emptyText.setLayoutParams(new ViewGroup.LayoutParams (
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));

		emptyText.setGravity(Gravity.CENTER);
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		emptyText.setTextColor(getResources().getColor(R.color.Principal));
		emptyText.setText(getString(R.string.noHayDatos));
		// The text starts out GONE; setEmptyView lets the list switch it on only while the adapter
		// has no contacts.
		emptyText.setVisibility(View.GONE);

	    ((ViewGroup)getListView().getParent()).addView(emptyText);

		// The text was added to the list's parent just before this, because an empty view only
		// appears when it is part of the layout.
		getListView().setEmptyView(emptyText);
		
		setListAdapter(adapter);
	}
	
	public static ExpositorFragment newInstance(Expositor expositor) {
		ExpositorFragment instance = new ExpositorFragment();
		instance.expositor = expositor;
		Bundle args = new Bundle();
		// Only the id goes into the arguments; the exhibitor object lives in the field, which does
		// not survive recreation.
		args.putInt("IdExpositor", expositor.IdExpositor);
		instance.setArguments(args);
		
		return instance;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putString("test", "test");
	}
	
	/**
	 * Adaptador para los contactos del expositor
	 */
	class ContactoExpositorAdapter extends ArrayAdapter<ContactoExpositor> {

		private List<ContactoExpositor> contactos;
		private Context context;
		final ExpositorFragment fragment = ExpositorFragment.this;

	    public ContactoExpositorAdapter(Context context, int textViewResourceId, List<ContactoExpositor> contactos) {
	        super(context, textViewResourceId, contactos);
	        this.contactos = contactos;
	        this.context = context;
	    }
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View row = convertView;
			final ContactoExpositor ce = contactos.get(position);
			
			// convertView is a recycled row, and the ViewHolder in its tag spares new findViewById
			// lookups.
			if (row == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				row = inflater.inflate(R.layout.row_contacto_expositor, parent, false);

				holder = new ViewHolder(row);
				row.setTag(holder);
			} else {
				holder = (ViewHolder)row.getTag();	
			}

			// Name and role are written on every bind, replacing the values of the contact the
			// recycled row showed before.
			holder.getNombreView().setText(ce.Nombre.toString());
			holder.getCargoView().setText(ce.Cargo.toString());

			// Each visible icon gets a new listener bound to this row's contact, so a recycled row
			// does not act for its previous contact. Icons whose value is blank are hidden
			// instead.
			if (!ce.Email.trim().equals("")) {
				holder.getEmailIcon().setVisibility(View.VISIBLE);
				holder.getEmailIcon().setOnClickListener(new EmailClickListener(this, ce));
			} else {
				holder.getEmailIcon().setVisibility(View.GONE);
			}
			
			if (!ce.LinkedIn.trim().equals("")) {
				holder.getLinkedinIcon().setVisibility(View.VISIBLE);
				holder.getLinkedinIcon().setOnClickListener(new LinkedInClickListener(this, ce));
			} else {
				holder.getLinkedinIcon().setVisibility(View.GONE);
			}
			
			if (!ce.Twitter.trim().equals("")) {
				holder.getTwitterIcon().setVisibility(View.VISIBLE);
				holder.getTwitterIcon().setOnClickListener(new TwitterClickListener(this, ce));
			} else {
				holder.getTwitterIcon().setVisibility(View.GONE);
			}
			
			if (!ce.Facebook.trim().equals("")) {
				holder.getFacebookIcon().setVisibility(View.VISIBLE);
				holder.getFacebookIcon().setOnClickListener(new FacebookClickListener(this, ce));
			} else {
				holder.getFacebookIcon().setVisibility(View.GONE);
			}
			
			return row;
		}
		
		/**
		 * Looks up each child view of a row the first time it is needed and caches it, so later
		 * binds of the same recycled row skip findViewById.
		 */
		class ViewHolder {

			View view;
			
			TextView nombreView = null;
			TextView cargoView = null;
			ImageView emailIcon = null;
			ImageView linkedinIcon = null;
			ImageView facebookIcon = null;
			ImageView twitterIcon = null;
			
			ViewHolder(View view) {
				this.view = view;
			}

			ImageView getEmailIcon() {
				if (emailIcon == null) {
					emailIcon = (ImageView) view.findViewById(R.id.ivContactoExpositorEmail);
				}
				return emailIcon;
			}
			
			ImageView getFacebookIcon() {
				if (facebookIcon == null) {
					facebookIcon = (ImageView) view.findViewById(R.id.ivContactoExpositorFacebook);
				}
				return facebookIcon;
			}
			
			ImageView getLinkedinIcon() {
				if (linkedinIcon == null) {
					linkedinIcon = (ImageView) view.findViewById(R.id.ivContactoExpositorLinkedin);
				}
				return linkedinIcon;
			}
			
			ImageView getTwitterIcon() {
				if (twitterIcon == null) {
					twitterIcon = (ImageView) view.findViewById(R.id.ivContactoExpositorTwitter);
				}
				return twitterIcon;
			}
			
			TextView getCargoView() {
				if (cargoView == null) {
					cargoView = (TextView) view.findViewById(R.id.lblContactoExpositorCargo);
				}
				return cargoView;
			}

			TextView getNombreView() {
				if (nombreView == null) {
					nombreView = (TextView) view.findViewById(R.id.lblContactoExpositorNombre);
				}
				return nombreView;
			}
			
		}
	}
	
}
