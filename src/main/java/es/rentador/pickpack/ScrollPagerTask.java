/*
 * Advances the carousel one page and wraps after the last; with 4 pages, page 3 goes to (3+1)%4 =
 * 0.
 */
package es.rentador.pickpack;

class ScrollPagerTask implements Runnable {
    final AutoScrollTask task;

    ScrollPagerTask(AutoScrollTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.carouselPager.setCurrentItem((task.fragment.carouselPager.getCurrentItem() + 1) % task.fragment.carouselPager.getAdapter().getCount());
    }
}
