/*
 * Ties the action bar toggle to the navigation drawer fragment and records in default shared
 * preferences that the user has opened the drawer.
 */
package es.rentador.pickpack;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

class NavigationDrawerToggle extends ActionBarDrawerToggle {
    final NavigationDrawerFragment fragment;

    NavigationDrawerToggle(NavigationDrawerFragment fragment,
                           Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // Closing adds nothing beyond the base behaviour.
        if (!fragment.isAdded())
            return;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (!fragment.isAdded())
            return;

        // Only the first opening writes the preference. Setting the fragment's flag keeps later
        // openings from writing it again.
        if (!fragment.userLearnedDrawer) {
            fragment.userLearnedDrawer = true;

            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(fragment.getActivity());

            sp.edit().putBoolean("navigation_drawer_learned", true).commit();
        }
    }
}
