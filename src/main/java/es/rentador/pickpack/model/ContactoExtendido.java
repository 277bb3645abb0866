/*
 * Contact row plus the text of its type.
 */
package es.rentador.pickpack.model;

public class ContactoExtendido extends Contacto {
    public String Tipo;
}
