/*
 * Contract for ending the user's session from a given context.
 */
package es.rentador.pickpack;

import android.content.Context;

public interface SessionCloser {
    void closeSession(Context context);
}
