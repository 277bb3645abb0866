/*
 * Participant with one added boolean field, EsFavorito.
 */
package es.rentador.pickpack.model.networking;

public class ParticipanteExtendido extends Participante {
    public boolean EsFavorito;
}
