/*
 * Timer callback that hands each tick to the UI thread as a SlideAdvanceTask, since the banner
 * views must be changed on that thread.
 */
package es.rentador.pickpack;

import java.util.TimerTask;

class SlideTimerTask extends TimerTask
{
    final MainActivity activity;

    SlideTimerTask(final MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new SlideAdvanceTask(this));
    }
}
