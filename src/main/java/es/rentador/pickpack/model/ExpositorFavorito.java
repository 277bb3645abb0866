/*
 * Favourite exhibitor row holding only the exhibitor id.
 */
package es.rentador.pickpack.model;

public class ExpositorFavorito extends Tabla {
    public int IdExpositor;
}
