/*
 * Builds an information page at runtime from localized rows of the app_string table in the local
 * database. Arguments "filtro" and "titulo" may replace the default SQL filter and the action bar
 * title in onCreateView. onStart then rebuilds the list of title and description text views each
 * time the fragment becomes visible.
 */
package es.rentador.pickpack;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.rentador.pickpack.model.AppString;
import es.rentador.pickpack.model.PickpackDbHelper;

import java.util.List;

public class FichaFragment extends Fragment {
    private LinearLayout contentLayout;

    /**
     * The filter is appended straight after the language condition in the WHERE clause, so a
     * replacement must itself begin with "and".
     */
    String filter = "and lower(grupo)='ficha' ";
    String title;
    private PickpackDbHelper dbHelper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * The options menu is emptied and the action bar shows this page's title. This assumes the
     * host activity is MainActivity, or the cast throws.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        ((MainActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ficha, null);

        this.contentLayout = (LinearLayout) view.findViewById(R.id.llFichaEvento);

        this.title = getString(R.string.opcion_ficha);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey("filtro"))
                this.filter = bundle.getString("filtro");

            if (bundle.containsKey("titulo"))
                this.title = bundle.getString("titulo");
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        String idioma = AppUtils.getSecondaryLanguage(getActivity());

        this.dbHelper = new PickpackDbHelper(getActivity());
        dbHelper.getDatabase();

        // Clearing first keeps views from piling up when onStart runs again after the fragment
        // returns to the foreground.
        this.contentLayout.removeAllViews();

        // Rows are restricted to the secondary language reported by AppUtils, further narrowed by
        // the filter and sorted by their orden column.
        List<AppString> appStrings = dbHelper.query(AppString.class, " where idioma='" + idioma + "' " + this.filter, " order by orden ");
        LinearLayout.LayoutParams lp;

        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        for (AppString appString : appStrings) {
            TextView lblTitle = new TextView(getActivity());
            lblTitle.setText(Html.fromHtml(appString.Texto));
            // Each view gets its own copy of the layout params, so setting margins for one label
            // does not change the margins already given to earlier labels.
            lp = new LinearLayout.LayoutParams(lp);
            // Titles get a 10 dp top margin, converted to pixels for the device density.
            // Descriptions get 5 dp above and below.
            lp.setMargins(0, AppUtils.dpToPx(getActivity(), 10), 0, 0);
            lblTitle.setLayoutParams(lp);
            lblTitle.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
            lblTitle.setTextColor(getResources().getColor(R.color.Principal));
            this.contentLayout.addView(lblTitle);

            TextView lblDescription = new TextView(getActivity());
            lblDescription.setText(Html.fromHtml(appString.Descripcion));
            lp = new LinearLayout.LayoutParams(lp);
            lp.setMargins(0, AppUtils.dpToPx(getActivity(), 5), 0, AppUtils.dpToPx(getActivity(), 5));
            lblDescription.setLayoutParams(lp);
            lblDescription.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            lblDescription.setTextColor(Color.BLACK);

            // Descriptions with explicit anchor tags need LinkMovementMethod so the HTML links
            // respond to taps. Plain text instead has web addresses, emails, phone numbers and map
            // addresses detected and turned into links.
            if (appString.Descripcion.contains("<a href"))
                lblDescription.setMovementMethod(LinkMovementMethod.getInstance());
            else
                Linkify.addLinks(lblDescription, Linkify.ALL);

            this.contentLayout.addView(lblDescription);
        }
    }
}
