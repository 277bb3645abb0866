package es.rentador.pickpack.model;

import java.util.Date;

/**
 * Networking contact profile: names, company, job, notes in two languages, address, web and social
 * handles, a photo flag and a change date.
 */
public class Contacto extends Tabla {
    public int IdContacto;
    public int IdTipo;
    public String NombreCompleto;
    public String Apellidos;
    public String Empresa2;
    public String Cargo;
    public String Notas;
    public String NotasEn;
    public String Direccion;
    public String Web;
    public String Twitter;
    public String LinkedIn;
    public boolean TieneFoto;
    public Date FechaModificacion;
}
