/*
 * Lists documents from the local database, newest FechaDoc first, with search through the action
 * bar. onCreateView creates the list view, image loader and database helper, which
 * onActivityCreated then uses to query and fill DocAdapter. onActivityCreated also registers a
 * receiver for DownloadManager completion broadcasts, and onDestroyView unregisters it, so the two
 * calls must stay paired. The search and click listeners receive this fragment and share its
 * package-private fields; DocAdapter reads searchText to highlight matches.
 */
package es.rentador.pickpack;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.Spanned;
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

import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.model.Doc;
import es.rentador.pickpack.model.PickpackDbHelper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class DocsFragment extends Fragment {

	String language;
	PickpackDbHelper database;
	ListView listView;
	List<Doc> docs;
	/**
	 * Non-empty while a search is active; DocAdapter then highlights it in titles and
	 * descriptions.
	 */
	String searchText = "";
	private ImageLoader imageLoader;
	long downloadId;
	DownloadManager downloadManager;
	/**
	 * Registered in onActivityCreated and unregistered in onDestroyView; must be non-null by the
	 * time the view is destroyed.
	 */
	private DownloadCompleteReceiver handler;


	public DocsFragment() {
		super();
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setHasOptionsMenu(true);

		language = AppUtils.getAppLanguage(this.getActivity());

		// An empty where clause, so every document is listed, sorted newest first.
		docs = this.database.query(Doc.class, " ", " order by FechaDoc desc ");
		DocAdapter adapter = new DocAdapter(getActivity(), R.layout.row_docs,
				docs);
		listView.setAdapter(adapter);

		// Added to the list's parent so setEmptyView can show it when there are no documents.
		TextView lblEmpty = new TextView(getActivity());
		lblEmpty.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		lblEmpty.setGravity(Gravity.CENTER);
		lblEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		lblEmpty.setTextColor(this.getResources().getColor(R.color.Principal));
		lblEmpty.setText(getString(R.string.noHayDatos));
		lblEmpty.setVisibility(View.GONE);

		((ViewGroup) listView.getParent()).addView(lblEmpty);
		listView.setEmptyView(lblEmpty);

		// Receives DownloadManager completion broadcasts for this fragment until its view is
		// destroyed.
		handler = new DownloadCompleteReceiver(this);
		getActivity().registerReceiver(handler, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		listView.setOnItemClickListener(new DocItemClickListener(this));			
	}

	
	

	/**
	 * Replaces the whole menu, sets the action bar title, and wires the search view to this
	 * fragment's search listeners.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		menu.clear();
		inflater.inflate(R.menu.docs, menu);

		((MainActivity) getActivity()).getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_STANDARD);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.opcion_docs));

		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu
				.findItem(R.id.docs_action_search));


		searchView.setOnQueryTextListener(new DocSearchTextListener(this));

		searchView.setOnCloseListener(new DocSearchCloseListener(this));

		super.onCreateOptionsMenu(menu, inflater);
	}


	/**
	 * Must run before onActivityCreated, which uses listView, imageLoader and database created
	 * here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_docs, null);

		listView = (ListView) v.findViewById(R.id.lvDocs);

		imageLoader = new ImageLoader(getActivity());

		database = new PickpackDbHelper(this.getActivity());

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(handler);
	}

	/**
	 * Unlocks the navigation drawer when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		((MainActivity) getActivity()).unlockDrawer();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Draws document rows from the list it was given, highlighting searchText when set.
	 */
	class DocAdapter extends ArrayAdapter<Doc> {

		private List<Doc> docs;

		public DocAdapter(Context context, int textViewResourceId,
				List<Doc> objects) {
			super(context, textViewResourceId, objects);

			this.docs = objects;
		}

		/**
		 * ViewHolder used to reduce lookups and improve performance.
		 * 
		 */
		class DocRowHolder {

			View rootView;

			TextView titleView = null;

			TextView descriptionView = null;

			TextView dateView = null;

			ImageView logoView = null;

			DocRowHolder(View rootView) {
				this.rootView = rootView;
			}

			ImageView getLogo() {
				if (logoView == null) {
					logoView = (ImageView) rootView
							.findViewById(R.id.imgDocLogo);
				}
				return logoView;
			}

			TextView getDescription() {
				if (descriptionView == null) {
					descriptionView = (TextView) rootView
							.findViewById(R.id.lblDocDescripcion);
				}
				return descriptionView;
			}

			TextView getDate() {
				if (dateView == null) {
					dateView = (TextView) rootView
							.findViewById(R.id.lblDocFecha);
				}
				return dateView;
			}

			TextView getTitle() {
				if (titleView == null) {
					titleView = (TextView) rootView
							.findViewById(R.id.lblDocTitulo);
				}
				return titleView;
			}
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Doc row = docs
					.get(position);
			DocRowHolder holder = null;

			if (convertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(R.layout.row_docs, parent,
						false);

				holder = new DocRowHolder(convertView);

				convertView.setTag(holder);
			} else {
				holder = (DocRowHolder) convertView.getTag();
			}

			String title = row.Titulo;
			String description = row.Descripcion;
			
			
			// Both title and description are highlighted, unlike the conference list, which marks
			// only names.
			if (searchText.equals("")) {
				holder.getTitle().setText(title);				
				holder.getDescription().setText(description);
			} else {			
				Spanned spanned = Html.fromHtml(AppUtils.wrapMatches(title,
						searchText, "<b><font color='blue'>", "</font></b>"));

				holder.getTitle().setText(spanned);
				
				spanned = Html.fromHtml(AppUtils.wrapMatches(description,
						searchText, "<b><font color='blue'>", "</font></b>"));

				holder.getDescription().setText(spanned);
			}

			// Unlike the conference rows, dates here use the device's default time zone.
			SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
			df.setTimeZone(TimeZone.getDefault());
			String fecha = df.format(row.FechaDoc);						

			holder.getDate().setText(fecha);


			String logoUrl = row.UrlLogo;
			// The placeholder icon is set explicitly so a recycled row never keeps the previous
			// document's logo.
			if (logoUrl == null || logoUrl.equals("")) {
				holder.getLogo().setImageResource(Config.ID_ICONO_NO_IMAGE);
			} else {				
				logoUrl = row.UrlLogo;
				imageLoader.displayImage(logoUrl, holder.getLogo());
			}

			return convertView;
		}
	}

}
