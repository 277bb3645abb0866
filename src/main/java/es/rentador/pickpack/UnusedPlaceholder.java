/*
 * Declares an empty package-private class with no fields or methods.
 */
package es.rentador.pickpack;

class UnusedPlaceholder {}
