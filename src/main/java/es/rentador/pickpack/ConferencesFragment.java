/*
 * Shows conference lists in a swipeable pager whose tabs are either the event's days or its
 * conference types. An optional mode collapses them into one tab of conferences in progress.
 * onCreateView reads the filter argument and keeps the views. onActivityCreated then builds the
 * day and type labels and attaches the adapter. refreshTitles picks the tab titles for the current
 * mode and makes the pager rebuild every page. The menu toggle and the CurrentOnlyClickListener
 * checkbox change byDay and currentOnly and then call refreshTitles. The navigation mode saved
 * when the menu is built is restored in onDestroy.
 */
package es.rentador.pickpack;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import es.rentador.pickpack.model.PickpackDbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ConferencesFragment extends Fragment {

    /**
     * Holds one Date per day tab, in the same order as dayLabels, so a day tab's position indexes
     * both lists.
     */
    private List<Date> dates = new ArrayList<Date>();
    /**
     * One day in milliseconds, 86,400,000, which still fits in an int; the day loop adds it to a
     * long.
     */
    int dayMillis = 24 * 3600 * 1000;
    long startMillis = Config.FECHA_EVENTO.getTime();
    long endMillis = Config.FECHA_EVENTO_FIN.getTime();
    List<String> dayLabels = new ArrayList<String>();
    /**
     * Tab titles of the current mode; the adapter's page count is its length, so replacing it and
     * notifying the adapter changes how many pages exist.
     */
    private String[] titles;
    List<String> typeLabels = new ArrayList<String>();
    ViewPager pager;
    PagerTabStrip tabStrip;
    PickpackDbHelper model;
    private String title;
    private ActionBar actionBar;
    /**
     * SQL text appended after the WHERE conditions of the type query and passed to every page;
     * empty adds nothing.
     */
    private String filter = "";
    private int navigationMode;
    /**
     * Column whose distinct values become the type tabs when the resource array of types is empty.
     */
    private String groupField = "tipo";
    boolean byDay = true;
    boolean currentOnly = false;

    CheckBox currentOnlyBox;

    /**
     * Needs the pager to already have its adapter, which onActivityCreated sets before its first
     * call. In in-progress mode there is a single tab, whatever byDay is.
     */
    public void refreshTitles() {

        if (currentOnly) {
            titles = new String[]{ getString(R.string.conferencias_en_curso) };
        }
        else {

            if (byDay) {
                titles = dayLabels.toArray(new String[dayLabels.size()]);

            } else {
                titles = typeLabels.toArray(new String[typeLabels.size()]);
            }
        }
        pager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        new PickpackDbHelper(getActivity()).getDatabase();

        if (Config.TIENE_FILTRO_CONFERENCIAS_POR_UBICACION) { groupField = "ubicacion"; }

        // The fragment tag doubles as the action bar title and as the key that
        // onOptionsItemSelected compares with the fragment in the container.
        title = getTag();
        String label;
        // A refresh detaches and attaches this same instance: the day tabs are made again.
        dayLabels.clear();
        dates.clear();

        // Steps a fixed 24 hours from the start while below the end. With an end 2.5 days after
        // the start this gives tabs at start, start+1d and start+2d. An end exactly 2 days after
        // the start gives only two tabs.
        for (long time=startMillis; time < endMillis; time+=dayMillis) {
            // Formats with the device's default locale and time zone.
            label = new SimpleDateFormat("dd MMM").format(new Date(time));
            dayLabels.add(label);
            dates.add(new Date(time));
        }

        titles = dayLabels.toArray(new String[dayLabels.size()]);

        model = new PickpackDbHelper(getActivity());
        String[] tiposJson = getResources().getStringArray(R.array.tipo_conferencias);
        // A non-empty resource array wins. Otherwise the types come from the database, one per
        // distinct groupField value, taken from rows not marked deleted whose fkparent is set and
        // non-zero, and narrowed by filter. filter is read in onCreateView, which runs before this
        // method.
        if ( tiposJson.length > 0) {
            typeLabels = new ArrayList<String>(Arrays.asList(tiposJson));
        }
        else {
            typeLabels = model.queryColumn(String.class, " select " + groupField + " from evento  where eliminado=0 and (fkparent<>0 and  fkparent is not null) " + filter + "  group by " + groupField);
        }

        // Kept for onDestroy, which restores the title and navigation mode through it.
        actionBar = ((BaseActivity)getActivity()).getSupportActionBar();
        ConferencesPagerAdapter adapter = new ConferencesPagerAdapter(getChildFragmentManager());

        pager.setAdapter(adapter);
        refreshTitles();

        currentOnlyBox.setVisibility( Config.TIENE_CONFERENCIAS_EN_CURSO ? View.VISIBLE : View.GONE );

        currentOnlyBox.setOnClickListener(new CurrentOnlyClickListener(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items other fragments put in the shared menu before this one adds its own.
        menu.clear();

        if (Config.TIENE_FILTRO_CONFERENCIAS) {
            inflater.inflate(R.menu.conferencias_view_pager, menu);
            // The toggle's title names the current mode, and onOptionsItemSelected picks the new
            // mode by comparing that title text, so the two must stay in step.
            menu.findItem(R.id.conferencias_vp_tipo).setTitle(byDay ? R.string.por_dia : R.string.por_tipo);
        }

        // Saved before switching to standard mode so onDestroy can put it back.
        navigationMode = ((MainActivity)getActivity()).getSupportActionBar().getNavigationMode();

        ((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && args.containsKey("filtro")) {
            filter = args.getString("filtro");
        }
        // Inflated without a parent; the views found below are kept for onActivityCreated, which
        // runs later.
        View view = inflater.inflate(R.layout.fragment_conferencias_viewpager, null, false);

        tabStrip = (PagerTabStrip)view.findViewById(R.id.pager_tab_stripConferencias);
        pager = (ViewPager)view.findViewById(R.id.pagerConferencias);
        currentOnlyBox = (CheckBox)view.findViewById(R.id.pager_conferencias_en_curso);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ((MainActivity)getActivity()).unlockDrawer();
        // Restore title and navigation mode
        actionBar.setTitle(getString(R.string.app_name));
        actionBar.setNavigationMode(navigationMode);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        String fragmentTag = getActivity().getSupportFragmentManager().findFragmentById(R.id.container).getTag();

        // Only reacts when the fragment currently in the container carries this fragment's tag,
        // which title holds.
        if (!fragmentTag.equals(title)) {
            return super.onOptionsItemSelected(item);
        }

        if (item.getItemId() == R.id.conferencias_vp_tipo) {


            // A title reading "by day" switches to type tabs and the reverse switches back;
            // refreshTitles then swaps the titles and rebuilds the pages.
            if (item.getTitle().equals(getString(R.string.por_dia))) {
                item.setTitle(getString(R.string.por_tipo));
                byDay = false;
            }
            else {
                item.setTitle(getString(R.string.por_dia));
                byDay = true;
            }
            refreshTitles();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("test", "test");
        super.onSaveInstanceState(outState);
    }

    class ConferencesPagerAdapter extends FragmentStatePagerAdapter {

        public ConferencesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // In day mode the type stays empty, and in type mode the day stays at the epoch; both
            // go out with byDay, filter and currentOnly. In in-progress mode the position is
            // always 0, so the first day or type is used.
            Date dia = new Date(0);
            String tipo = "";

            if (byDay) {
                dia = dates.get(position);
            }
            else {
                tipo = typeLabels.get(position);
            }

            return ConferenceListFragment.forDayFiltered(dia,tipo,byDay, filter, currentOnly);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, because after
            // a refresh the same position can mean a different day, type or mode.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside titles; while getCount equals its length, a valid
            // position is left unchanged.
            return titles[position % titles.length].toUpperCase();
        }
    }
}
