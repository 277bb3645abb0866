/*
 * Handles a click on a participant row's favorite check box: the box's new state is copied into
 * the participant object, then that participant's row in participantefavorito is deleted and
 * inserted again only when the box is checked. The adapter is held only to reach the fragment's
 * database.
 */
package es.rentador.pickpack.networking;

import android.view.View;
import android.widget.CheckBox;

import es.rentador.pickpack.model.networking.ParticipanteExtendido;

class FavoriteCheckListener implements View.OnClickListener {
    final ParticipantesFragment.ParticipantesAdapter adapter;
    final ParticipanteExtendido participant;

    FavoriteCheckListener(ParticipantesFragment.ParticipantesAdapter adap, ParticipanteExtendido part) {
        adapter = adap;
        participant = part;
    }

    @Override
    public void onClick(View view) {
        // Updating the object keeps the box right when getView rebinds this row from the same
        // list.
        participant.EsFavorito = ((CheckBox)view).isChecked();
        // Deleting before any insert leaves at most one favorite row per participant, however
        // often the box is checked.
        adapter.getFragment().database.getWritableDatabase().execSQL("delete from participantefavorito where idparticipante=" + Integer.toString(participant.IdParticipante));
        if(((CheckBox)view).isChecked())
        {
            adapter.getFragment().database.getWritableDatabase().execSQL("insert into participantefavorito (idparticipante) values (" + Integer.toString(participant.IdParticipante) + ")");
        }
    }
}
