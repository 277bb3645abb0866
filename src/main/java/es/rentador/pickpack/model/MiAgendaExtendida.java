/*
 * Agenda entry plus the names, places and type of its exhibitor or event.
 */
package es.rentador.pickpack.model;

public class MiAgendaExtendida extends MiAgenda {
    public String NombreExpositor;
    public String UbicacionExpositor;
    public String NombreEvento;
    public String UbicacionEvento;
    public String TipoEvento;
}
