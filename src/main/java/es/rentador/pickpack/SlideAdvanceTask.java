/*
 * Moves the MainActivity sponsor banner to the next sponsor on the UI thread: it starts a
 * half-second fade-out and loads the new sponsor's image. It updates the activity's shared
 * sponsorIndex, which the click listener it installs reads.
 */
package es.rentador.pickpack;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class SlideAdvanceTask implements Runnable
{
    final SlideTimerTask task;

    SlideAdvanceTask(final SlideTimerTask task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        // Advance to the next sponsor, wrapping around
        final MainActivity activity = this.task.activity;
        // Wraps to 0 after the last sponsor, so index 2 of 3 becomes 0; the sponsors list must not
        // be empty.
        activity.sponsorIndex = (activity.sponsorIndex + 1) % this.task.activity.sponsors.size();
        final Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(500L);
        this.task.activity.sponsorImage.startAnimation(alphaAnimation);
        activity.sponsorBanner.displayImage(activity.sponsors.get(activity.sponsorIndex).Imagen, this.task.activity.sponsorImage);
        this.task.activity.sponsorImage.setOnClickListener(new SlideClickListener(this));
    }
}
