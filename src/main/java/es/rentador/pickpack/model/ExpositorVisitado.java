/*
 * Row of the expositorvisitado table, which VisitadoCheckListener deletes and inserts.
 */
package es.rentador.pickpack.model;

public class ExpositorVisitado extends Tabla {
    public int IdExpositor;
}
