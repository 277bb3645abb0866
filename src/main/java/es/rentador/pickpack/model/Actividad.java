/*
 * Activity of an exhibitor, with Spanish and English texts, a schedule string, an image flag, a
 * validated flag and a change date.
 */
package es.rentador.pickpack.model;

import java.util.Date;

public class Actividad extends Tabla {
    public int IdActividad;
    public int IdExpositor;
    public String Titulo;
    public String TituloEn;
    public String Descripcion;
    public String DescripcionEn;
    public String Horario;
    public boolean TieneImagen1;
    public boolean Validada;
    public Date Modificada;
}
