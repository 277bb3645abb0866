package es.rentador.pickpack;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Métodos genéricos de utilidad en la app
 */
public class AppUtils {
	
	
	public static int getScreenHeight(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        return wm.getDefaultDisplay().getHeight();
    }
	
	//convert Dp to pixel
	public static int dpToPx(Context context, float dp)
	{
	     return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,  context.getResources().getDisplayMetrics());      
	}
	
	/**
	 * Gives local wall time as epoch millis, e.g. at 12:00 UTC in a UTC+2 zone it returns the
	 * millis of 14:00 UTC.
	 */
	public static long getLocalTimeMillis() {
		Calendar cal = Calendar.getInstance();
		long timeInMillis = cal.getTimeInMillis();
		
		return timeInMillis + cal.getTimeZone().getOffset(timeInMillis);
	}
	
	/**
	 * Devuelve el texto con las coincidencias de pattern envueltas entre las cadenas prefix y suffix
	 * @param text El texto sobre el que buscar
	 * @param pattern La cadena a buscar
	 * @param prefix La cadena con la que comenzar el wrap (ej. <u>)
	 * @param suffix La cadena con la que terminar el wrap (ej. </u>)
	 * @return El texto con las cadenas prefix y sufix insertadas
	 */
	public static String wrapMatches(String text, String pattern, String prefix, String suffix) {
		// Empty text or empty pattern returns "", not the text.
		if (text.equals("") || pattern.equals("")) {
			return "";
		}
		
		int from = 0;
		int idx = 0;
		int offset = 0;
		StringBuilder sb = new StringBuilder(text);
		
		do {
			// Matches are found in the normalized, upper-cased copy but inserted into the original
			// text, so positions only line up while normalizeText keeps the length.
			idx = AppUtils.normalizeText(text).toUpperCase().indexOf(AppUtils.normalizeText(pattern).toUpperCase(), from);
			if (idx != -1) {
				sb.insert(idx + offset, prefix);
				// The search restarts after the match, so matches never overlap.
				from = idx + pattern.length();
				// offset counts the characters inserted so far. For "abcab", "ab", "<u>" and
				// "</u>", the second match at 3 goes in at 3+7=10, giving "<u>ab</u>c<u>ab</u>".
				offset += prefix.length();
				
				sb.insert(from + offset, suffix);
				offset += suffix.length();
			}
			
		} while (idx != -1);
		
		return sb.toString();
	}

	/**
	 * Devuelve las fechas del evento como cadenas con el formato indicado
	 * @param formato El formato de fecha a aplicar
	 * @return Un listado con las fechas entre el inicio del evento y el final del evento
	 */
	public static List<String> getDatesAsStrings(String formato) {
		
		List<String> fechas = new ArrayList<String>();
		
		long inicio = Config.FECHA_EVENTO.getTime();
		long fin = Config.FECHA_EVENTO_FIN.getTime();
		
		long dia = inicio;
		// Half-open range in steps of 86,400,000 ms (24h): the start is included and the end is
		// not. An end 3 days after the start gives 3 dates; an end at or before the start gives
		// none.
		while (dia < fin) {
			Date fecha = new Date(dia);
			
			String strFecha = new SimpleDateFormat(formato).format(fecha);
			fechas.add(strFecha);
			dia += 86400000; // Hasta añadir 1 dia
		}
		
		return fechas;
	}
	
	/**
	 * Oculta el teclado para la actividad seleccionada
	 * @param a La actividad desde la que se oculta el teclado
	 */
	public static void hideKeyboard(Activity a) {
		InputMethodManager inputManager = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = a.getCurrentFocus();
		
		if (currentFocus != null) {
			inputManager.hideSoftInputFromWindow(
					currentFocus.getWindowToken(),
					0
			);			
		}

	}
	
	/**
	 * Copia el stream input al stream output
	 * @param input El stream desde el que se copia
	 * @param output El stream al que se copia
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException
	{
	    // Copia de bytes del input al output
	    try {
	    	byte[] buffer = new byte[1024];
	    	int bytesRead;
	    	// read returns -1 at end of stream. An exception ends the copy and goes on to the
	    	// caller, and neither stream is closed.
	    	while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
	    	    output.write(buffer, 0, bytesRead);
	    	}

	    } catch (Exception ex) {
	    	throw ex;
	    }	    
	}
	
	/**
	 * Devuelve el directorio de datos de la aplicación
	 * @param a Contexto actual
	 * @return El path a los datos de esta aplicación
	 */
	public static String getDataDir(Context a) {
		
		PackageManager m = a.getPackageManager();
		String s = a.getPackageName();
		PackageInfo p;
		try {
			p = m.getPackageInfo(s, 0);
		    return p.applicationInfo.dataDir;    
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		    
		    // null when the package lookup fails.
		    return null;
		}
	}

	/**
	 * Convierte la fecha pasada a un formato legible por el usuario
	 * @param date La fecha a formatear
	 * @return La fecha representada por el parametro con el formato 'Mon, 17 nov 16:30'
	 */
	public static String formatDateRange(String date) {
		
		if (date.trim().equals("")) {
			return "";
		}
		
		// "2015-10-21 16:30" gives "Wed, 21 Oct 16:30" in the default locale. Without a space the
		// time is empty and the result ends in a space.
		String datePart = date.split(" ")[0]; // 2015-10-21
		String timePart = date.contains(" ") ? date.split(" ")[1] : ""; // 16:30
		
		SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfOut = new SimpleDateFormat("EEE, dd MMM");
		String r;
		try {
			r = sdfOut.format(sdfIn.parse(datePart));
		} catch (ParseException e) {
			e.printStackTrace();
			
			// An unparseable date part gives "".
			return "";
		} // Mon, 17 nov

		r += " " + timePart;
		
		return r;
	}

	/**
	 * Devuelve los dias del evento
	 * @return La lista de fechas que representa cada dia de evento
	 */
	public static List<Date> getEventDates() {
		
		List<Date> ret = new ArrayList<Date>();
		
		long inicio = Config.FECHA_EVENTO.getTime();
		long fin = Config.FECHA_EVENTO_FIN.getTime();
		
		long dia = inicio;
		while (dia < fin) {
			Date fecha = new Date(dia);
			
			ret.add(fecha);
			dia += 86400000; // Hasta añadir 1 dia
		}

		return ret;
	}
	
	/**
	 * Convierte la cadena JSON a tiempo UNIX en milisegundos desde 1970
	 */
	public static long parseDateMillis(String fecha) {
		// Blank or "null" gives 0, as does any text that does not parse as a long.
		if (fecha.trim().equals("") || fecha.trim().equals("null")) {
			return 0;
		}
		
		String regex = "^/Date\\(";
		
		// "/Date(1445436000000+0200)/" gives 1445436000000. The "+hhmm" or "-hhmm" suffix is
		// dropped, not applied.
		String str = fecha.replaceAll(regex, "").replace("/", "").replace(")", "");
		if (str.indexOf('+') != -1) {
			str = str.substring(0, str.indexOf('+'));
		}
		if (str.indexOf('-', 1) != -1) {
			str = str.substring(0, str.indexOf('-', 1));
		}

		//Ya tenemos el tiempo en milisegundos
		long milis = 0;
		try {
			milis = Long.valueOf(str);
		} catch (Exception e) {
			milis = 0;
		}
		
		
		return milis;
	}
	
	/**
	 * Devuelve el idioma configurado en la app
	 * @param activity Contexto desde el que se comprueba el idioma
	 * @return El código del idioma de la app (es,fr,en...)
	 */
	public static String getAppLanguage(Context activity) {
		return activity.getString(R.string.idioma_app);
	}
	
	/**
	 * Devuelve el idioma secundario configurado en la app
	 * @param activity Contexto desde el que se comprueba el idioma
	 * @return El código del idioma secundario (es,fr,en...)
	 */
	public static String getSecondaryLanguage(Context activity) {
		return activity.getString(R.string.idioma_app_secundario);
	}
	
	

	/**
	 * Pasa la cadena a minúsculas y sustituye ciertos caracteres por vocales
	 * @param s La cadena a normalizar
	 * @return La cadena normalizada, o null si s es null
	 */
	public static String normalizeText(String s) {
		
		if (s == null) {
			return null;
		}
		
		s = s.toLowerCase();
		s = s.replace("á", "a");
		s = s.replace("é", "e");
		s = s.replace("í", "i");
		s = s.replace("ó", "o");
		s = s.replace("ú", "u");

		return s;
	}
	
	/**
	 * Devuelve true si la conexión a la red está disponible
	 * @param ctx El contexto desde el que se solicita la operación
	 * @return true si la red está conectada, false de otro modo
	 */
	public static Boolean isNetworkAvailable(Context ctx) {
	    ConnectivityManager cm = (ConnectivityManager) ctx
	    .getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    // No active network gives null here.
	    if (ni == null) return false;
	    if (!ni.isConnected()) return false;
	    if (!ni.isAvailable()) return false;
	    
	    return true;
	}

}
