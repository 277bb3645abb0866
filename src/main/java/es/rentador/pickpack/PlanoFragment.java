/*
 * Floor plan screen. onCreateView loads modules and drawing elements from the local database into
 * a PlanoView and marks favourite and visited stands, plus highlighted stands when there is no
 * sector filter. StandSelectionListener and ExpositorClickListener share selectedExpositor,
 * planoButton and standSpinner through package-private fields. applySectorFilter colours one
 * sector's stands. onCreateOptionsMenu sets the action bar from the filter arguments and locks the
 * drawer when exactly one of filter name and sector id is given. onDestroy unlocks the drawer if
 * its indicator was enabled.
 */
package es.rentador.pickpack;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import es.rentador.pickpack.model.ElementoDibujo;
import es.rentador.pickpack.model.Expositor;
import es.rentador.pickpack.model.ExpositorExtendido;
import es.rentador.pickpack.model.Modulo;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.Sector;

import java.util.ArrayList;
import java.util.List;

public class PlanoFragment extends Fragment{

    private LinearLayout container;
    PlanoView planoView;
    private List<Modulo> modules;
    private List<ElementoDibujo> drawingElements;
    PickpackDbHelper dataSource;
    List<String> favoriteStands;
    List<String> visitedStands;
    List<String> highlightedStands;
    Button planoButton;
    Spinner standSpinner;
    /**
     * Exhibitor behind the last tapped stand when exactly one matched; otherwise null, and the
     * plan button then does nothing.
     */
    Expositor selectedExpositor;
    /**
     * An empty string means no filter; together with sectorId -1 it gives the full plan with list
     * navigation.
     */
    private String sectorFilter = "";
    int sectorId = -1;
    /**
     * Records at menu creation whether the drawer indicator was on, so onDestroy unlocks the
     * drawer only in that case.
     */
    Boolean drawerIndicatorEnabled=false;
    private String title = "";

    /**
     * Sets the filter and sector id before onCreateView builds the PlanoView, which receives the
     * filter name.
     */
    public static PlanoFragment newInstance(int sectorId, String sectorFilter
    ) {
        PlanoFragment planoFragment = new PlanoFragment();
        planoFragment.sectorFilter = sectorFilter;
        planoFragment.sectorId = sectorId;
        return planoFragment;
    }

    /**
     * Recolours the plan for the sectorId parameter, not the field. It first clears the green and
     * red lists and redraws, so the early returns leave the plan uncoloured rather than stale.
     * Stands of exhibitors in the sector turn green, and featured ones also go in the red list.
     * Ids 0 and -1 show the highlighted stands in red and no green.
     */
    public void applySectorFilter(int sectorId) {

        planoView.selectedName = sectorFilter;
        planoView.greenNames = null;
        planoView.redNames = null;
        planoView.invalidate();

        if (sectorId != 0 && sectorId != -1) {
            List<String> stands = new ArrayList<String>();
            List<String> featuredStands = new ArrayList<String>();
            // get(0) needs a Sector row with this id; an unknown id throws.
            Sector sector = dataSource.query(Sector.class, " where idsector=" + Integer.toString(sectorId), " ").get(0);
            // An exhibitor is in the sector if a product's sector code starts with the sector's
            // Codigo, if it is featured in the sector, or if its comma-separated sector list holds
            // the id. Wrapping that list in commas lets ',12,' match only id 12, never 112.
            // EsDestacado is 1 when the left join finds a featured row for this sector.
            String sql = "select expositor.*,0 as EsFavorito, " +
                    " case when expositordestacado.idexpositordestacado is null then 0 else 1 end as EsDestacado, " +
                    " 0 as TieneDestacados, " +
                    " 0 as EsVisitado " +
                    " from expositor " +
                    " left join expositordestacado on expositor.idexpositor=expositordestacado.idexpositordestacado and " +
                    " expositordestacado.idsector=" + Integer.toString(sectorId) +
                    " where idexpositor in (select idexpositor from producto where codigosector like'" + sector.Codigo + "%') or " +
                    " idexpositor in (select idexpositordestacado from expositordestacado where idsector=" + Integer.toString(sectorId) + ") or " +
                    " ',' || sector || ',' like '%," + Integer.toString(sectorId) + ",%'";
            List<ExpositorExtendido> expositores = dataSource.queryTable(sql, ExpositorExtendido.class, "", "");
            if (expositores.size() <= 0) {
                return;
            }
            for (ExpositorExtendido e : expositores) {
                // Exhibitors with an empty stand are skipped; the other stand names are added
                // upper-cased.
                if (!e.Stand.equals("")) {
                    stands.add(e.Stand.toUpperCase());
                    if (e.EsDestacado) {
                        featuredStands.add(e.Stand.toUpperCase());
                    }
                }
            }
            if (stands.size() <= 0) {
                return;
            }
            planoView.selectedName = sectorFilter;
            planoView.greenNames = stands;
            planoView.redNames = featuredStands;
        } else {
            // With sector 0 or -1 the red stands are the highlighted ones from onCreateView; that
            // list is null when the fragment has a sector filter, because it is loaded only
            // without one.
            planoView.selectedName = sectorFilter;
            planoView.greenNames = null;
            planoView.redNames = highlightedStands;
        }

        // Reached only on the paths that set new lists; the early returns rely on the earlier
        // invalidate.
        planoView.invalidate();

    }

    /**
     * planoView and planoButton are created in onCreateView, which runs before this, so both
     * listeners can be attached here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this flag, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

        // Establece el Listener de selección de stand
        planoView.setOnStandSeleccionadoListener(new StandSelectionListener(this));

        // Establece el Listener del boton de stand
        planoButton.setOnClickListener(new ExpositorClickListener(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any existing items so only the plan menu remains.
        menu.clear();
        inflater.inflate(R.menu.plano, menu);

        title = getString(R.string.opcion_plano);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);

        // With no filter name and no sector id, the action bar switches to list navigation and
        // hides the title.
        if (sectorFilter.equals("") && sectorId == -1) {
            ((MainActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // When Config disables the exhibitor sector filter, standard navigation with the title is
        // forced, overriding the list mode set above.
        if (!Config.TIENE_FILTRO_SECTOR_EXPOSITORES){
            ((MainActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // Read before the drawer may be locked below, so onDestroy knows whether to unlock it.
        drawerIndicatorEnabled = ((BaseActivity) getActivity()).drawerToggle.isDrawerIndicatorEnabled();

        // Exclusive or: the drawer is locked and Up is shown when exactly one of the two is set.
        // Example: filter "A" with id -1 locks, and so does an empty filter with id 5; both set,
        // or neither, leaves the drawer alone.
        if ((sectorFilter.equals("") != true) ^ (sectorId != -1)) {
            ((MainActivity) getActivity()).lockDrawer();
            ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Any given sector id shows the title again, even if list mode hid it above.
        if (sectorId != -1){
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the PlanoView is added to the llPlano layout by code below.
        View view = inflater.inflate(R.layout.fragment_plano, null);

        // Kept in dataSource for the queries in applySectorFilter and StandSelectionListener.
        dataSource = new PickpackDbHelper(getActivity());
        dataSource.getDatabase();

        this.container = (LinearLayout) view.findViewById(R.id.llPlano);

        // Empty where and order arguments load every row.
        this.modules = dataSource.query(Modulo.class, "", "");
        this.drawingElements = dataSource.query(ElementoDibujo.class, "", "");

        this.planoView = new PlanoView(getActivity(), this.modules, this.drawingElements, this.sectorFilter);
        this.planoButton = (Button) view.findViewById(R.id.btnPlanoExpo);
        this.standSpinner = (Spinner) view.findViewById(R.id.spnPlanoExpositores);

        this.favoriteStands = dataSource.queryColumn(String.class, "Select stand from expositor where idexpositor in (select idexpositor from Expositorfavorito)");
        // Handed over only when non-empty; an empty result leaves favoriteNames as it was.
        if (this.favoriteStands.size() > 0) {
            planoView.favoriteNames = this.favoriteStands;
        }

        this.visitedStands = dataSource.queryColumn(String.class, "Select stand from expositor where idexpositor in (select idexpositor from ExpositorVisitado)");
        if (this.visitedStands.size() > 0) {
            planoView.checkedNames = this.visitedStands;
        }

        // Highlighted stands load only without a sector filter; with a filter, highlightedStands
        // stays null.
        if (this.sectorFilter.equals("")) {
            this.highlightedStands = dataSource.queryColumn(String.class, "select stand from expositor where idexpositor in (select idexpositordestacado from expositordestacado) ");
            if (this.highlightedStands.size() > 0) {
                planoView.redNames = this.highlightedStands;
            }
        }

        this.container.addView(planoView);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If no menu was ever created, the flag is still false and the drawer is not touched.
        if (drawerIndicatorEnabled)
            ((MainActivity) getActivity()).unlockDrawer();
    }
}
