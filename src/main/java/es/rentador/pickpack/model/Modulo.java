/*
 * Named module with several double coordinates, the int lp and an angle.
 */
package es.rentador.pickpack.model;

public class Modulo extends Tabla {
    public String Nombre;
    public double posx;
    public double posy;
    public double x;
    public double y;
    public double lx;
    public double ly;
    public int lp;
    public double angulo;
}
