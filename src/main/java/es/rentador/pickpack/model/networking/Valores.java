package es.rentador.pickpack.model.networking;

import java.util.List;

public class Valores {
	// Array dinámico para cargar los valores de sectores
	public static List<String> LISTA_VALORES_SECTOR_ESP;
	public static List<String> LISTA_VALORES_SECTOR_IDIOMA;

	public static List<String> LISTA_VALORES_AREAS_INTERES_ESP;
	public static List<String> LISTA_VALORES_AREAS_INTERES_IDIOMA;
}
