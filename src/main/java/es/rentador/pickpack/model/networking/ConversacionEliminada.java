/*
 * Record holding a single contact id, IdContacto.
 */
package es.rentador.pickpack.model.networking;

import es.rentador.pickpack.model.Tabla;

public class ConversacionEliminada extends Tabla {
    public int IdContacto;
}
