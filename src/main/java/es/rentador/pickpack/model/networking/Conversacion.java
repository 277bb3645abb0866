/*
 * Public-field record of one conversation message: ids, message text, creation and read dates, a
 * boolean flag and an integer state.
 */
package es.rentador.pickpack.model.networking;

import es.rentador.pickpack.model.Tabla;

import java.util.Date;

public class Conversacion extends Tabla {
    public int IdConversacion;
    public int IdContacto;
    public String Mensaje;
    public Date Creada;
    public boolean EnviasTu;
    public Date FechaLeida;
    public int Estado;
}
