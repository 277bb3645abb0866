/*
 * Brings the drawer toggle's indicator in line with the drawer's open or closed state, reading the
 * toggle from the fragment only when the runnable runs.
 */
package es.rentador.pickpack;

class DrawerSyncRunnable implements Runnable {
    final NavigationDrawerFragment fragment;

    DrawerSyncRunnable(NavigationDrawerFragment navigationDrawerFragment) {
        super();
        fragment = navigationDrawerFragment;
    }

    @Override
    public void run() {
        fragment.drawerToggle.syncState();
    }
}
