/*
 * Personal agenda entry. The tests insert FechaHora as milliseconds.
 */
package es.rentador.pickpack.model;

import java.util.Date;

public class MiAgenda extends Tabla {
    public int IdMiAgenda;
    public int IdExpositor;
    public int IdEvent;
    public Date FechaHora;
}
