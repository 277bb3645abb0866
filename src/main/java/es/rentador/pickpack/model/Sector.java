/*
 * Sector with a code and names in three languages.
 */
package es.rentador.pickpack.model;

public class Sector extends Tabla {
    public int IdSector;
    public String Codigo;
    public String DescripcionEs;
    public String DescripcionEn;
    public String DescripcionCa;
}
