/*
 * Shows notifications whose launch time has passed, newest first. Each row shows the text, the
 * date and the sending exhibitor's name and logo, or the app name for organization notices.
 * onCreateView creates the list view, image loader and database helper. onActivityCreated runs
 * after it, queries the notifications and binds NotificationAdapter, so those fields must be set
 * first. The notifications field is package-visible because NotificationClickListener reads it by
 * row position, and onDestroy unlocks the MainActivity drawer.
 */
package es.rentador.pickpack;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.model.NotificacionExtendida;
import es.rentador.pickpack.model.PickpackDbHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationsFragment extends Fragment{
    private ListView listView;
    /**
     * Nothing in this class assigns it again, so the empty view shows no text.
     */
    private String emptyText="";
    private PickpackDbHelper queryHelper;
    private NotificationAdapter adapter;
    /**
     * NotificationClickListener indexes this list by row position, so it must stay the same list
     * the adapter was built on.
     */
    List<NotificacionExtendida> notifications;
    private ImageLoader imageLoader;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Only rows whose FechaLanzamiento is below the current time in epoch milliseconds are
        // read, so that column must hold milliseconds. The left join keeps notifications with no
        // matching exhibitor, and their NombreExpositor is then null.
        String query="select notificacion.*,expositor.nombrecomercial as NombreExpositor,expositor.TieneLogo  from notificacion left join expositor on notificacion.idexpositor=expositor.idexpositor  where FechaLanzamiento< "+((new Date()).getTime())+" order by FechaLanzamiento desc";

        // queryHelper is created in onCreateView, which runs before this method.
        notifications=queryHelper.queryTable(query,NotificacionExtendida.class,"","");


        adapter=new NotificationAdapter(getActivity(),R.layout.row_notificacion,notifications);

        listView.setAdapter(adapter);

        // The hidden empty view is added beside the list and registered with setEmptyView, which
        // shows it while the query returned no rows.
        final TextView tvEmpty=new TextView(getActivity());
        tvEmpty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvEmpty.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        tvEmpty.setTextColor(getResources().getColor(R.color.Principal));
        tvEmpty.setText(emptyText);
        tvEmpty.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(tvEmpty);
        listView.setEmptyView(tvEmpty);
        // The click listener reads the notifications field set above, so it is attached only after
        // that list exists.
        listView.setOnItemClickListener(new NotificationClickListener(this));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops menu items left by other screens before the action bar becomes a plain
        // bar titled with the messages label.
        menu.clear();
        ((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.opcion_mensajes));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View result=inflater.inflate(R.layout.fragment_notificaciones,null);
        // The list view, loader and helper are created here because onActivityCreated uses all
        // three.
        listView=(ListView)result.findViewById(R.id.lvNotificaciones);
        imageLoader=new ImageLoader(getActivity());
        queryHelper=new PickpackDbHelper(getActivity());
        return result;
    }

    @Override
    public void onDestroy() {
        // Releases the drawer in MainActivity when this screen is destroyed.
        super.onDestroy();
        ((MainActivity)getActivity()).unlockDrawer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);

    }

    /**
     * Binds each NotificacionExtendida to a row_notificacion view, reusing recycled rows through
     * the holder in their tag.
     */
    class NotificationAdapter extends ArrayAdapter<NotificacionExtendida> {

        private List<NotificacionExtendida> items;
        private Context context;

        public NotificationAdapter(Context context, int resource,
                                    List<NotificacionExtendida> objects) {
            super(context, resource, objects);

            items = objects;
            this.context = context;

        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NotificationViewHolder holder;
            NotificacionExtendida notification = items.get(position);

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.row_notificacion, parent, false);
                holder = new NotificationViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NotificationViewHolder) convertView.getTag();
            }
            // toString() on Texto means a null text would fail here, so every row is expected to
            // have one.
            holder.getTextView().setText(notification.Texto.toString());
            // A new formatter in the device locale is made for each row. For example, 5 March at
            // 14:30 shows as "05-Mar 14:30" with an English locale.
            holder.getDateView().setText(new SimpleDateFormat("dd-MMM HH:mm").format(notification.FechaLanzamiento));

            // The app icon is set first on every row, so a recycled row does not keep an exhibitor
            // logo. It stays in place for organization notices and for exhibitors without a logo.
            holder.getLogoView().setImageResource(R.mipmap.ic_launcher_custom);

            // An IdExpositor of 0, or a null name because no exhibitor row was joined, counts as
            // an organization notice and shows the app name.
            if (notification.IdExpositor==0 || notification.NombreExpositor==null ){
                //Notificacion de la organización
                holder.getExhibitorNameView().setText(getString(R.string.app_name));
            } else{

                // The logo is fetched by exhibitor id only when TieneLogo is set; it then replaces
                // the icon set above.
                if (notification.TieneLogo) {
                    //Foto expositor
                    final String imageUrl = Config.WS_EXPOSITOR_LOGO + Integer.toString(notification.IdExpositor);
                    imageLoader.displayImage(imageUrl, holder.getLogoView());
                }
                holder.getExhibitorNameView().setText(notification.NombreExpositor);

            }




            return convertView;
        }

        /**
         * Finds each child view on first use and caches it for later binds of the same row view.
         */
        class NotificationViewHolder {
            View rootView;
            ImageView logoView;
            TextView textView;
            TextView dateView;
            TextView exhibitorNameView;

            NotificationViewHolder(View rootView) {
                this.textView = null;
                this.dateView = null;
                this.exhibitorNameView = null;
                this.logoView = null;
                this.rootView = rootView;

            }

            ImageView getLogoView() {
                if (this.logoView == null) {
                    this.logoView = ((ImageView) this.rootView.findViewById(R.id.rowNotiImgExpo));
                }
                return this.logoView;
            }

            TextView getExhibitorNameView() {
                if (this.exhibitorNameView == null) {
                    this.exhibitorNameView = ((TextView) this.rootView.findViewById(R.id.lblrowNotiNombreExpo));
                }
                return this.exhibitorNameView;
            }

            TextView getDateView() {
                if (this.dateView == null) {
                    this.dateView = ((TextView) this.rootView.findViewById(R.id.lblrowNotiFecha));
                }
                return this.dateView;

            }

            TextView getTextView() {
                if (this.textView == null) {
                    this.textView = ((TextView) this.rootView.findViewById(R.id.lblrowNotiTexto));
                }
                return this.textView;
            }
        }
    }

}
