/*
 * Sponsor entry holding an image reference and a link.
 */
package es.rentador.pickpack.model;

public class AppSponsor extends Tabla {
    public String Imagen;
    public String Link;
}
