/*
 * Contact entry with an id, a name, QR text and an AndroidVersion string.
 */
package es.rentador.pickpack.model;

public class UserContact extends Tabla {
    public int ContactId;
    public String Nombre;
    public String QR;
    public String AndroidVersion = "";
}
