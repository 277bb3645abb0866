/*
 * Timer task that advances the home carousel; each run hands a ScrollPagerTask to the activity's
 * UI thread, because TimerTask callbacks run on the timer's own thread.
 */
package es.rentador.pickpack;

import java.util.TimerTask;

    class AutoScrollTask extends TimerTask {
        final InicioFragment fragment;
        AutoScrollTask(InicioFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.getActivity().runOnUiThread(
                new ScrollPagerTask(this)
            );
        }
    }
