/*
 * Shows the child conferences (rows with a non-zero fkparent that are not marked eliminado) from
 * the local database. The list is narrowed by filter fragments that the static factories build as
 * SQL text before the fragment attaches. onCreateView creates the list view and database helper,
 * and onActivityCreated then runs the query and fills the adapter. The search listeners and click
 * listener share the package-private fields to rerun the same query and swap adapters.
 * ConferenceAdapter reads searchText, contactFilter and allDays from this fragment when drawing
 * each row.
 */
package es.rentador.pickpack;

import android.content.Context;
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
import es.rentador.pickpack.model.Evento;
import es.rentador.pickpack.model.PickpackDbHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ConferenceListFragment extends Fragment {
  private long dayStart;
  private long dayEnd;


  /**
   * Created in onCreateView, so it exists before onActivityCreated and the listeners query through
   * it.
   */
  PickpackDbHelper database;
  ListView listView;
  List<Evento> conferences;
  /**
   * Non-empty only while a search is active; rows then highlight this text in their names.
   */
  String searchText = "";

  /**
   * SQL condition appended to the where clause; may contain one ? that dateArgs fills.
   */
  String dateFilter = "";
  /**
   * Bound to the ? marks of dateFilter, and discarded with it.
   */
  String[] dateArgs = new String[0];
  /**
   * Empty, or a subquery restricting events to one contact, set by ofContact.
   */
  String   contactFilter = "";

  private ImageLoader imageLoader;
  /**
   * Stored from forDayFiltered's invertido; with contactFilter empty and this true, rows omit the
   * day line.
   */
  private boolean allDays = true;
  private boolean filtersEnabled = false;
  /**
   * Extra condition supplied by the caller of forDayFiltered, appended before the date filter.
   */
  String eventFilter = "";
  /**
   * Must be set before onActivityCreated, where it discards dateFilter and dateArgs.
   */
  public boolean ignoreDate = false;
  /**
   * Third sort key and, in the search-by-text mode, the column matched by LIKE.
   */
  String orderField = "tipo";

  public ConferenceListFragment() {
    super();

  }

  /**
   * With id 0 or below no contact condition is added, so the list shows every conference. For id 7
   * only events linked to contact 7 through eventoscontacto with idtipo other than 4 remain.
   * allDays stays true, but the non-empty contactFilter still makes rows show the day.
   */
  public static ConferenceListFragment ofContact(int id) {
    ConferenceListFragment fragment = new ConferenceListFragment();
    if (id > 0) {
      fragment.contactFilter = " and idevent in (select idevento from eventoscontacto where idtipo<>4" +
              " and idcontacto=" +
              id + ") ";
    }

    return fragment;
  }

  /**
   * Same as forDayFiltered with ahora false, so the filter is either the day range or the text
   * match.
   */
  public static ConferenceListFragment forDay(Date date, String query, boolean invertido, String parentQuery) {

    return forDayFiltered(date, query, invertido, parentQuery, false);

  }

  /**
   * Chooses one of three date filters. ahora keeps events that start or end within thirty minutes
   * of now. Otherwise invertido keeps events starting on the given day. If neither applies, the
   * filter LIKE-matches query against orderField.
   */
  public static ConferenceListFragment forDayFiltered(Date date, String query, boolean invertido,
                                                      String parentQuery, boolean ahora) {

    // Truncates to a multiple of 86400000 ms (24 hours): getTime 100000000 gives start 86400000
    // and end 172799000, the last whole second before the next day.
    long relDayStart = (date.getTime() / 86400000L) * 86400000L;
    long relDayEnd = relDayStart + 86400000L - 1000;

    // Muestre o oculte los eventos del padre, nos creamos un fragmento y le
    // pasaremos dos
    // parámetros con las fechas de inicio y final de día
    ConferenceListFragment newFragment = new ConferenceListFragment();

    // Must run before the LIKE clause below is built, because that clause names orderField.
    if (Config.TIENE_FILTRO_CONFERENCIAS_POR_UBICACION) {
      newFragment.orderField = "ubicacion";
    }
    newFragment.dayStart = relDayStart;
    newFragment.dayEnd = relDayEnd;
    newFragment.allDays = invertido;
    newFragment.eventFilter = parentQuery;


    // SETEAMOS EL FILTRO POR FECHA
    String fechas = "";

    if (ahora) {
      Date d = new Date();
      // The current time is shifted by Config.GMT_OFFSET before comparison with the stored times.
      long sampleAt = d.getTime() + Config.GMT_OFFSET;
      long margen = 30 * 60 * 1000;

      // With sampleAt 10000000 the window is 8200000 to 11800000; BETWEEN includes both ends.
      long dtmDesde = sampleAt - margen;
      long dtmHasta = sampleAt + margen;

      fechas = " and (fechainicio between " + dtmDesde + " and " + dtmHasta
          + " or fechafin between " + dtmDesde + " and " + dtmHasta + ")";

    } else {
      if (invertido) {
        fechas =
            " and fechainicio between  " + relDayStart + " and " + relDayEnd + " ";
      } else {
        // The query text goes through dateArgs as a bound argument, e.g. "Sala" becomes "%Sala%".
        fechas = " and " + newFragment.orderField + "  like ?";
        newFragment.dateArgs = new String[] { "%" + query + "%" };
      }
    }

    newFragment.dateFilter = fechas;
    return newFragment;
  }

  /**
   * Runs the query once the view exists: database and listView come from onCreateView, and
   * ignoreDate must already be set by then.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Only a list on its own offers search: in the pager or the speaker card it would clear the
    // parent's menu.
    if (getParentFragment() == null) {
      setHasOptionsMenu(true);
    }

    // Clears both together so the ? count in the where clause keeps matching the argument array.
    if (ignoreDate) {
      dateFilter = "";
      dateArgs = new String[0];
    }

    conferences =
        database
            .query(
                Evento.class,
                " where (fkparent<>0 and  fkparent is not null ) and evento.eliminado<>1 "
                    + eventFilter + dateFilter + contactFilter,
                " order by FechaInicio,orden, " + orderField, dateArgs);

    ConferenceAdapter adapter =
        new ConferenceAdapter(getActivity(), R.layout.row_conferencia, conferences);
    listView.setAdapter(adapter);

    // The empty view is added to the list's parent because setEmptyView only toggles visibility;
    // it starts GONE and the ListView shows it when the adapter has no rows.
    TextView lblEmpty = new TextView(getActivity());
    lblEmpty.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    lblEmpty.setGravity(Gravity.CENTER);
    lblEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
    lblEmpty.setTextColor(this.getResources().getColor(R.color.Principal));
    lblEmpty.setText(getString(R.string.noHayDatos));
    lblEmpty.setVisibility(View.GONE);

    ((ViewGroup) listView.getParent()).addView(lblEmpty);
    listView.setEmptyView(lblEmpty);

    listView.setOnItemClickListener(new ConferenceItemClickListener(this));

  }

  /**
   * Replaces the whole menu, sets the action bar title, and wires the search view to
   * ConferenceQueryListener and ConferenceCloseListener.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    // Clear existing menu
    menu.clear();
    inflater.inflate(R.menu.conferencias, menu);

    // Set the navigation mode
    ((MainActivity) getActivity()).getSupportActionBar().setNavigationMode(
        ActionBar.NAVIGATION_MODE_STANDARD);
    ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);

    ((MainActivity) getActivity()).getSupportActionBar().setTitle(
        getString(R.string.opcion_congreso));

    SearchView searchView =
        (SearchView) MenuItemCompat.getActionView(menu
            .findItem(R.id.conferencias_action_search));

    searchView.setOnQueryTextListener(new ConferenceQueryListener(this));

    searchView.setOnCloseListener(new ConferenceCloseListener(this));

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.fragment_listado_conferencias, null);

    listView = (ListView) v.findViewById(R.id.lvConferencias);

    imageLoader = new ImageLoader(getActivity());

    database = new PickpackDbHelper(this.getActivity());

    return v;
  }

  /**
   * Matches the lockDrawer call made when a conference is opened from this list.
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
   * Draws each conference row from the list it was built with; every requery builds a new adapter.
   */
  class ConferenceAdapter extends ArrayAdapter<Evento> {

    private List<Evento> events;

    public ConferenceAdapter(Context context, int textViewResourceId, List<Evento> objects) {
      super(context, textViewResourceId, objects);

      this.events = objects;
    }

    /**
     * ViewHolder used to reduce lookups and improve performance.
     * 
     */
    class ConferenceRowHolder {

      View rootView;

      TextView nameView = null;

      TextView sponsorView = null;

      ImageView logoView = null;

      TextView timeView = null;

      TextView extraView = null;

      TextView locationView = null;


      ConferenceRowHolder(View rootView) {
        this.rootView = rootView;
      }

      ImageView getLogo() {
        if (logoView == null) {
          logoView = (ImageView) rootView.findViewById(R.id.imgRowConferenciahipgen);
        }
        return logoView;
      }

      TextView getTime() {
        if (timeView == null) {
          timeView = (TextView) rootView.findViewById(R.id.lblConferenciaHorario);
        }
        return timeView;
      }

      TextView getName() {
        if (nameView == null) {
          nameView = (TextView) rootView.findViewById(R.id.lblConferenciaNombre);
        }
        return nameView;
      }

      TextView getSponsor() {
        if (sponsorView == null) {
          sponsorView = (TextView) rootView.findViewById(R.id.lblConferenciaRowPatrocinio);
        }
        return sponsorView;
      }

      TextView getLocation() {
        if (locationView == null) {
          locationView = (TextView) rootView.findViewById(R.id.lblConferenciaRowUbicacion);
        }
        return locationView;
      }
    }



    /**
     * Position parity picks the time cell colours: row 0 shows white on Principal, row 1 Principal
     * on white. The row also shows its name, sponsor, location and logo.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      boolean switcher = position % 2 == 0 ? true : false;
      Evento row = events.get(position);
      ConferenceRowHolder holder = null;

      // A recycled row already carries its holder in its tag; only a fresh inflation creates one.
      if (convertView == null) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        convertView = inflater.inflate(R.layout.row_conferencia, parent, false);
        holder = new ConferenceRowHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (ConferenceRowHolder) convertView.getTag();
      }

      String nombre = row.Nombre;
      String descripcion = row.Descripcion;

      String tema = nombre;
      String contenido = descripcion;

      // For "en" both name and description come from the English fields.
      if (Config.idioma.equals("en")) {

        nombre = row.NombreEn;
        tema = nombre;
        descripcion = row.DescripcionEn;
        contenido = descripcion;
      }

      // Formatting in GMT prints the stored millisecond values without shifting them by the device
      // time zone.
      SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
      dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

      String entry = "";

      // The day line is added unless the list is a single unfiltered day view, e.g. an ofContact
      // list shows "dd MMM", start and end on three lines.
      if (!(contactFilter.equals("") && allDays)) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
        dayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        entry = dayFormat.format(row.FechaInicio) + "\n";
      }

      entry = entry + dateFormat.format(row.FechaInicio) + "\n"
          + dateFormat.format(row.FechaFin);

      holder.getTime().setText(entry);

      holder.getSponsor().setText(row.PatrocinadoPor);
      holder.getLocation().setText(row.Ubicacion);

      // Visibility is set on both branches because recycled rows keep whatever the previous row
      // left.
      if (row.PatrocinadoPor.equals("")) {
        holder.getSponsor().setVisibility(View.GONE);
      } else {
        holder.getSponsor().setVisibility(View.VISIBLE);
      }


      if (switcher) {
        holder.getTime().setTextColor(getResources().getColor(R.color.White));

        holder.getTime().setBackgroundColor(
            getResources().getColor(R.color.Principal));
      } else {
        holder.getTime().setTextColor(getResources().getColor(R.color.Principal));

        holder.getTime().setBackgroundColor(getResources().getColor(R.color.White));

      }

      // With a search active, wrapMatches marks each match in blue bold HTML, which Html.fromHtml
      // turns into styled text.
      if (searchText.equals("")) {
        holder.getName().setText(tema);
      } else {

        Spanned spanned =
            Html.fromHtml(AppUtils.wrapMatches(tema, searchText,
                "<b><font color='blue'>", "</font></b>"));

        holder.getName().setText(spanned);
      }

      String logoUrl = row.UrlLogotipo;

      // An empty URL hides the logo rather than leaving a recycled row's old image.
      if (!logoUrl.equals("")) {
        logoUrl = row.UrlLogotipo;

        imageLoader.displayImage(logoUrl, holder.getLogo());

        holder.getLogo().setVisibility(View.VISIBLE);
      } else {
        holder.getLogo().setVisibility(View.GONE);
      }

      return convertView;
    }

  }

}
