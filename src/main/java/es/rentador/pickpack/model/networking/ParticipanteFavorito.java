/*
 * Record holding a single participant id, IdParticipante.
 */
package es.rentador.pickpack.model.networking;

import es.rentador.pickpack.model.Tabla;

public class ParticipanteFavorito extends Tabla {
    public int IdParticipante;
}
