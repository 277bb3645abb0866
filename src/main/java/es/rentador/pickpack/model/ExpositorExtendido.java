/*
 * Exhibitor plus flags. VisitadoCheckListener sets EsVisitado on each tap.
 */
package es.rentador.pickpack.model;

public class ExpositorExtendido extends Expositor {
    public boolean EsFavorito;
    public boolean EsVisitado;
    public boolean EsDestacado;
    public boolean TieneDestacados;
}
