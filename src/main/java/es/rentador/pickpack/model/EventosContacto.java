/*
 * Links a contact to an event, with a type and an order.
 */
package es.rentador.pickpack.model;

public class EventosContacto extends Tabla {
    public int IdEvento;
    public int IdContacto;
    public int IdTipo;
    public String Tipo;
    public int Orden;
}
