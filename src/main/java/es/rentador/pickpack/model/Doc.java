/*
 * Document entry: title, description, date, file and logo addresses, and MIME type.
 */
package es.rentador.pickpack.model;

import java.util.Date;

public class Doc extends Tabla {
    public String Titulo;
    public String Descripcion;
    public Date FechaDoc;
    public String Url;
    public String UrlLogo;
    public String MIMEType;
}
