/*
 * Shows one web page per social network in a swipeable pager with a titled tab for each.
 * onActivityCreated collects a link for each network enabled in Config, reads the tab names from
 * resources and attaches the adapter. The adapter's pages are WebFragment instances built for the
 * link at their position. While the screen is shown, the action bar uses standard navigation with
 * this screen's title. The navigation mode saved in onCreateOptionsMenu is restored in onDestroy.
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
import android.view.View;
import android.view.ViewGroup;

import es.rentador.pickpack.model.PickpackDbHelper;

import java.util.ArrayList;
import java.util.List;

public class SocialNetworksFragment extends Fragment {

    ViewPager pager;
    PagerTabStrip tabStrip;
    private String[] socialNames;
    /**
     * Filled in a fixed order of networks, one entry per enabled flag; getItem indexes it by page
     * position.
     */
    private List<String> urls = new ArrayList<String>();
    private String title;
    private ActionBar actionBar;
    private int navigationMode;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        new PickpackDbHelper(getActivity()).getDatabase();

        if (Config.TIENE_TWITTER) {
            urls.add("https://twitter.com/example_fair");
        }
        if (Config.TIENE_FACEBOOK) {
            urls.add("");
        }
        if (Config.TIENE_LINKEDIN) {
            urls.add(" https://www.linkedin.com/company/example-fair");
        }
        if (Config.TIENE_INSTAGRAM) {
            urls.add("https://www.instagram.com/example_fair/");
        }
        if (Config.TIENE_YOUTUBE) {
            urls.add("");
        }

        title = getString(R.string.opcion_redes_sociales);
        socialNames = getResources().getStringArray(R.array.redesSociales);
        actionBar = ((BaseActivity)getActivity()).getSupportActionBar();

        SocialNetworksPagerAdapter spa = new SocialNetworksPagerAdapter(getChildFragmentManager());
        // Both views are looked up through the activity's view hierarchy, which by now contains
        // the layout inflated in onCreateView.
        tabStrip = (PagerTabStrip)getActivity().findViewById(R.id.pager_tab_stripRedes);
        pager = (ViewPager)getActivity().findViewById(R.id.pagerRedes);

        pager.setAdapter(spa);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items left by other fragments; this screen adds none of its own.
        menu.clear();

        // Remembered before switching to standard mode so onDestroy can put it back.
        navigationMode = ((MainActivity)getActivity()).getSupportActionBar().getNavigationMode();

        ((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_redes_viewpager, null, false);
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
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("test", "test");
        super.onSaveInstanceState(outState);
    }

    class SocialNetworksPagerAdapter extends FragmentStatePagerAdapter {

        public SocialNetworksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the link at its own position. The tab count comes from socialNames,
            // so urls needs one entry per tab name, in the same order.
            return WebFragment.newInstance(urls.get(position),true,"");
        }

        @Override
        public int getCount() {
            return socialNames.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes any data change recreate every page instead of keeping the old
            // ones.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within socialNames, and the tab names are shown in upper
            // case.
            return socialNames[position % socialNames.length].toUpperCase();
        }

    }

}
