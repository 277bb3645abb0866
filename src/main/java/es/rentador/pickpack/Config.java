/*
 * Holds the app's global settings as public static fields: web-service endpoints built from a base
 * URL and the service key, feature flags that switch menu entries and data sets on or off, display
 * options and the signed-in account's data. cargaEntidades reads the account fields and flags to
 * build the list of sync entries, then stores it in the static PickpackDbHelper.tables.
 * actualizaEntidadesConLogin later rewrites and enables the login-dependent entries in that same
 * list, so it must run after cargaEntidades. cargaOpcionesMenu rebuilds opcionesMenu from the
 * flags and from URLs held in the shared app object. Many fields are non-final, so each method
 * uses whatever values were set before it is called.
 */
package es.rentador.pickpack;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import es.rentador.pickpack.model.Actividad;
import es.rentador.pickpack.model.Agenda;
import es.rentador.pickpack.model.App;
import es.rentador.pickpack.model.AppImage;
import es.rentador.pickpack.model.AppSponsor;
import es.rentador.pickpack.model.AppString;
import es.rentador.pickpack.model.Cita;
import es.rentador.pickpack.model.Contacto;
import es.rentador.pickpack.model.ContactoExpositor;
import es.rentador.pickpack.model.Doc;
import es.rentador.pickpack.model.ElementoDibujo;
import es.rentador.pickpack.model.Evento;
import es.rentador.pickpack.model.EventosContacto;
import es.rentador.pickpack.model.Expositor;
import es.rentador.pickpack.model.ExpositorDestacado;
import es.rentador.pickpack.model.ExpositorFavorito;
import es.rentador.pickpack.model.ExpositorVisitado;
import es.rentador.pickpack.model.Meteo;
import es.rentador.pickpack.model.MiAgenda;
import es.rentador.pickpack.model.Modulo;
import es.rentador.pickpack.model.Noticia;
import es.rentador.pickpack.model.Notificacion;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.Producto;
import es.rentador.pickpack.model.Sector;
import es.rentador.pickpack.model.SectorFavorito;
import es.rentador.pickpack.model.ValoracionEvento;
import es.rentador.pickpack.model.networking.Conversacion;
import es.rentador.pickpack.model.networking.ConversacionEliminada;
import es.rentador.pickpack.model.networking.MatchMakingCheck;
import es.rentador.pickpack.model.networking.Participante;
import es.rentador.pickpack.model.networking.ParticipanteFavorito;
import es.rentador.pickpack.model.networking.Perfil;
import es.rentador.pickpack.networking.ConversacionesFragment;
import es.rentador.pickpack.networking.NovedadesFragment;
import es.rentador.pickpack.networking.ParticipantesFragment;
import es.rentador.pickpack.networking.PerfilFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Configuracion de la aplicación. Contiene todas las opciones de configuración de la App.
 */

public class Config {

    // Credenciales para los WS
    public static final String WS_CLAVE = "YOUR_WS_KEY";
    /**
     * Read once, when the class is initialised. A pickpack.ws_url system property set after that
     * point has no effect on this field or on the endpoint constants below, which are joined from
     * it at the same time, in declaration order.
     */
    public static final String WS_URL = System.getProperty("pickpack.ws_url", "http://services.vendor.example/ivent");
    /**
     * Endpoints without a trailing slash are complete URLs, used as they are or followed by a
     * query string. For example, the methods below add ?email=... to WS_CHECK_CITAS.
     */
    public static final String WS_APPIMAGE = WS_URL + "/DameAppImages/" + WS_CLAVE;
    public static final String WS_APPSPONSOR = WS_URL + "/DameAppSponsors/" + WS_CLAVE;
    public static final String WS_APP = WS_URL + "/DameAppSettings/" + WS_CLAVE;
    public static final String WS_APPSTRING = WS_URL + "/DameAppStrings/" + WS_CLAVE;
    public static final String WS_AGENDA = WS_URL + "/DameDatosAgenda/" + WS_CLAVE;
    public static final String WS_ACTIVIDAD = WS_URL + "/DameActividades/" + WS_CLAVE;
    public static final String WS_NOTICIA = WS_URL + "/DameNoticias/" + WS_CLAVE;
    /**
     * The trailing slash here, and on the other logo and photo endpoints, lets a caller append the
     * item's identifier directly as the next path segment.
     */
    public static final String WS_NOTICIA_LOGO = WS_URL + "/DameLogoNoticia/" + WS_CLAVE + "/";
    public static final String WS_ACTIVIDAD_LOGO = WS_URL + "/DameLogoActividad/" + WS_CLAVE + "/";
    public static final String WS_MODULO = WS_URL + "/DameModulos/" + WS_CLAVE;
    public static final String WS_DOC = WS_URL + "/DameDocsApp/" + WS_CLAVE;
    public static final String WS_CONTACTO_FOTO = WS_URL + "/DameFotoContacto/" + WS_CLAVE + "/";
    public static final String WS_EXPOSITOR_LOGO = WS_URL + "/DameLogoExpositor/" + WS_CLAVE + "/";
    public static final String WS_ELEMENTODIBUJO = WS_URL + "/DameElementosDibujo/" + WS_CLAVE;
    public static final String WS_PRODUCTO = WS_URL + "/DameProductos/" + WS_CLAVE;
    public static final String WS_PRODUCTO_LOGO = WS_URL + "/DameLogoProducto/" + WS_CLAVE + "/";
    public static final String WS_CONTACTOEXPOSITOR = WS_URL + "/DameContactosExpositor/" + WS_CLAVE;
    public static final String WS_EXPOSITOR = WS_URL + "/DameExpositores/" + WS_CLAVE;
    public static final String WS_CONTACTO = WS_URL + "/DameContactosApp/" + WS_CLAVE;
    public static final String WS_EXPOSITORDESTACADO = WS_URL + "/DameExpositoresDestacados/" + WS_CLAVE;

    /**
     * Empty here, matching TIENE_FACEBOOK being false further down. URL_YOUTUBE and TIENE_YOUTUBE
     * follow the same pairing.
     */
    public static final String URL_FACEBOOK = "";
    public static final String URL_TWITTER = "https://twitter.com/expo_account";
    public static final String URL_LINKEDIN = " https://www.linkedin.com/company/expo-company";
    public static final String URL_INSTAGRAM = "https://www.instagram.com/expo_account/";
    public static final String URL_YOUTUBE = "";
    /**
     * These account pages are fixed addresses and do not depend on WS_URL or on any system
     * property.
     */
    public static final String URL_SOLICITA_BAJA = "https://servicespanel.vendor.example/event_2020/en/myprofile/requestoptout";
    public static final String URL_OLVIDO_PASSWORD = "https://servicespanel.vendor.example/event_2020/en/Account/forgotpassword";
    public static final String URL_CHANGE_PASSWORD = "https://servicespanel.vendor.example/event_2020/en/Account/ChangePassword";

    /**
     * Base form of the appointments endpoint. Neither method below uses it: each builds its own
     * DameCitas URL with the account's query parameters. In actualizaEntidadesConLogin a local
     * variable with the same name hides this field.
     */
    public static final String WS_CITA = WS_URL + "/DameCitas/" + WS_CLAVE;
    public static final String WS_PIDE_CITA = WS_URL + "/PideCita/" + WS_CLAVE;
    public static final String WS_CAMBIA_CITA = WS_URL + "/CambiaCita/" + WS_CLAVE;

    /**
     * Both methods append ?email=...&passext=... to this constant to build the MatchMakingCheck
     * entry's URL.
     */
    public static final String WS_CHECK_CITAS = WS_URL + "/SubeMatchMakingCheck/" + WS_CLAVE;
    public static final String WS_DAME_CHECK_CITAS = WS_URL + "/DameMatchMakingCheck/" + WS_CLAVE;

    // Sistema de notificaciones - GCM
    public static final String WS_CGM_REGISTRA_ID = WS_URL + "/PushRegistraid/" + WS_CLAVE + "/";
    public static final String PROPERTY_REG_ID = "registration_id";

    // Valida login con codigos de exposicion
    public static final String WS_VALIDA_XERIACODE = WS_URL + "/ValidaRentadorCode/" + WS_CLAVE + "/";

    // Servicios de valoración de eventos
    public static final String WS_ENVIA_VALORACION = WS_URL + "/EnviaValoracion/" + WS_CLAVE + "/";
    public static final String WS_ENVIA_COMENTARIO = WS_URL + "/EnviaComentario/" + WS_CLAVE + "/";

    // Servicios para el WS REST de Networking
    public static final String WS_NETW_URL = System.getProperty("pickpack.ws_netw_url", "https://servicespanel.vendor.example/APIC");
    /**
     * These endpoints pass the key as the clave query parameter, so any further parameter a caller
     * adds must start with & rather than ?.
     */
    public static final String WS_NETW_LOGIN = WS_NETW_URL + "/login?clave=" + WS_CLAVE;
    public static final String WS_NETW_PERFIL_ACTUALIZA_INTERESES = WS_NETW_URL + "/ActualizaInteresesPerfil?clave=" + WS_CLAVE;
    public static final String WS_NETW_PERFIL_SUBE_FOTO = WS_NETW_URL + "/SubeFotoUsuario?clave=" + WS_CLAVE;
    public static final String WS_NETW_PERFIL_SUBE_LOGO = WS_NETW_URL + "/SubeLogoUsuario?clave=" + WS_CLAVE;
    public static final String WS_NETW_PERFIL_FOTO = WS_NETW_URL + "/DameFotoUsuario?clave=" + WS_CLAVE;
    public static final String WS_NETW_PERFIL_LOGO = WS_NETW_URL + "/DameLogoUsuario?clave=" + WS_CLAVE;
    public static final String WS_NETW_ENVIA_MENSAJE = WS_NETW_URL + "/EnviaMensaje?clave=" + WS_CLAVE;

    /**
     * Ends with ?ciudad= so the caller appends the URL-encoded city. cargaEntidades appends
     * Uri.encode of the ciudad string resource.
     */
    public static final String WS_METEO = WS_URL + "/DameWeather/" + WS_CLAVE + "?ciudad=";
    public static final String WS_EVENTOSCONTACTO = WS_URL + "/DameEventosContactosApp/" + WS_CLAVE;
    public static final String WS_EVENTO = WS_URL + "/DameEventosApp/" + WS_CLAVE;
    public static final String WS_NOTIFICACION = WS_URL + "/DameNotificaciones/" + WS_CLAVE;

    // ---------------------------------------------------------------------------------------------
    // Datos de la App
    // ---------------------------------------------------------------------------------------------
    public static App app = new App();

    /**
     * cargaOpcionesMenu does not read this field; it asks AppUtils.getAppLanguage for the language
     * instead.
     */
    public static String idioma = "es";


    /**
     * The l=2 query parameter is already present, so any extra parameter must be joined with &.
     */
    public static final String WS_SECTOR = WS_URL + "/DameSectores/" + WS_CLAVE + "?l=2";

    public static boolean SIMULA_FECHAS = false;

    // Identificador para la ventana de escaner de QR
    public static int SCAN_REQUEST_CODE = 1001;

    // ---------------------------------------------------------------------------------------------
    // Opciones de personalización
    //----------------------------------------------------------------------------------------------

    public static boolean pideSectores = false;

    public static final String WHERE_SECTOR = "  ";

    /**
     * Shared mutable list of views. Being static, it keeps references to its views until it is
     * cleared. Nothing in this class adds to it or reads it.
     */
    public static List<ImageView> NETWORKING_LOCKS = new ArrayList<>();

    // Filtrado por sectores
    public static boolean TIENE_FILTRO_SECTOR_PRODUCTO = false;

    public static boolean notificacionPorSector = false;

    // MENÚ PRINCIPAL
    public static boolean TIENE_INICIO = true;
    public static boolean ES_INICIO_WEB = false;
    /**
     * Used as the home page only when ES_INICIO_WEB is true. Otherwise the home entry takes
     * app.URLInicio and opens InicioFragment.
     */
    public static String URL_HOME = "file:android_asset/pages/home/index.html";
    public static boolean TIENE_FILTRO_COLOR_DRAWER = false;
    public static boolean TIENE_FICHA = true;
    public static boolean TIENE_COMITE = false;
    public static boolean TIENE_PATROCINADORES = true;
    public static boolean TIENE_EXPOSITORES = true;
    public static boolean TIENE_ESPACIO_NEGOCIO = false;
    public static boolean TIENE_ACTIVIDADES = true;
    public static boolean TIENE_ACTIVIDADES_EXPOSITOR = true;
    public static boolean TIENE_NOTICIAS = true;
    public static boolean TIENE_CONFERENCIAS = true;
    public static boolean TIENE_PONENTES = true;
    public static boolean TIENE_NOVEDADES = false;
    public static int ID_PONENTES = 110;
    public static boolean TIENE_AGENDA = true;
    /**
     * Wrapped in a new ArrayList because Arrays.asList returns a fixed-size list. This copy, which
     * starts with the single value 2, can therefore be added to or cleared.
     */
    public static List<Integer> TIPOS_AGENDA = new ArrayList<>(Arrays.asList(2));
    /**
     * Chooses AgendaExpositoresFragment over MiAgendaFragment for both MiAgenda menu entries: the
     * top-level one and the one inside the networking group.
     */
    public static boolean AGENDA_EXPOSITORES = false;
    public static boolean BOTON_AGENDA_CONFERENCIAS = true;
    public static boolean BOTON_AGENDA_EXPOSITORES = true;
    public static boolean TIENE_PLANO = true;
    public static boolean TIENE_MENSAJES = true;
    public static boolean TIENE_PRODUCTOS = true;
    public static boolean TIENE_DOCS = false;
    public static boolean TIENE_REDES = true;
    public static boolean TIENE_TWITTER = true;
    public static boolean TIENE_FACEBOOK = false;
    public static boolean TIENE_LINKEDIN = true;
    public static boolean TIENE_INSTAGRAM = true;
    public static boolean TIENE_YOUTUBE = false;

    public static boolean TIENE_CONFIGURACION = true;
    public static boolean TIENE_ACREDITACION = false;
    public static boolean TIENE_DESCONECTAR = false;
    public static boolean TIENE_COMO_LLEGAR_MENU = false;
    public static boolean TIENE_COMO_LLEGAR_INICIO = false;
    public static boolean TIENE_EXPOSITORES_INICIO = true;
    public static boolean TIENE_CONFERENCIAS_INICIO = true;
    public static boolean TIENE_VOTACION_EN_INICIO = false;
    public static boolean TIENE_AHORA_INICIO = false;
    public static boolean TIENE_CONFERENCIAS_EN_CURSO = true;
    public static boolean TIENE_COMENTARIOS_INICIO = false;
    public static boolean TIENE_METEO = false;

    // NETWORKING
    public static boolean TIENE_LOGIN_ACCESO = false;
    /**
     * Gates the whole networking group in cargaOpcionesMenu. TIENE_PERFIL and TIENE_NOVEDADES sit
     * inside that group, so they add nothing to the menu while this is false.
     */
    public static boolean TIENE_NETWORKING = false;
    public static boolean TIENE_PERFIL = false;

    public static boolean TIENE_FILTRO_PARTICIPANTES = false;

    public static int ID_PERFIL_NETWORKING = 0;

    public static boolean TIENE_NETWORKING_MULTIROLE = false;
    public static boolean TIENE_CONTACTOS_EXPOSITOR_PARTICIPANTES = false;

    /**
     * When true, cargaEntidades adds a MatchMakingCheck entry. When false that entry is absent, so
     * actualizaEntidadesConLogin finds none to update.
     */
    public static boolean TIENE_NETWORKING_CHECK_CITAS = false;

    /**
     * Read only by cargaEntidades, and only when both rentadorCode and email are non-empty. It
     * picks the passext form of the appointments URL over the xeriacode form.
     */
    public static boolean TIENE_LOGIN_CON_PASSWORD = false;

    /**
     * When true, both methods append &soloaceptadas=1 to the appointments URL they build.
     */
    public static boolean TIENE_SOLO_CITAS_ACEPTADAS = false;
    public static boolean TIENE_FILTRO_PARTICIPANTES_TIPO = false;

    public static boolean ACTUALIZA_ON_RESUME = true;


    // PLANO
    public static boolean PLANO_IMAGEN = true;
    /**
     * Local default for the floor-plan entry. cargaOpcionesMenu prefers a non-empty app.URLPlano
     * over it while PLANO_IMAGEN is true.
     */
    public static String URL_PLANO_IMAGEN = "file:android_asset/pages/home/plano_custom.html";
    public static int ANCHO_IMAGEN_PLANO_DESARROLLO = 1;
    public static boolean TIENE_IMAGEN_FONDO_PLANO = false;
    public static int FACTOR_ESCALA_PLANO = 3;
    public static int FACTOR_FUENTE_PLANO = 5;

    // FUNCIONALIDADES EXPO
    public static long GMT_OFFSET = 1 * 60 * 60 * 1000L;

    public static boolean TIENE_FILTRO_CONFERENCIAS = true;
    public static boolean TIENE_FILTRO_CONFERENCIAS_POR_UBICACION = true;

    public static boolean TITULO_CONFERENCIAS_TIPO = false;

    public static boolean TIENE_CONFERENCIA_TIPO_PASE = false;
    public static boolean MUESTRA_LOGO_CONFERENCIAS = false;
    /**
     * Read by three menu blocks: Expositores, Actividades and Noticias. When false, each block
     * puts filtro_sector false into its Bundle, and Expositores also puts filtro_sector_texto
     * false.
     */
    public static boolean TIENE_FILTRO_SECTOR_EXPOSITORES = true;
    public static boolean TIENE_FILTRO_SECTOR_TEXTO = false;
    public static boolean TIENE_FILTRO_TIPO_PRODUCTO = false;

    public static boolean TIENE_BOTON_PLANO_EXPO = false;
    public static boolean TIENE_BOTON_COMPARTIR_EXPO = true;
    public static boolean TIENE_BOTON_PLANO_CONFERENCIAS = false;

    public static boolean TIENE_CARRUSEL = true;

    public static boolean TIENE_IMAGEN_INICIO = true;
    public static boolean TIENE_DIAS_FALTAN = false;


    public static boolean TIENE_FORMULARIO_INSCRIPCION = false;
    public static String inscripcionURL ="";

    public static int ID_EXPOSITOR_AGENDA = 0;




    // ---------------------------------------------------------------------------------------------
    // Información sobre la visualización
    // ---------------------------------------------------------------------------------------------
    public static boolean MOSTRAR_PABELLON = false;
    public static boolean MOSTRAR_STAND = true;
    public static boolean MOSTRAS_DATOS_DIRECCION_EXPOSITOR = false;
    public static boolean MOSTRAS_DATOS_REDES_EXPOSITOR = true;
    /**
     * When true, cargaOpcionesMenu adds the Agenda entry filtered to app.IdAgendaOficial. The same
     * value is also put into that entry's Bundle under actividades_oficial.
     */
    public static boolean ACTIVIDADES_OFICIAL = true;
    /**
     * Passed on to the Noticias entry's Bundle under the key noticias_oficial.
     */
    public static boolean NOTICIAS_OFICIAL = false;
    public static boolean ABRIR_DRAWER_SIEMPRE = true;

    public static final String CHANNEL_ID = "1001";

    // ---------------------------------------------------------------------------------------------
    // Accesos abiertos / cerrados
    // ---------------------------------------------------------------------------------------------
    public static boolean TIENE_LOGIN_VISITANTE = false;

    // ---------------------------------------------------------------------------------------------
    // Opciones básicas
    // ---------------------------------------------------------------------------------------------
    // Versión - Gestión de actualización obligatoria
    public static boolean VERSION_OBLIGATORIA = true;
    public static String VERSION_REQUERIDA = "";
    // Descarga App - enlace a la tienda
    public static String URL_DESCARGA_APP = "https://play.google.com/store/apps/details?id=es.rentador.pickpack";
    // Supervisar la ubicación del usuario
    public static boolean TIENE_GEOFENCING = true;
    public static boolean GEOFENCE_ALCANZADO = false;
    public static final boolean BANNERSPONSOR=false;
    public static final boolean CACHE_INTERNA=false;
    public static final boolean EXPORTA_BD=false;
    public static final boolean COPIA_BD=true;

    // ---------------------------------------------------------------------------------------------
    // Personalización colores App
    // ---------------------------------------------------------------------------------------------
    public static final float AJUSTE_PLANO_X = 0.0f;
    public static final float AJUSTE_PLANO_Y = 0.0f;
    public static int THEME = R.style.Theme_AppCompat_Light;
    public static int ID_ICONO_NO_IMAGE = R.drawable.ic_no_image_custom;
    public static String SIZE_IMAGENES = "0";
    public static String PACKAGE = "es.rentador.pickpack";


    // ---------------------------------------------------------------------------------------------
    // Información sobre la cuenta
    // ---------------------------------------------------------------------------------------------
    public static boolean primeraEjecucion = true;
    public static boolean multiRole = false;
    public static String roles = "";
    /**
     * Built with the deprecated Date constructor, which counts the year from 1900 and the month
     * from zero, and which interprets the fields in the device's default time zone.
     * FECHA_EVENTO_FIN is built the same way.
     */
    public static Date FECHA_EVENTO = new Date(120, 1, 12, 9, 30, 0);
    public static Date FECHA_EVENTO_FIN = new Date(120, 1, 14, 18, 30, 0);
    public static boolean agendaActiva = false;

    /**
     * Together with email, decides whether cargaEntidades enables the appointments entry. Both
     * must be non-empty; otherwise a disabled Cita entry with no URL is added.
     */
    public static String rentadorCode = "";
    public static String email = "";

    /**
     * Sent URL-encoded in the participant, conversation, match-making and, in some cases,
     * appointment URLs. cargaEntidades enables the participant and conversation entries only when
     * both this field and email are non-empty.
     */
    public static String password = "";

    public static int ID_CONTACTO_LOGIN = 0;
    public static String NOMBRE_CONTACTO_LOGIN = "";
    public static String QR_CONTACTO = "";

    public static boolean hayPlayServices = false;


    /**
     * Rebuilt from scratch by cargaOpcionesMenu. The order of this list is the order in which
     * entries are added there.
     */
    public static List<MenuOption> opcionesMenu = new ArrayList<>();


    /**
     * Points the login-dependent sync entries at URLs built from the current email, password and
     * rentadorCode, and enables them. It walks the static list that cargaEntidades fills. In that
     * list, Cita, Participante and Conversacion entries are always present, while MatchMakingCheck
     * is present only if TIENE_NETWORKING_CHECK_CITAS was true when cargaEntidades ran.
     */
    public static void actualizaEntidadesConLogin(Context context) {

        List<PickpackDbHelper.SyncEntry> listaTablas = PickpackDbHelper.tables;

        //----------------------------------------------------------------------------------------------------------------------------------------
        // Actualizar las entidades con el logueo
        //----------------------------------------------------------------------------------------------------------------------------------------
        String WS_URL_PARTICIPANTES = WS_NETW_URL + "/DameParticipantes/?clave=" + Config.WS_CLAVE + "&user=" + Uri.encode(email) + "&password=" + Uri.encode(password);
        String WS_URL_CONVERSACIONES = WS_NETW_URL + "/DameConversaciones/?clave=" + Config.WS_CLAVE + "&user=" + Uri.encode(Config.email) + "&password=" + Uri.encode(Config.password);
        // The match-making URL sends the same credentials under different parameter names: email
        // and passext.
        String WS_URL_MATCHMAKING_CHECK = WS_CHECK_CITAS + "?email=" + Uri.encode(Config.email) + "&passext=" + Uri.encode(Config.password);
        String parametroCitas = "";
        if (Config.TIENE_SOLO_CITAS_ACEPTADAS) parametroCitas = "&soloaceptadas=1";
        // Starts from the xeriacode-and-email form; the next line replaces it whenever a password
        // is set, whatever TIENE_LOGIN_CON_PASSWORD says. For example, with an empty password and
        // rentadorCode R1, the URL ends with ?xeriacode=R1&email=... With a password, it ends with
        // ?email=...&passext=...
        String WS_CITA = Config.WS_URL + "/DameCitas/" + Config.WS_CLAVE + "?xeriacode=" + Uri.encode(Config.rentadorCode) + "&email=" + Uri.encode(Config.email) + parametroCitas;
        if(!password.equals("")) WS_CITA = Config.WS_URL + "/DameCitas/" + Config.WS_CLAVE + "?email=" + Uri.encode(Config.email) + "&passext=" + Uri.encode(Config.password) + parametroCitas;

        // Each entry is tested against all four types independently. An entry whose class matches
        // more than one of them keeps the URL of the last match.
        for (PickpackDbHelper.SyncEntry tabla:listaTablas
        ) {
            // isAssignableFrom is true when the entry's entity class is Cita itself or a supertype
            // of it. Setting url and enabled changes the shared entry in place, so the change
            // shows through PickpackDbHelper.tables without the list being reassigned.
            if (tabla.entity.getClass().isAssignableFrom(Cita.class) ){
                tabla.url = WS_CITA;
                tabla.enabled = true;
            }
            // Participante and Conversacion get the REST URLs built above. These send the email as
            // user and the password as password, alongside clave.
            if (tabla.entity.getClass().isAssignableFrom(Participante.class) ){
                tabla.url = WS_URL_PARTICIPANTES;
                tabla.enabled = true;
            }
            if (tabla.entity.getClass().isAssignableFrom(Conversacion.class) ) {
                tabla.url = WS_URL_CONVERSACIONES;
                tabla.enabled = true;
            }if (tabla.entity.getClass().isAssignableFrom(MatchMakingCheck.class) ) {
                // Reached only when cargaEntidades added a MatchMakingCheck entry, that is, when
                // TIENE_NETWORKING_CHECK_CITAS was true at that time.
                tabla.url = WS_URL_MATCHMAKING_CHECK;
                tabla.enabled = true;
            }
        }

    }

    /**
     * Builds a fresh list of sync entries, one per entity type in the order written below, and
     * installs it as the tables list. Each entry is enabled in one of three ways: unconditionally,
     * by a feature flag, or by the account fields. Entries kept only on the device pass false and
     * no URL. Flags are passed by value into each entry here, so a flag changed afterwards takes
     * effect only on another call.
     */
    public static void cargaEntidades(Context context) {

        PickpackDbHelper dbHelper = new PickpackDbHelper(context);
        dbHelper.skipTableCreation = true;

        List<PickpackDbHelper.SyncEntry> sincroEntries = new ArrayList<>();



        //---------------------------------------------------------------------------------------------------------
        // App y AppString
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new App(), "", "", "", true));
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new AppString(), "", "", "", true));

        //---------------------------------------------------------------------------------------------------------
        // Networking
        //---------------------------------------------------------------------------------------------------------
        String WS_URL_PARTICIPANTES = WS_NETW_URL + "/DameParticipantes/?clave=" + Config.WS_CLAVE + "&user=" + Uri.encode(email) + "&password=" + Uri.encode(password);
        // These three URLs use the account fields as they stand at this call.
        // actualizaEntidadesConLogin builds the same URLs again from the values current when it
        // runs.
        String WS_URL_CONVERSACIONES = WS_NETW_URL + "/DameConversaciones/?clave=" + Config.WS_CLAVE + "&user=" + Uri.encode(email) + "&password=" + Uri.encode(password);
        String WS_URL_MATCHMAKING_CHECK = WS_CHECK_CITAS + "?email=" + Uri.encode(email) + "&passext=" + Uri.encode(password);

        // Participants and conversations are fetched only when both credentials are present.
        // Otherwise disabled entries with empty URLs are still added, so
        // actualizaEntidadesConLogin always finds them and can enable them later.
        if (!password.equals("") && !email.equals("")) {
            sincroEntries.add(new PickpackDbHelper.SyncEntry(new Participante(), "", WS_URL_PARTICIPANTES, "", true));
            sincroEntries.add(new PickpackDbHelper.SyncEntry(new Conversacion(), "", WS_URL_CONVERSACIONES, "", true));

        }
        else {
            sincroEntries.add(new PickpackDbHelper.SyncEntry(new Participante(), "", "", "", false));
            sincroEntries.add(new PickpackDbHelper.SyncEntry(new Conversacion(), "", "", "", false));
        }
            // Added disabled and without a URL, whatever the login state.
            sincroEntries.add(new PickpackDbHelper.SyncEntry(new ParticipanteFavorito(), "", "", "", false));


        //----------------------------------------------------------------------------------------------------------------------------------------
        // Check citas - Matchmaking específico
        //----------------------------------------------------------------------------------------------------------------------------------------
        if (Config.TIENE_NETWORKING_CHECK_CITAS)
            sincroEntries.add(new PickpackDbHelper.SyncEntry(new MatchMakingCheck(), "", WS_URL_MATCHMAKING_CHECK, "", true));

        //---------------------------------------------------------------------------------------------------------
        // Meteo
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new Meteo(), "", "", Config.WS_METEO+ Uri.encode(context.getString(R.string.ciudad)), Config.TIENE_METEO));

        //---------------------------------------------------------------------------------------------------------
        // AppImage y AppSponsor
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new AppImage(), "", "", "", true));
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new AppSponsor(), "", "", "", true));

        //---------------------------------------------------------------------------------------------------------
        // Agenda Usuario
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new Agenda(), "", "", "", Config.TIENE_AGENDA));

        //---------------------------------------------------------------------------------------------------------
        // Docs
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new Doc(), "", "", "", Config.TIENE_DOCS));

        //---------------------------------------------------------------------------------------------------------
        // Notificaciones
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new Notificacion(), "FechaModificacion", "", "", Config.TIENE_MENSAJES));

        //---------------------------------------------------------------------------------------------------------
        // Actividades
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new Actividad(), "Modificada", "", "", Config.TIENE_ACTIVIDADES));
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new Actividad(), "Modificada", "", "", Config.TIENE_ACTIVIDADES));

        //---------------------------------------------------------------------------------------------------------
        // Elemento Dibujo
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new ElementoDibujo(), "", "", "", Config.TIENE_PLANO));

        //---------------------------------------------------------------------------------------------------------
        // Expositores
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new Expositor(), "FechaModificacion", "", "", Config.TIENE_EXPOSITORES));

        //---------------------------------------------------------------------------------------------------------
        // Contacto de las ponencias
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new Contacto(), "FechaModificacion", "", "", Config.TIENE_PONENTES));


        //---------------------------------------------------------------------------------------------------------
        // Eventos
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new Evento(), "Modificado", "", "", Config.TIENE_CONFERENCIAS, "IdEvent"));

        //---------------------------------------------------------------------------------------------------------
        // Valoraciones a los eventos
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new ValoracionEvento(), "", "", "", false));

        //---------------------------------------------------------------------------------------------------------
        // Tabla de relacion N a M entre conferencias y ponentes
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new EventosContacto(), "", "", "", Config.TIENE_PONENTES));

        //---------------------------------------------------------------------------------------------------------
        // Módulos
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new Modulo(), "", "", "", Config.TIENE_PLANO));

        //---------------------------------------------------------------------------------------------------------
        // Noticias
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new Noticia(), "Modificada", "", "", Config.TIENE_NOTICIAS));


        //---------------------------------------------------------------------------------------------------------
        // Productos
        //---------------------------------------------------------------------------------------------------------
        PickpackDbHelper.SyncEntry productosEntry = new PickpackDbHelper.SyncEntry(new Producto(), "Modificado", "", "", Config.TIENE_EXPOSITORES);
        // The only entry built into a variable first, so that useTransaction can be set to false
        // before it goes into the list. It takes TIENE_EXPOSITORES as its flag, like the exhibitor
        // entries, not TIENE_PRODUCTOS.
        productosEntry.useTransaction = false;
        sincroEntries.add(productosEntry);

        //---------------------------------------------------------------------------------------------------------
        // Contacto de los expositores
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new ContactoExpositor(), "FechaModificacion", "", "", Config.TIENE_EXPOSITORES));

        //---------------------------------------------------------------------------------------------------------
        // Sectores
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new Sector(), "", "", "", true));

        //---------------------------------------------------------------------------------------------------------
        // Expositores favoritos tabla auxiliar propia de la aplicación
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new ExpositorFavorito(), "", "", "", false));

        //---------------------------------------------------------------------------------------------------------
        // Expositores visitados tabla auxiliar propia de la aplicación
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new ExpositorVisitado(), "", "", "", false));

        //---------------------------------------------------------------------------------------------------------
        // Sectores favoritos tabla auxiliar propia de la aplicación
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new SectorFavorito(), "", "", "", false));

        //---------------------------------------------------------------------------------------------------------
        // Mi agenda tabla auxiliar propia de la aplicación
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new MiAgenda(), "", "", "",  false));

        //---------------------------------------------------------------------------------------------------------
        // Expositores Destacados
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new ExpositorDestacado(), "", "", "", Config.TIENE_EXPOSITORES));

        //---------------------------------------------------------------------------------------------------------
        // Perfil de Usuario
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new Perfil(), "", "", "", false));

        //---------------------------------------------------------------------------------------------------------
        // Conversaciones Eliminadas
        //---------------------------------------------------------------------------------------------------------
        sincroEntries.add(new PickpackDbHelper.SyncEntry(new ConversacionEliminada(), "", "", "", false));


        //---------------------------------------------------------------------------------------------------------
        // Citas
        //---------------------------------------------------------------------------------------------------------
        String parametroCitas = "";
        // Same soloaceptadas suffix as in actualizaEntidadesConLogin.
        if (Config.TIENE_SOLO_CITAS_ACEPTADAS) parametroCitas = "&soloaceptadas=1";
        // Requires both rentadorCode and email, whereas actualizaEntidadesConLogin builds a Cita
        // URL in every case. For example, with rentadorCode empty but email and password set, this
        // adds a disabled Cita entry. A later actualizaEntidadesConLogin call then enables it with
        // the email-and-passext URL.
        if (!Config.rentadorCode.equals("") && !email.equals("")) {
            // With TIENE_LOGIN_CON_PASSWORD the URL carries passext and email; otherwise it
            // carries xeriacode and email. Both forms end with parametroCitas.
            if(TIENE_LOGIN_CON_PASSWORD) sincroEntries.add(new PickpackDbHelper.SyncEntry(new Cita(), "", Config.WS_URL + "/DameCitas/" + Config.WS_CLAVE + "?passext=" + Uri.encode(Config.password) + "&email=" + Uri.encode(Config.email) + parametroCitas, "", true));
            else sincroEntries.add(new PickpackDbHelper.SyncEntry(new Cita(), "", Config.WS_URL + "/DameCitas/" + Config.WS_CLAVE + "?xeriacode=" + Uri.encode(Config.rentadorCode) + "&email=" + Uri.encode(Config.email) + parametroCitas, "", true));
        }
        else{
            sincroEntries.add(new PickpackDbHelper.SyncEntry(new Cita(), "", "", "", false));

        }


        // Assigned last, after every entry is built. tables is the static list that
        // actualizaEntidadesConLogin reads as PickpackDbHelper.tables, so this replaces all the
        // entries that method would update.
        dbHelper.tables = sincroEntries;

    }



    //======================================================================================
    public static void cargaOpcionesMenu(Context context) {
        // Cleared first, so a repeated call rebuilds the menu instead of appending a second copy
        // of every entry.
        opcionesMenu.clear();
        if (TIENE_INICIO) {
            // ES_INICIO_WEB picks WebFragment with the local URL_HOME; otherwise InicioFragment
            // receives app.URLInicio. The URL strings are passed as values, so a later change to
            // app's fields reaches the menu only after another call.
            if (ES_INICIO_WEB)
                opcionesMenu.add(new MenuOption("Inicio", context.getString(R.string.opcion_inicio), R
                        .drawable.ic_home, WebFragment.class, 0, false, URL_HOME));
            else
                opcionesMenu.add(new MenuOption("Inicio", context.getString(R.string.opcion_inicio), R
                        .drawable.ic_home, InicioFragment.class, 0, false, app.URLInicio));
        }



        // Top-level agenda entry. When TIENE_NETWORKING is also true, a second MiAgenda entry with
        // the same key is added inside the networking group.
        if (TIENE_AGENDA) {
            if (AGENDA_EXPOSITORES)
                opcionesMenu.add(new MenuOption("MiAgenda", context.getString(R.string.opcion_mi_agenda),
                        R.drawable.ic_agenda, AgendaExpositoresFragment.class, 0, false, ""));
            else
                opcionesMenu.add(new MenuOption("MiAgenda", context.getString(R.string.opcion_mi_agenda),
                        R.drawable.ic_agenda, MiAgendaFragment.class, 0, false, ""));
        }


        if (TIENE_CONFERENCIAS) {
            // The first entry uses the localized congress string as both key and title, with a
            // blank filter. The three fixed-name entries after it pass 1 in the fifth argument
            // where this one passes 0. Each of the three narrows the list with a clasificacion1
            // condition.
            opcionesMenu.add(new MenuOption(context.getString(R.string.opcion_congreso), context
                    .getString(R.string.opcion_congreso), R.drawable.ic_conferencias, ConferencesFragment.class, 0, false, app.URLConferencias, " " ));
            // The filter text starts with and, so it can be joined onto an existing condition. The
            // quoted value is compared with =, so it must match the stored clasificacion1 exactly.
            opcionesMenu.add(new MenuOption("Congreso Nacional de Packaging", "Congreso Nacional de Packaging 4.0", R.drawable.ic_conferencias, ConferencesFragment.class, 1, false, app.URLConferencias, " and clasificacion1='Congreso Nacional de Packaging 4.0' " ));
            opcionesMenu.add(new MenuOption("Intralogistics Summit", "European Intralogistics Summit", R.drawable.ic_conferencias, ConferencesFragment.class, 1, false, app.URLConferencias, " and clasificacion1='European Intralogistics Summit' " ));
            opcionesMenu.add(new MenuOption("Warehouse Innovation Theatre", "Warehouse Innovation Theatre", R.drawable.ic_conferencias, ConferencesFragment.class, 1, false, app.URLConferencias, " and clasificacion1='Warehouse Innovation Theatre' " ));
        }

        if (TIENE_PONENTES) {
            opcionesMenu.add(new MenuOption("Ponentes", context.getString(R.string.opcion_ponentes), R
                    .drawable.ic_ponentes, PonentesFragment.class, 0, false, app.URLPonentes));
        }

        if (ACTIVIDADES_OFICIAL) {
            Bundle bundleActividades = new Bundle();
            bundleActividades.putBoolean("filtro_sector", false);
            bundleActividades.putBoolean("actividades_oficial", ACTIVIDADES_OFICIAL);
            // For example, with app.IdAgendaOficial equal to 57 this yields " and
            // actividad.idexpositor=57 ". The id is concatenated into the text unquoted.
            String select = " and actividad.idexpositor=" + app.IdAgendaOficial + " ";
            opcionesMenu.add(new MenuOption("Agenda", context.getString(R.string
                    .opcion_actividades), R.drawable.ic_talleres, ExhibitorListFragment.class, 0, false, app
                    .URLAgenda, select, bundleActividades));
        }

        // Added on every call with no flag check, between the agenda entries and the exhibitor
        // entry.
        opcionesMenu.add(new MenuOption("Nuestros_Partners", context.getString(R.string
                .opcion_nuestros_partners), R.drawable.ic_sponsors, WebFragment
                .class, 0, false, app.URLPatrocinadores, ""));

        if (TIENE_EXPOSITORES) {
            Bundle bundleExpositores = new Bundle();
            // The Bundle is passed in every case. It stays empty while sector filtering is on, and
            // gets both filter keys set to false when it is off.
            if (!TIENE_FILTRO_SECTOR_EXPOSITORES) {
                bundleExpositores.putBoolean("filtro_sector", false);
                bundleExpositores.putBoolean("filtro_sector_texto", false);
            }
            opcionesMenu.add(new MenuOption("Expositores", context.getString(R.string
                    .opcion_expositores), R.drawable.ic_expositor, ExhibitorListFragment.class, 0, false, app
                    .URLExpositores, " and expositor.tipo=2 ", bundleExpositores));
        }

        // Key and label come from the same string resource, so the key here follows the device
        // language, unlike the fixed keys of most other entries.
        if (TIENE_PRODUCTOS) {
            opcionesMenu.add(new MenuOption(context.getString(R.string
                    .opcion_productos), context.getString(R.string
                    .opcion_productos), R.drawable.ic_producto, ProductListFragment.class, 1, false, app
                    .URLProductos, " "));
        }

        // Decides filtro_sector with TIENE_FILTRO_SECTOR_EXPOSITORES rather than a flag of its
        // own; the Noticias block below does the same.
        if (TIENE_ACTIVIDADES) {
            Bundle bundleActividades = new Bundle();
            if (!TIENE_FILTRO_SECTOR_EXPOSITORES) bundleActividades.putBoolean("filtro_sector", false);
            opcionesMenu.add(new MenuOption("Actividades", context.getString(R.string
                    .opcion_actividades), R.drawable.ic_networking, ExhibitorListFragment.class, 1, false, app
                    .URLActividades, "", bundleActividades));
        }

        if (TIENE_NOTICIAS) {
            Bundle bundleNoticias = new Bundle();
            if (!TIENE_FILTRO_SECTOR_EXPOSITORES) bundleNoticias.putBoolean("filtro_sector", false);
            bundleNoticias.putBoolean("noticias_oficial", NOTICIAS_OFICIAL);
            opcionesMenu.add(new MenuOption("Noticias", context.getString(R.string
                    .opcion_noticias), R.drawable.ic_noticias, ExhibitorListFragment.class, 1, false, app
                    .URLNoticias, "", bundleNoticias));
        }

        if (TIENE_PLANO) {
            if (PLANO_IMAGEN) {
                // Traced with the defaults: URL_PLANO_IMAGEN is non-empty, so a null or empty
                // app.URLPlano sends control to the else branch, which uses URL_PLANO_IMAGEN. A
                // non-empty app.URLPlano is used instead. If URL_PLANO_IMAGEN is empty, this
                // branch runs even when app.URLPlano is null, and urlMenuPlano stays empty.
                if (URL_PLANO_IMAGEN.equals("") || (app != null && app.URLPlano != null && !app.URLPlano.equals(""))) { // Si la app descargada tiene una URL para el plano, está por encima de la local
                    String urlMenuPlano = URL_PLANO_IMAGEN;
                    if (app != null && app.URLPlano != null) urlMenuPlano = app.URLPlano;
                    opcionesMenu.add(new MenuOption("Plano", context.getString(R.string
                            .opcion_plano), R.drawable.ic_plano, MapImageActivity.class, 0, false, urlMenuPlano));
                }
                else
                    opcionesMenu.add(new MenuOption("Plano", context.getString(R.string
                            .opcion_plano), R.drawable.ic_plano, MapImageActivity.class, 0, false, URL_PLANO_IMAGEN));
            }
            else {
                // Without PLANO_IMAGEN the plan opens in PlanoFragment with app.URLPlano, whatever
                // URL_PLANO_IMAGEN holds.
                opcionesMenu.add(new MenuOption("Plano", context.getString(R.string
                        .opcion_plano), R.drawable.ic_plano, PlanoFragment.class, 0, false, app
                        .URLPlano));
            }
        }


        // Like Nuestros_Partners, these two entries are added on every call. Their URLs come from
        // app.URLMenu3 and app.URLMenu4.
        opcionesMenu.add(new MenuOption("Supporting_Partners", "Supporting Partners", R.drawable.ic_sponsors, WebFragment.class, 0, false, app.URLMenu3, ""));
        opcionesMenu.add(new MenuOption("Media_Partners", context.getString(R.string.opcion_media_partners), R.drawable.ic_sponsors, WebFragment.class, 0, false, app.URLMenu4, ""));

        if (TIENE_REDES) {
            opcionesMenu.add(new MenuOption("Redes", context.getString(R.string
                    .opcion_redes_sociales), R.drawable.ic_twitter, SocialNetworksFragment.class, 0, false, app
                    .URLRedesSociales));
        }

        // Added on every call. The filter matches rows whose grupo, lowercased, is contacto, so
        // the case of the stored value does not matter.
        opcionesMenu.add(new MenuOption("Contacto", context.getString(R.string
                .opcion_contacto), R.drawable.ic_contacto, FichaFragment.class, 0, false, app.URLMenu5, " and lower(grupo)='contacto' "));

        // Defaults to the English sheet and switches to app.URLFicha only when the app language,
        // lowercased, is es. Thus ES and es both select URLFicha, while en keeps URLFichaEn. This
        // is worked out even when TIENE_FICHA is false.
        String URLFicha = app.URLFichaEn;
        if (AppUtils.getAppLanguage(context).toLowerCase().equals("es"))
            URLFicha = app.URLFicha;

        if (TIENE_FICHA) {
            // Informacion has no target class and an empty URL. The three entries after it pass 1
            // in the fifth argument, like the three named conference entries.
            opcionesMenu.add(new MenuOption("Informacion", context.getString(R.string
                    .opcion_informacion), R.drawable.ic_ficha, null, 0, false, "", ""));
            opcionesMenu.add(new MenuOption("Horarios", context.getString(R.string
                    .opcion_horarios), R.drawable.ic_horario, FichaFragment.class, 1, false, URLFicha, " and lower(grupo)='horario' "));
            opcionesMenu.add(new MenuOption("Como_llegar", context.getString(R.string
                    .opcion_como_llegar), R.drawable.ic_como_llegar, FichaFragment.class, 1, false, URLFicha, " and lower(grupo)='como_llegar' "));
            // Restauracion opens app.URLMenu1 in WebFragment and does not use URLFicha.
            opcionesMenu.add(new MenuOption("Restauracion", context.getString(R.string
                    .opcion_restauracion), R.drawable.ic_restaurante, WebFragment.class, 1, false, app.URLMenu1, " "));
        }

        if (TIENE_COMITE) {
            opcionesMenu.add(new MenuOption("Comite", context.getString(R.string
                    .opcion_comite), R.drawable.ic_comite, FichaFragment.class, 0, false, app
                    .URLComite, " and lower(grupo)='comite' "));
        }


        // Networking
        if (TIENE_NETWORKING) {
            // The Networking, Perfil, Participantes, Conversaciones and Novedades entries pass
            // true in the sixth argument. Every other entry in this method, including the
            // networking MiAgenda, passes false.
            opcionesMenu.add(new MenuOption("Networking", context.getString(R
                    .string.opcion_networking), R.drawable.ic_networking, ParticipantesFragment
                    .class, 0, true, ""));
            if (TIENE_PERFIL)
                opcionesMenu.add(new MenuOption("Perfil", context.getString(R
                        .string.opcion_perfil), R.drawable.ic_perfil, PerfilFragment.class, 1, true, ""));
            opcionesMenu.add(new MenuOption("Participantes", context.getString(R
                    .string.opcion_participantes), R.drawable.ic_participantes, ParticipantesFragment
                    .class, 1, true, ""));
            opcionesMenu.add(new MenuOption("Conversaciones", context.getString(R
                    .string.opcion_conversaciones), R.drawable.ic_conversaciones, ConversacionesFragment
                    .class, 1, true, ""));

            // Same key and same fragment choice as the top-level MiAgenda entry, but with 1 in the
            // fifth argument.
            if (TIENE_AGENDA) {
                if (AGENDA_EXPOSITORES)
                    opcionesMenu.add(new MenuOption("MiAgenda", context.getString(R.string.opcion_mi_agenda),
                            R.drawable.ic_agenda, AgendaExpositoresFragment.class, 1, false, ""));
                else
                    opcionesMenu.add(new MenuOption("MiAgenda", context.getString(R.string.opcion_mi_agenda),
                            R.drawable.ic_agenda, MiAgendaFragment.class, 1, false, ""));
            }

            if (TIENE_NOVEDADES) {
                opcionesMenu.add(new MenuOption("Novedades", context.getString(R
                        .string.opcion_novedades), R.drawable.ic_bombilla,
                        NovedadesFragment.class, 1, true, ""));
            }
        }

        if (TIENE_ACREDITACION) {
            opcionesMenu.add(new MenuOption("Acreditacion", context.getString(R
                    .string.opcion_acreditacion), R.drawable.ic_acreditacion, AccreditationFragment
                    .class, 0, false, ""));
        }

        // The notifications entry opens NotificationsFragment with app.URLMensajes. The same flag
        // also enables the Notificacion sync entry in cargaEntidades.
        if (TIENE_MENSAJES) {
            opcionesMenu.add(new MenuOption("Mensajes", context.getString(R
                    .string.opcion_mensajes), R.drawable.ic_campana, NotificationsFragment
                    .class, 0, false, app.URLMensajes));
        }


        // The same TIENE_DOCS flag also enables the Doc sync entry in cargaEntidades.
        if (TIENE_DOCS) {
            opcionesMenu.add(new MenuOption("Docs", context.getString(R
                    .string.opcion_docs), R.drawable.ic_documentos, DocsFragment
                    .class, 0, false, app.URLDocumentos));
        }


        if (TIENE_COMO_LLEGAR_MENU) {
            opcionesMenu.add(new MenuOption("ComoLlegar", context.getString(R
                    .string.como_llegar), R.drawable.ic_mapa_small, HowToGetActivity
                    .class, 0, false, ""));
        }

        if (Config.TIENE_DESCONECTAR) {
            opcionesMenu.add(new MenuOption("cerrar_sesion", context.getString(R
                    .string.opcion_cerrar_sesion), R.drawable.ic_desconectar, LogoutHandler.class,
                    0, false, ""));
        }

        // Added last when enabled, so the settings entry always ends the menu.
        if (TIENE_CONFIGURACION) {
            opcionesMenu.add(new MenuOption("Configuracion", context.getString(R.string.opcion_configuracion),
                    R.drawable.ic_configuracion, SettingsActivity.class, 0, false, ""));
        }
    }


}
