/*
 * Weather snapshot: current, highest and lowest temperature, an icon and the update time.
 */
package es.rentador.pickpack.model;

import java.util.Date;

public class Meteo extends Tabla {
    public double Temp;
    public double MaxTemp;
    public double MinTemp;
    public String Icono;
    public Date Actualizado;
}
