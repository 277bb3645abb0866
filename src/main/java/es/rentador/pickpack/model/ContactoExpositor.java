/*
 * Named contact of an exhibitor, with job, email, social handles, an order number, a deleted flag
 * and a change date.
 */
package es.rentador.pickpack.model;

import java.util.Date;

public class ContactoExpositor extends Tabla {
    public int IdContactoExpositor;
    public int IdExpositor;
    public String Nombre;
    public String Cargo;
    public String Email;
    public String LinkedIn;
    public String Twitter;
    public String Facebook;
    public int OrdenPresentacion;
    public boolean Eliminado;
    public Date FechaModificacion;
}
