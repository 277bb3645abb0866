/*
 * Local profile row: PerfilFragment reads the first one, uses TieneFoto and TieneLogo to load
 * images by IdPerfil, and writes edits back.
 */
package es.rentador.pickpack.model.networking;

import es.rentador.pickpack.model.Tabla;

public class Perfil extends Tabla {
    public int IdPerfil;
    public int IdUsuario;
    public String Nombre;
    public String Empresa;
    public String QR;
    public String RentadorCode;
    public String Sector;
    public String SubSector;
    public String DescripcionIntereses;
    public String Roles;
    public boolean TieneFoto;
    public boolean TieneLogo;
}
