/*
 * Public-field record of a participant: ids, name, company, title, three text fields and two
 * boolean image flags, extended by ParticipanteConversacion and ParticipanteExtendido.
 */
package es.rentador.pickpack.model.networking;

import es.rentador.pickpack.model.Tabla;

public class Participante extends Tabla {
    public int IdParticipante;
    public int IdPerfil;
    public String Nombre;
    public String Empresa;
    public String Cargo;
    public int IdCuenta;
    public int IdTipo;
    public String AreasInteres;
    public String Intereses;
    public String Grupos;
    public boolean TieneFoto;
    public boolean TieneLogo;
}
