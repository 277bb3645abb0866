/*
 * Pairs a featured exhibitor id with a sector id.
 */
package es.rentador.pickpack.model;

public class ExpositorDestacado extends Tabla {
    public int IdExpositorDestacado;
    public int IdSector;
}
