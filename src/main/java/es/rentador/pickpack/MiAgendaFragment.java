/*
 * Lists the user's agenda: saved exhibitor and event entries plus appointments requested from
 * exhibitors, in date order. onCreateView creates the list view and database helper.
 * onActivityCreated loads all rows into agendaItems and attaches the adapter and click listener.
 * MiAgendaItemClickListener uses the same list, indexed by row position, to open the exhibitor or
 * event detail.
 */
package es.rentador.pickpack;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.model.MiAgendaExtendida;
import es.rentador.pickpack.model.PickpackDbHelper;

import java.text.SimpleDateFormat;
import java.util.List;

public class MiAgendaFragment extends Fragment {
    private ListView listView;
    private ImageLoader imageLoader;
    private String emptyMessage = "";
    PickpackDbHelper dbHelper;
    /**
     * Shared with MiAgendaItemClickListener, which takes row positions as indexes into this list,
     * so it must stay the list the adapter shows.
     */
    List<MiAgendaExtendida> agendaItems;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // Agenda entries together with the appointments requested to exhibitors, ordered by date
        agendaItems = dbHelper.query("Select miagenda._id as _id,IdMiAgenda,miagenda.IdExpositor as IdExpositor,miagenda.IdEvent as IdEvent,FechaHora ,expositor.Nombrecomercial as NombreExpositor,expositor.stand as UbicacionExpositor,  evento.nombre as NombreEvento, evento.ubicacion as UbicacionEvento, evento.Tipo as TipoEvento  from miagenda  left join expositor on miagenda.idexpositor=expositor.idexpositor  left join evento on miagenda.idevent=evento.idevent  union  select 0 as _id,0 as idMiagenda, IdCuentaDestino as IdExpositor,0 as IdEvent, cita.Inicio as FechaHora,  expositor.Nombrecomercial as NombreExpositor,expositor.stand as UbicacionExpositor,  '' as NombreEvento, '' as UbicacionEvento, '' as TipoEvento  from cita  inner join expositor on cita.IdCuentaDestino=expositor.idExpositor  order by fechahora ", MiAgendaExtendida.class);

        // Appointment rows from the union carry IdMiAgenda 0, IdEvent 0 and the target account as
        // IdExpositor, so the adapter and the click listener handle them as exhibitor entries.
        MiAgendaAdapter adapter = new MiAgendaAdapter(this.getActivity(),
                R.layout.row_mi_agenda, agendaItems);

        listView.setAdapter(adapter);

        // The empty-state view starts hidden and is added to the list's parent, since an empty
        // view only shows when it is in the layout. The ListView then swaps between the two
        // depending on whether rows exist.
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.view_no_datos_mi_agenda, null);

        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(null);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(new MiAgendaItemClickListener(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        ((MainActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.opcion_mi_agenda));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mi_agenda, null);

        listView = (ListView) view.findViewById(R.id.lvMiAgenda);
        imageLoader = new ImageLoader(getActivity());
        dbHelper = new PickpackDbHelper(getActivity());

        return view;
    }

    @Override
    public void onDestroy() {
        // Leaving this screen releases the navigation drawer through the host MainActivity.
        super.onDestroy();

        ((MainActivity) getActivity()).unlockDrawer();
    }

    class MiAgendaAdapter extends ArrayAdapter<MiAgendaExtendida> {
        private List<MiAgendaExtendida> items;

        public MiAgendaAdapter(Context context, int textViewResourceId,
                               List<MiAgendaExtendida> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            MiAgendaExtendida item = items.get(position);

            MiAgendaRowHolder holder;

            if (view == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                view = vi.inflate(R.layout.row_mi_agenda, parent, false);

                holder = new MiAgendaRowHolder(view);

                view.setTag(holder);
            } else {
                holder = (MiAgendaRowHolder) view.getTag();
            }

            String title = "";
            String location = "";
            String tipo;

            // The exhibitor id is checked first, so a row with both ids set shows as an exhibitor.
            // Event rows get the placeholder logo and a workshop icon when the type is "taller" in
            // any case, otherwise a conference icon. When both ids are 0, title and location
            // become empty strings and the images are left as they were.
            if (item.IdExpositor > 0) {
                title = item.NombreExpositor;
                location = item.UbicacionExpositor;
                final String imageUrl = Config.WS_EXPOSITOR_LOGO + Integer.toString(item.IdExpositor);
                imageLoader.displayImage(imageUrl, holder.getLogoView());
                holder.getIconView().setImageResource(R.drawable.ic_expositor);
            } else if (item.IdEvent > 0) {
                title = item.NombreEvento;
                location = item.UbicacionEvento;
                holder.getLogoView().setImageResource(Config.ID_ICONO_NO_IMAGE);
                tipo = item.TipoEvento.toLowerCase();
                if (tipo.equals("taller"))
                    holder.getIconView().setImageResource(R.drawable.ic_talleres);
                else
                    holder.getIconView().setImageResource(R.drawable.ic_conferencias);
            }

            holder.getTitleView().setText(title);
            holder.getLocationView().setText(location);
            // The pattern shows the day, abbreviated month and 24-hour time, for example "05 Mar
            // 14:30"; the month name follows the device locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM HH:mm");
            String showTime = simpleDateFormat.format(item.FechaHora);
            holder.getTimeView().setText(showTime);

            return view;
        }

        /**
         * Holds one row's child views. Each getter looks its view up on first use and returns the
         * cached one afterwards.
         */
        class MiAgendaRowHolder {
            View rootView = null;
            TextView titleView = null;
            TextView timeView = null;
            TextView locationView = null;
            ImageView logoView = null;
            ImageView iconView = null;


            MiAgendaRowHolder(View view) {
                rootView = view;
            }

            ImageView getIconView() {
                if (iconView == null)
                    iconView = (ImageView) rootView.findViewById(R.id.imgMiAgendaIcono);

                return iconView;
            }

            ImageView getLogoView() {
                if (logoView == null)
                    logoView = (ImageView) rootView.findViewById(R.id.imgMiAgendaLogo);

                return logoView;
            }

            TextView getTimeView() {
                if (timeView == null)
                    timeView = (TextView) rootView.findViewById(R.id.lblMiAgendaHorario);

                return timeView;
            }

            TextView getTitleView() {
                if (titleView == null)
                    titleView = (TextView) rootView.findViewById(R.id.lblMiAgendaTitulo);

                return titleView;
            }

            TextView getLocationView() {
                if (locationView == null)
                    locationView = (TextView) rootView.findViewById(R.id.lblMiAgendaUbicacion);

                return locationView;
            }

        }
    }
}
