package es.rentador.pickpack;

import android.os.Bundle;

/**
 * One entry of the drawer menu (Config.cargaOpcionesMenu). MainActivity opens its screen: a
 * Fragment subclass with tag = key and arguments extras + "filtro" + "titulo", a WebFragment with
 * the url, an Activity with the url as extra "url", or a SessionCloser. A null class is a header.
 */
public class MenuOption {
    public String key;
    public String title;
    public int iconResId;
    public Class<?> optionClass;
    public int level;
    public boolean requiresNetworking;
    public String url;
    public String filter = "";
    public Bundle extras;

    public MenuOption(String key, String title, int iconResId, Class<?> optionClass, int level,
                      boolean requiresNetworking, String url) {
        this.key = key;
        this.title = title;
        this.iconResId = iconResId;
        this.optionClass = optionClass;
        this.level = level;
        this.requiresNetworking = requiresNetworking;
        this.url = url;
    }

    public MenuOption(String key, String title, int iconResId, Class<?> optionClass, int level,
                      boolean requiresNetworking, String url, String filter) {
        this(key, title, iconResId, optionClass, level, requiresNetworking, url);
        this.filter = filter;
    }

    public MenuOption(String key, String title, int iconResId, Class<?> optionClass, int level,
                      boolean requiresNetworking, String url, String filter, Bundle extras) {
        this(key, title, iconResId, optionClass, level, requiresNetworking, url, filter);
        this.extras = extras;
    }
}
