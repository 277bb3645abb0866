/*
 * Row holding an agenda's start and end dates and an interval.
 */
package es.rentador.pickpack.model;

import java.util.Date;

public class Agenda extends Tabla {
    public Date AgendaDesde;
    public Date AgendaHasta;
    public int Intervalo;
}
