/*
 * Sector plus a favourite flag.
 */
package es.rentador.pickpack.model;

public class SectorExtendido extends Sector {
    public boolean EsFavorito;
}
