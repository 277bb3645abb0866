package es.rentador.pickpack;

import android.view.View;
import android.widget.AdapterView;

class NotificationClickListener implements android.widget.AdapterView.OnItemClickListener {
    final NotificationsFragment fragment;

    NotificationClickListener(NotificationsFragment notificationsFragment) {
        super();
        fragment = notificationsFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes fragment.notifications, so that list must be the one behind the
        // adapter. IdExpositor 0 marks an organization notice, which opens nothing.
        if (fragment.notifications.get(position).IdExpositor != 0)
        {
            ExpositorViewPagerFragment expositorViewPagerFragment = ExpositorViewPagerFragment.newInstanceById(fragment.getActivity(), fragment.notifications.get(position).IdExpositor);
            fragment.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, expositorViewPagerFragment, "expositor").addToBackStack("expositor").commit();
        }
    }
}
