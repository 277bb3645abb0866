/*
 * Keeps the carousel's dot indicators in step with the pager. On each page selection every
 * indicator is reset to an empty circle, then the one at the selected position is filled.
 */
package es.rentador.pickpack;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.List;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final InicioFragment fragment;
    final List indicators;

    PageChangeListener(InicioFragment fragment, List indicators) {
        this.fragment = fragment;
        this.indicators = indicators;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Indicators must be ImageViews in page order, one per page; a position past the end of
        // the list would throw.
        for (Object indicator : indicators) {
            ((ImageView) indicator).setImageResource(R.drawable.ic_circle_empty);
        }
        ((ImageView) indicators.get(position)).setImageResource(R.drawable.ic_circle_full);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
