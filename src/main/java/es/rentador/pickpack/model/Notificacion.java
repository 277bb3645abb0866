/*
 * Notification text tied to an exhibitor, with launch and change dates.
 */
package es.rentador.pickpack.model;

import java.util.Date;

public class Notificacion extends Tabla {
    public int IdNotificacion;
    public int IdExpositor;
    public String Texto;
    public Date FechaLanzamiento;
    public Date FechaModificacion;
}
