/*
 * Forwards a tapped navigation drawer row's position to the drawer fragment's selectItem, which
 * handles the selection.
 */
package es.rentador.pickpack;

import android.view.View;
import android.widget.AdapterView;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final NavigationDrawerFragment drawer;

    DrawerItemClickListener(NavigationDrawerFragment drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        drawer.selectItem(position);
    }
}
