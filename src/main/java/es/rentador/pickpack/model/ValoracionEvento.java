/*
 * Rating Valor given to the event IdEvent.
 */
package es.rentador.pickpack.model;

public class ValoracionEvento extends Tabla {
    public int IdEvent;
    public int Valor;
}
