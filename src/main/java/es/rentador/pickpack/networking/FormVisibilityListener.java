/*
 * Animator listener that, when the animation ends, sets the login activity's form view to GONE if
 * built with hide true, or VISIBLE if false.
 */
package es.rentador.pickpack.networking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FormVisibilityListener extends AnimatorListenerAdapter {
    final LoginActivity activity;
    final boolean hideOnEnd;

    FormVisibilityListener(LoginActivity act, boolean hide) {
        super();
        activity = act;
        hideOnEnd = hide;
    }
    @Override
    public void onAnimationEnd(Animator animationEnd) {
        activity.formView.setVisibility(hideOnEnd ? View.GONE : View.VISIBLE);
    }
}
