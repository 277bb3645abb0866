/*
 * Event of the programme, such as a conference. It carries Spanish and English texts, a place,
 * start and end times, and date windows for rating, comments and a questionnaire.
 */
package es.rentador.pickpack.model;

import java.util.Date;

public class Evento extends Tabla {
    /**
     * IdEvent is the value MiAgenda.IdEvent refers to, such as 101 and 102 in the agenda tests.
     */
    public int IdEvent;
    public int FkParent;
    public int Orden;
    public boolean Eliminado;
    public String Tipo;
    public String Clasificacion1;
    public String Nombre;
    public String NombreEn;
    public String Descripcion;
    public String DescripcionEn;
    public String Ubicacion;
    public String PatrocinadoPor;
    public String TipoAcceso;
    public String UrlLogotipo;
    public Date FechaInicio;
    public Date FechaFin;
    public boolean TieneValoracion;
    public Date ValoracionInicio;
    public Date ValoracionFin;
    public double ValoracionMedia;
    public boolean TieneComentarios;
    public Date ComentariosInicio;
    public Date ComentariosFin;
    public boolean TieneCuestionario;
    public Date CuestionarioInicio;
    public Date CuestionarioFin;
    public Date Modificado;
}
