/*
 * Base class that gives each model class here its _id field.
 */
package es.rentador.pickpack.model;

public class Tabla {
    public int _id;
}
