/*
 * Product plus NombreExpositor, the column alias the product search selects.
 */
package es.rentador.pickpack.model;

public class ProductoExpositor extends Producto {
    public String NombreExpositor;
}
