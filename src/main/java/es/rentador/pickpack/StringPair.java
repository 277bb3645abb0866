package es.rentador.pickpack;

/**
 * Mutable holder for two strings. Both are null until assigned.
 */
class StringPair {

  /**
   * The first element of this pair
   */
  String first;

  /**
   * The second element of this pair
   */
  String second;
}
