/*
 * Favourite sector row holding only the sector id.
 */
package es.rentador.pickpack.model;

public class SectorFavorito extends Tabla {
    public int IdSector;
}
