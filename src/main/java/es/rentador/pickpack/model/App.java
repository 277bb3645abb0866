package es.rentador.pickpack.model;

/**
 * App configuration row. It holds the addresses the app's sections open, numbered extra menu
 * addresses and the id of the official agenda.
 */
public class App extends Tabla {
    public String URLInicio;
    public String URLConferencias;
    public String URLPonentes;
    public String URLAgenda;
    public String URLActividades;
    public String URLNoticias;
    public String URLPatrocinadores;
    public String URLExpositores;
    public String URLProductos;
    public String URLPlano;
    public String URLRedesSociales;
    public String URLFicha;
    public String URLFichaEn;
    public String URLComite;
    public String URLMensajes;
    public String URLDocumentos;
    public String URLVotacion;
    public String URLMenu1;
    public String URLMenu3;
    public String URLMenu4;
    public String URLMenu5;
    public int IdAgendaOficial;
}
