package es.rentador.pickpack;

import android.view.View;
import android.widget.AdapterView;

class NotificationClickListener implements android.widget.AdapterView.OnItemClickListener {
    final NotificationsFragment fragment;

    NotificationClickListener(NotificationsFragment notificationsfragment) {
        super();
        fragment = notificationsfragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        // Position i indexes fragment.notifications, so that list must be the one behind the
        // adapter. IdExpositor 0 marks an organization notice, which opens nothing.
        if (fragment.notifications.get(i).IdExpositor != 0)
        {
            ExpositorViewPagerFragment expositorviewpagerfragment = ExpositorViewPagerFragment.newInstanceById(fragment.getActivity(), fragment.notifications.get(i).IdExpositor);
            fragment.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, expositorviewpagerfragment, "expositor").addToBackStack("expositor").commit();
        }
    }
}
