/*
 * Lists an exhibitor's activities; each row shows a title, an HTML description, a formatted
 * schedule and a logo or placeholder. newInstance keeps the Expositor in a field and its id in the
 * arguments. When the system rebuilds the fragment, the field is null and onActivityCreated
 * reloads the exhibitor by that id through ExpositorViewPagerFragment. onActivityCreated then
 * binds ActivityAdapter over exhibitor.Actividades, and the adapter uses the imageLoader created
 * just before it.
 */
package es.rentador.pickpack;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.model.Actividad;
import es.rentador.pickpack.model.Expositor;

import java.util.List;

public class ExhibitorActivitiesFragment extends ListFragment {
    /**
     * The exhibitor is held in a field and its id in the arguments; onActivityCreated reads its
     * Actividades list, reading the exhibitor again when the system has rebuilt the fragment.
     */
    public static ExhibitorActivitiesFragment newInstance(Expositor e){
        final ExhibitorActivitiesFragment f=new ExhibitorActivitiesFragment();
        f.exhibitor=e;
        Bundle args=new Bundle();
        args.putInt("IdExpositor",e.IdExpositor);
        f.setArguments(args);
        return f;
    }
    /**
     * Set only by newInstance, so it is null after the system re-creates the fragment from its
     * arguments.
     */
    private Expositor exhibitor;
    /**
     * Shared by all rows and created in onActivityCreated before the adapter is attached.
     */
    ImageLoader imageLoader;

    /**
     * Binds each Actividad to a row_actividad view, reusing recycled rows through the holder kept
     * in the view's tag.
     */
    class ActivityAdapter extends ArrayAdapter<Actividad> {

        /**
         * The same list given to super, so a position from getView indexes it directly.
         */
        private List<Actividad> items;
        private Context context;

        public ActivityAdapter(Context context, int resource,
                                List<Actividad> objects) {
            super(context, resource, objects);

            items = objects;
            this.context = context;

        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActivityViewHolder holder;
            Actividad actividad = items.get(position);

            // A recycled row already carries its holder in its tag; a new row is inflated against
            // the parent without being attached and gets a fresh holder.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.row_actividad, parent, false);
                holder = new ActivityViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ActivityViewHolder) convertView.getTag();
            }

            String desc=actividad.Descripcion;
            String titulo=actividad.Titulo;

            // Only "en" switches to the English title and description; any other language keeps
            // the Spanish ones.
            if(Config.idioma.equals("en")) {
                desc=actividad.DescripcionEn;
                titulo=actividad.TituloEn;
            }


            holder.getDescriptionView().setText(Html.fromHtml(desc));
            holder.getTitleView().setText(titulo);
            // Horario is turned into a string before formatting, so formatDateRange receives
            // whatever its toString returns.
            holder.getScheduleView().setText(AppUtils.formatDateRange(actividad.Horario.toString()));

            // With an image, the logo is fetched by activity id from WS_ACTIVIDAD_LOGO. Otherwise
            // the placeholder is set explicitly, so a recycled row never keeps the previous
            // activity's logo.
            if(actividad.TieneImagen1){
                final String imageUrl = Config.WS_ACTIVIDAD_LOGO + Integer.toString(actividad.IdActividad);
                imageLoader.displayImage(imageUrl, holder.getLogoView());
            }else{
                holder.getLogoView().setImageResource(Config.ID_ICONO_NO_IMAGE);
            }


            return convertView;
        }

        /**
         * Looks up each child view on first use and caches it, so findViewById runs at most once
         * per field for each row view.
         */
        class ActivityViewHolder {
            View rootView;
            ImageView logoView;
            TextView descriptionView;
            TextView titleView;
            TextView scheduleView;

            ActivityViewHolder(View rootView) {
                this.descriptionView = null;
                this.titleView = null;
                this.scheduleView = null;
                this.logoView = null;
                this.rootView = rootView;

            }

            ImageView getLogoView() {
                if (this.logoView == null) {
                    this.logoView = ((ImageView) this.rootView.findViewById(R.id.imgActividadLogo));
                }
                return this.logoView;
            }

            TextView getDescriptionView() {
                if (this.descriptionView == null) {
                    this.descriptionView = ((TextView) this.rootView.findViewById(R.id.lblActividadDescripcion));
                }
                return this.descriptionView;
            }

            TextView getScheduleView() {
                if (this.scheduleView == null) {
                    this.scheduleView = ((TextView) this.rootView.findViewById(R.id.lblActividadHorario));
                }
                return this.scheduleView;

            }
            TextView getTitleView() {
                if (this.titleView == null) {
                    this.titleView = ((TextView) this.rootView.findViewById(R.id.lblActividadTitulo));
                }
                return this.titleView;

            }
        }

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageLoader=new ImageLoader(getActivity());
        // Reached only after re-creation: the id saved by newInstance loads the exhibitor again,
        // with true as the last argument.
        if(exhibitor==null)
            exhibitor=ExpositorViewPagerFragment.newInstance(getActivity(),getArguments().getInt("IdExpositor"),true).expositor;
        ActivityAdapter adapter=new ActivityAdapter(getActivity(),R.layout.row_actividad, exhibitor.Actividades);

        // The empty view is created hidden and added to the list's parent. setEmptyView then lets
        // the list show it instead of the list when Actividades has no items.
        final TextView tvEmpty=new TextView(getActivity());
        tvEmpty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvEmpty.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        tvEmpty.setTextColor(getResources().getColor(R.color.Principal));
        tvEmpty.setText(getString(R.string.noHayDatos));
        tvEmpty.setVisibility(View.GONE);
        ((ViewGroup) getListView().getParent()).addView(tvEmpty);
        getListView().setEmptyView(tvEmpty);

        // The adapter is set after the empty view, so an empty list shows the no-data text
        // straight away.
        this.setListAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Adds a fixed entry to the saved state. The exhibitor itself is not saved, which is why
        // onActivityCreated reloads it by id.
        outState.putString("test","test");
    }
}
