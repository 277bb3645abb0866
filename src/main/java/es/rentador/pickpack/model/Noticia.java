/*
 * News item of an exhibitor, with titles and descriptions in two languages, an AmpliarNoticia
 * text, image and validated flags, and a change date.
 */
package es.rentador.pickpack.model;

import java.util.Date;

public class Noticia extends Tabla {
    public int IdNoticia;
    public int IdExpositor;
    public String Titulo;
    public String TituloEn;
    public String Descripcion;
    public String DescripcionEn;
    public String AmpliarNoticia;
    public boolean TieneImagen1;
    public boolean Validada;
    public Date Modificada;
}
