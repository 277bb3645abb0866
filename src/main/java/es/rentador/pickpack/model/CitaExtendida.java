/*
 * Appointment row plus a company name.
 */
package es.rentador.pickpack.model;

public class CitaExtendida extends Cita {
    public String Empresa;
}
