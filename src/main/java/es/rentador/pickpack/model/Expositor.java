/*
 * Exhibitor record: trade name, descriptions in two languages, address, hall and stand, contact
 * channels, logo and agenda flags, type, sector and order.
 */
package es.rentador.pickpack.model;

import java.util.Date;
import java.util.List;

public class Expositor extends Tabla {
    public int IdExpositor;
    public String NombreComercial;
    public String Descripcion;
    public String DescripcionEn;
    public String Direccion;
    public String CodigoPostal;
    public String Poblacion;
    public String Provincia;
    public String Pais;
    public String Pabellon;
    public String Stand;
    public String Web;
    public String Email;
    public String Telefono;
    public String Linkedin;
    public String Twitter;
    public String Facebook;
    public boolean TieneLogo;
    public boolean TieneAgenda;
    public int Tipo;
    public String Sector;
    public int Orden;
    public Date FechaModificacion;
    /**
     * Beside the flat columns, the four lists hold the exhibitor's related products, activities,
     * news and contacts.
     */
    public List<Producto> Productos;
    public List<Actividad> Actividades;
    public List<Noticia> Noticias;
    public List<ContactoExpositor> Contactos;
}
