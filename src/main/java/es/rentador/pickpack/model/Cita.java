/*
 * Appointment between contacts. The agenda tests read Estado 1 as accepted and Estado 2 as
 * rejected.
 */
package es.rentador.pickpack.model;

import java.util.Date;

public class Cita extends Tabla {
    public int IdCita;
    public int IdCuentaDestino;
    public int IdContactoOrigen;
    public int IdContactoDestino;
    public int Estado;
    public Date Inicio;
    public Date Fin;
    public String Lugar;
    public String Notas;
    public String NotasComunicacion;
}
