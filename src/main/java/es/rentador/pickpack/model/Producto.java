/*
 * Product of an exhibitor. The product search filters on its esnuevo, esecologico and eliminada
 * columns and matches its description and web texts.
 */
package es.rentador.pickpack.model;

import java.util.Date;

public class Producto extends Tabla {
    public int IdProducto;
    public int IdExpositor;
    public int IdSector;
    public String CodigoSector;
    public String Descripcion;
    public String DescripcionEn;
    public String TextoWeb;
    public String TextoWebEn;
    public String Marca;
    public boolean TieneLogo;
    public boolean EsNuevo;
    public boolean EsEcologico;
    public boolean Eliminada;
    public Date Modificado;
}
