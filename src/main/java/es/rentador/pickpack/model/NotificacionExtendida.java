/*
 * Notification plus the exhibitor's name and a logo flag.
 */
package es.rentador.pickpack.model;

public class NotificacionExtendida extends Notificacion {
    public String NombreExpositor;
    public boolean TieneLogo;
}
