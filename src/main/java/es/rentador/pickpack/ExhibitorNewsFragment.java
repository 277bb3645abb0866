/*
 * Lists an exhibitor's news items, each row with a title, an HTML description and a logo or
 * placeholder. newInstance stores the Expositor in a field and its id under "IdExpositor" in the
 * arguments. When the field is null after re-creation, onActivityCreated looks the exhibitor up
 * again through ExpositorViewPagerFragment. It then creates imageLoader, binds
 * ExhibitorNewsAdapter over exhibitor.Noticias, and adds a hidden no-data view beside the list.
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
import es.rentador.pickpack.model.Expositor;
import es.rentador.pickpack.model.Noticia;

import java.util.List;

public class ExhibitorNewsFragment extends ListFragment {
    /**
     * The exhibitor is held in a field and its id in the arguments; onActivityCreated reads its
     * Noticias list, reading the exhibitor again when the system has rebuilt the fragment.
     */
    public static ExhibitorNewsFragment newInstance(Expositor e){
        final ExhibitorNewsFragment f=new ExhibitorNewsFragment();
        f.exhibitor=e;
        Bundle args=new Bundle();
        args.putInt("IdExpositor",e.IdExpositor);
        f.setArguments(args);
        return f;
    }
    /**
     * Filled by newInstance only; null when the system rebuilt the fragment, in which case the
     * argument id is used.
     */
    private Expositor exhibitor;
    /**
     * Used by every row's getView, so it is created in onActivityCreated before the adapter.
     */
    ImageLoader imageLoader;

    /**
     * Binds each Noticia to a row_noticia view and reuses recycled rows through the NewsViewHolder
     * in their tag.
     */
    class ExhibitorNewsAdapter extends ArrayAdapter<Noticia> {

        private List<Noticia> items;
        private Context context;

        public ExhibitorNewsAdapter(Context context, int resource,
                              List<Noticia> objects) {
            super(context, resource, objects);

            items = objects;
            this.context = context;

        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsViewHolder holder;
            Noticia noticia = items.get(position);

            // A null convertView means a new row, which gets its own holder. Otherwise the holder
            // saved in the tag is reused.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.row_noticia, parent, false);
                holder = new NewsViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NewsViewHolder) convertView.getTag();
            }

            String desc=noticia.Descripcion;
            String titulo=noticia.Titulo;


            // English fields are used only when Config.idioma is exactly "en"; every other value
            // shows the Spanish text.
            if(Config.idioma.equals("en")) {
                desc=noticia.DescripcionEn;
                titulo=noticia.TituloEn;
            }
            holder.getDescriptionView().setText(Html.fromHtml(desc));
            holder.getTitleView().setText(titulo);
           // The logo URL is WS_NOTICIA_LOGO followed by the news id. Without an image, the
           // placeholder resource replaces whatever logo a recycled row last showed.
           if(noticia.TieneImagen1){
               final String imageUrl = Config.WS_NOTICIA_LOGO + Integer.toString(noticia.IdNoticia);
               imageLoader.displayImage(imageUrl, holder.getLogoView());
           }else{
               holder.getLogoView().setImageResource(Config.ID_ICONO_NO_IMAGE);
           }

            return convertView;
        }

        /**
         * Caches each child view after its first findViewById on this row, so later binds of the
         * same recycled row skip the lookup.
         */
        class NewsViewHolder {
            View rootView;
            ImageView logoView;
            TextView descriptionView;
            TextView titleView;

            NewsViewHolder(View rootView) {
                this.descriptionView = null;
                this.titleView = null;
                this.logoView = null;
                this.rootView = rootView;

            }

            ImageView getLogoView() {
                if (this.logoView == null) {
                    this.logoView = ((ImageView) this.rootView.findViewById(R.id.imgNoticiaLogo));
                }
                return this.logoView;
            }

            TextView getDescriptionView() {
                if (this.descriptionView == null) {
                    this.descriptionView = ((TextView) this.rootView.findViewById(R.id.lblNoticiaDescripcion));
                }
                return this.descriptionView;
            }

            TextView getTitleView() {
                if (this.titleView == null) {
                    this.titleView = ((TextView) this.rootView.findViewById(R.id.lblNoticiaTitulo));
                }
                return this.titleView;

            }
        }

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageLoader=new ImageLoader(getActivity());
        // The exhibitor is null only after re-creation; it is then loaded again from the id stored
        // by newInstance.
        if(exhibitor==null)
            exhibitor=ExpositorViewPagerFragment.newInstance(getActivity(),getArguments().getInt("IdExpositor"),true).expositor;
        ExhibitorNewsAdapter adapter=new ExhibitorNewsAdapter(getActivity(),R.layout.row_noticia, exhibitor.Noticias);

        // The hidden text view is added to the list's parent so that setEmptyView can swap it in
        // while Noticias is empty.
        final TextView tvEmpty=new TextView(getActivity());
        tvEmpty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvEmpty.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        tvEmpty.setTextColor(getResources().getColor(R.color.Principal));
        tvEmpty.setText(getString(R.string.noHayDatos));
        tvEmpty.setVisibility(View.GONE);
        ((ViewGroup) getListView().getParent()).addView(tvEmpty);
        getListView().setEmptyView(tvEmpty);

        this.setListAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Only a fixed entry is written to the saved state; the exhibitor is recovered from the
        // arguments instead.
        outState.putString("test","test");
    }
}
