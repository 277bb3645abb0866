/*
 * Image entry with a group, an address and a title.
 */
package es.rentador.pickpack.model;

public class AppImage extends Tabla {
    public String Grupo;
    public String URL;
    public String Titulo;
}
