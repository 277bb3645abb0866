/*
 * Activity row plus the name of its exhibitor.
 */
package es.rentador.pickpack.model;

public class ActividadExpositor extends Actividad {
    public String NombreExpositor;
}
