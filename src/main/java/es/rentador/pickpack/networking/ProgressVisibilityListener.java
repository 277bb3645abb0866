/*
 * Animator listener that, when the animation ends, sets the login activity's progress view to
 * VISIBLE if built with show true, or GONE if false; its flag works the opposite way to
 * FormVisibilityListener's.
 */
package es.rentador.pickpack.networking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ProgressVisibilityListener extends AnimatorListenerAdapter {
    final LoginActivity activity;
    final boolean showOnEnd;

    ProgressVisibilityListener(LoginActivity act, boolean show) {
        super();
        activity = act;
        showOnEnd = show;
    }
    @Override
    public void onAnimationEnd(Animator animationEnd) {
        activity.progressView.setVisibility(showOnEnd ? View.VISIBLE : View.GONE);
    }
}
