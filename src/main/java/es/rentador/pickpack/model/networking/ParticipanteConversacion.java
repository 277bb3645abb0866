/*
 * Participant plus a last date, a boolean flag, a message count and a state.
 */
package es.rentador.pickpack.model.networking;

import java.util.Date;

public class ParticipanteConversacion extends Participante {
    public Date UltimaFecha;
    public boolean UltimoEnviasTu;
    public int NumeroMensajes;
    public int UltimoEstado;
}
