/*
 * Lists an exhibitor's products. Each row shows a description, a brand, web text rendered from
 * HTML, a logo, and "new" and "eco" badges. newInstance hands the exhibitor over directly and also
 * stores its id in the arguments. When the field is empty, onActivityCreated reloads the exhibitor
 * from that id and then builds the adapter, an empty-state label and the item click listener.
 * ProductAdapter reuses rows through a view holder whose getters look up each child view once and
 * cache it. Text switches to the English fields when the configured language is English.
 */
package es.rentador.pickpack;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.model.Expositor;
import es.rentador.pickpack.model.Producto;

import java.util.List;

public class ExhibitorProductsFragment extends ListFragment {

    private Expositor expositor;
    /**
     * Created in onActivityCreated and used by the adapter to load product logos from their URL.
     */
    ImageLoader imageLoader;

    /**
     * The exhibitor goes into a field and its id into the arguments bundle, from which
     * onActivityCreated reads the exhibitor again when the system has rebuilt the fragment.
     */
    public static ExhibitorProductsFragment newInstance(Expositor expositor) {
        ExhibitorProductsFragment f = new ExhibitorProductsFragment();
        f.expositor = expositor;
        Bundle args = new Bundle();
        args.putInt("IdExpositor", expositor.IdExpositor);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageLoader = new ImageLoader(getActivity());
        // A fragment rebuilt by the system has lost this field and keeps only its arguments, so
        // the exhibitor is fetched again from its id through
        // ExpositorViewPagerFragment.newInstance.
        if (expositor == null)
            expositor = ExpositorViewPagerFragment.newInstance(getActivity(), getArguments().getInt("IdExpositor"), true).expositor;
        // getView reads products from the same list handed to the superclass, so both stay aligned
        // by position.
        ProductAdapter productAdapter = new ProductAdapter(getActivity(),R.layout.row_producto,expositor.Productos);

        // The label is added to the list view's parent and registered as its empty view, so the
        // list widget shows it only when there are no products. It starts hidden until the list
        // decides.
        TextView emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        emptyView.setTextColor(getResources().getColor(R.color.Principal));
        emptyView.setText(getString(R.string.noHayDatos));

        emptyView.setVisibility(View.GONE);
        ((ViewGroup) getListView().getParent()).addView(emptyView);
        getListView().setEmptyView(emptyView);

        setListAdapter(productAdapter);
        // Row taps go to ProductClickListener, which receives this fragment.
        getListView().setOnItemClickListener(
                new ProductClickListener(ExhibitorProductsFragment.this)
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("test", "test");
    }

    class ProductAdapter extends ArrayAdapter<Producto> {

        private List<Producto> products;
        private Context context;

        public ProductAdapter(Context context,
                               int textViewResourceId,
                               List<Producto> products) {
            super(context, textViewResourceId, products);
            this.products = products;
            this.context = context;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView still shows another product, so every field below is set on
            // each call, including hiding badges, to clear that old state.
            View rowView = convertView;
            final Producto product = products.get(position);
            ProductViewHolder vh;

            // A new row gets its holder stored as the view tag; a recycled row gets its holder
            // back from that tag.
            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.row_producto, parent, false);
                vh = new ProductViewHolder(rowView);
                rowView.setTag(vh);
            } else {
                vh = (ProductViewHolder)rowView.getTag();
            }

            String description = product.Descripcion;
            String webText = product.TextoWeb;

            // Only the exact code "en" picks the English description and web text; any other
            // language uses the default fields.
            if (Config.idioma.equals("en")) {
                description = product.DescripcionEn;
                webText = product.TextoWebEn;
            }

            vh.getDescription().setText(description);
            vh.getBrand().setText(product.Marca.toString());
            // Web text is parsed as HTML so its markup shows as styled text rather than as tags.
            vh.getWebText().setText(Html.fromHtml(webText));

            // A logo URL is the product logo base plus the product id, so id 42 appends "42".
            // Products without a logo show the configured placeholder icon, which also replaces a
            // logo left on a recycled row.
            if (product.TieneLogo) {
                String url = Config.WS_PRODUCTO_LOGO + Integer.toString(product.IdProducto);
                imageLoader.displayImage(url, vh.getLogo());
            } else {
                vh.getLogo().setImageResource(Config.ID_ICONO_NO_IMAGE);
            }

            if (product.EsNuevo) {
                vh.getNewLayout().setVisibility(View.VISIBLE);
            } else {
                vh.getNewLayout().setVisibility(View.GONE);
            }
            if (product.EsEcologico) {
                vh.getEcoLayout().setVisibility(View.VISIBLE);
            } else {
                vh.getEcoLayout().setVisibility(View.GONE);
            }

            return rowView;
        }

        /**
         * Each getter calls findViewById on first use and keeps the result, so a row looks up each
         * child at most once for its whole life.
         */
        class ProductViewHolder {

            View rowView;
            TextView description = null;
            TextView brand = null;
            ImageView logo = null;
            LinearLayout newLayout = null;
            LinearLayout ecoLayout = null;
            TextView webText = null;

            ProductViewHolder(View row) {
                this.rowView = row;
            }

            ImageView getLogo() {
                if (logo == null) {
                    logo = (ImageView)rowView.findViewById(R.id.imgProductoLogo);
                }

                return logo;
            }

            TextView getDescription() {
                if (description == null) {
                    description = (TextView)rowView.findViewById(R.id.lblProductoDescripcion);
                }

                return description;
            }

            TextView getBrand() {
                if (brand == null) {
                    brand = (TextView)rowView.findViewById(R.id.lblProductoMarca);
                }

                return brand;
            }

            TextView getWebText() {
                if (webText == null) {
                    webText = (TextView)rowView.findViewById(R.id.lblProductoTextoWeb);
                }

                return webText;
            }

            LinearLayout getEcoLayout() {
                if (ecoLayout == null) {
                    ecoLayout = (LinearLayout)rowView.findViewById(R.id.llProductoEcologico);
                }

                return ecoLayout;
            }

            LinearLayout getNewLayout() {
                if (newLayout == null) {
                    newLayout = (LinearLayout)rowView.findViewById(R.id.llProductoNuevo);
                }

                return newLayout;
            }
        }
    }
}
