/*
 * Copies the checkbox state into the fragment's in-progress flag and redraws its tabs, showing
 * either one tab or the full set.
 */
package es.rentador.pickpack;

import android.view.View;

class CurrentOnlyClickListener implements View.OnClickListener {

    final ConferencesFragment owner;

    CurrentOnlyClickListener(ConferencesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.currentOnly = owner.currentOnlyBox.isChecked();
        owner.refreshTitles();
    }
}
