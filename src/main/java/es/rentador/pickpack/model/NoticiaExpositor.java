/*
 * News item plus the name of its exhibitor.
 */
package es.rentador.pickpack.model;

public class NoticiaExpositor extends Noticia {
    public String NombreExpositor;
}
