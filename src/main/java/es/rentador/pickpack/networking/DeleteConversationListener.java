/*
 * Hides a conversation when the confirmation dialog is accepted. It stores a ConversacionEliminada
 * row for the fragment's contact, removes the conversation fragment, reloads the conversations
 * list if it is present and tells the user with a toast.
 */
package es.rentador.pickpack.networking;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import es.rentador.pickpack.R;
import es.rentador.pickpack.model.networking.ConversacionEliminada;

class DeleteConversationListener implements DialogInterface.OnClickListener {
    final ConversacionFragment fragment;

    DeleteConversationListener(ConversacionFragment conversacionFragment) {
        this.fragment = conversacionFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConversacionEliminada c = new ConversacionEliminada();
        c.IdContacto = this.fragment.idContacto;
        this.fragment.dbHelper.insert(c);


        this.fragment.getActivity().getSupportFragmentManager().beginTransaction().remove(this.fragment).commit();


        // The list fragment is looked up by its "Conversaciones" tag and cast to
        // ConversacionesFragment; when no fragment has that tag, no reload is done.
        Fragment portada = this.fragment.getActivity().getSupportFragmentManager().findFragmentByTag(
                "Conversaciones");
        if (portada != null) {
            ((ConversacionesFragment) portada).cargarParticipantes();
        }

        Toast.makeText(this.fragment.getActivity(), R.string.conversacion_ocultada, Toast.LENGTH_LONG).show();
    }
}
