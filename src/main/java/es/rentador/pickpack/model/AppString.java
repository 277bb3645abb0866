/*
 * Text entry keyed by language, group and code, with an order.
 */
package es.rentador.pickpack.model;

public class AppString extends Tabla {
    public String Idioma;
    public String Grupo;
    public String Codigo;
    public int Orden;
    public String Texto;
    public String Descripcion;
}
