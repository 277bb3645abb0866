/*
 * Row type read by MatchMakingSyncTask: rows with IdMatchmakingCheck 0 are sent to the server,
 * then matched by Fecha to store the returned IdCita.
 */
package es.rentador.pickpack.model.networking;

import es.rentador.pickpack.model.Tabla;

import java.util.Date;

public class MatchMakingCheck extends Tabla {
    public int IdMatchmakingCheck;
    public int IdCita;
    public int IdContacto;
    public int IdContactoCita;
    public String Codigo;
    public String CodigoManual;
    public Date Fecha;
    public String Notas;
}
