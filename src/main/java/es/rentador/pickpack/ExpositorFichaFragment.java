/*
 * Shows the detail sheet of one exhibitor. It fills text fields, tappable web, mail and phone
 * links, social icons and the logo, and sets up favourite, visited and agenda checkboxes.
 * newInstance stores the exhibitor and two row checkboxes in fields. onCreateView inflates the
 * layout and caches its views, and applies configuration flags. onActivityCreated reloads the
 * exhibitor if needed, sets up the checkboxes, calls showExpositor and logs an analytics event.
 * showExpositor relies on the views from onCreateView and the ImageLoader from onActivityCreated,
 * so it must not run before both have run.
 */
package es.rentador.pickpack;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.model.Expositor;
import es.rentador.pickpack.model.ExpositorExtendido;
import es.rentador.pickpack.model.PickpackDbHelper;

import java.util.List;

public class ExpositorFichaFragment extends Fragment {
    private TextView nameView;
    private TextView descriptionView;
    private TextView addressView;
    private TextView postalView;
    private TextView provinceView;
    private TextView countryView;
    private TextView webView;
    private TextView emailView;
    private TextView phoneView;
    private TextView pavilionView;
    private TextView standView;
    private CheckBox visitedCheck;
    private CheckBox favoriteCheck;
    private ImageView logoView;

    private ImageView facebookView;
    private ImageView twitterView;
    private ImageView linkedinView;

    /**
     * Package-visible so the checkbox listeners can reach the sheet's agenda checkbox and the
     * list-row checkboxes passed to newInstance.
     */
    CheckBox agendaCheck;
    CheckBox rowFavoriteCheck;
    CheckBox rowVisitedCheck;
    private LinearLayout addressLayout;
    private LinearLayout socialLayout;

    private View rootView;

    /**
     * Read by the checkbox listeners. It is null after the system recreates the fragment until
     * onActivityCreated reloads it.
     */
    ExpositorExtendido expositor;
    ImageLoader imageLoader;
    PickpackDbHelper dbHelper;

    /**
     * The Expositor must really be an ExpositorExtendido, or the cast throws ClassCastException.
     * The values are stored in fields and the exhibitor's id in the arguments; if the system
     * recreates the fragment, the exhibitor is read again and the two checkboxes stay null.
     */
    public static ExpositorFichaFragment newInstance(Expositor expositor,
                                                     CheckBox rowFavoriteCheck, CheckBox rowVisitedCheck) {
        ExpositorFichaFragment f = new ExpositorFichaFragment();

        f.expositor = (ExpositorExtendido) expositor;
        f.rowFavoriteCheck = rowFavoriteCheck;
        f.rowVisitedCheck = rowVisitedCheck;
        Bundle args = new Bundle();
        args.putInt("IdExpositor", expositor.IdExpositor);
        f.setArguments(args);

        return f;
    }

    /**
     * Copies the exhibitor's data into the cached views. It only hides views for empty data and
     * never makes them visible again, so views hidden by configuration in onCreateView stay
     * hidden.
     */
    public void showExpositor(ExpositorExtendido expositor) {
        favoriteCheck.setChecked(expositor.EsFavorito);
        visitedCheck.setChecked(expositor.EsVisitado);

        // Removing and re-adding the favourite checkbox moves it to the last position inside its
        // parent layout.
        LinearLayout layout = (LinearLayout) favoriteCheck.getParent();
        layout.removeView(favoriteCheck);
        layout.addView(favoriteCheck);

        String description = expositor.Descripcion;

        // The Spanish description is the default and is replaced only when the configured language
        // is exactly "en".
        if (Config.idioma.equals("en"))
            description = expositor.DescripcionEn;

        nameView.setText(expositor.NombreComercial);
        // The description is stored as HTML and is rendered with its formatting rather than shown
        // as raw tags.
        descriptionView.setText(Html.fromHtml(description));
        addressView.setText(expositor.Direccion);
        postalView.setText(expositor.CodigoPostal + " " + expositor.Poblacion);
        provinceView.setText(expositor.Provincia);
        countryView.setText(expositor.Pais);

        pavilionView.setText(getString(R.string.textoPabellon) + " " + expositor.Pabellon);
        standView.setText(getString(R.string.textoStand) + " " + expositor.Stand);

        // A stand that is blank after trimming hides the stand line instead of showing the label
        // followed by nothing.
        if (expositor.Stand.trim().equals(""))
            standView.setVisibility(View.GONE);

        String url = expositor.Web;
        if (!url.toLowerCase().startsWith("http"))
            url = "http://" + url;
        webView.setText(expositor.Web);
        webView.setPaintFlags(webView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        webView.setOnClickListener(new WebLinkClickListener(this, url));

        final String mailLink = "mailto:" + expositor.Email;
        emailView.setText(expositor.Email);
        emailView.setPaintFlags(emailView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        emailView.setOnClickListener(new MailLinkListener(this, mailLink));

        final String phoneLink = "tel:" + expositor.Telefono;
        phoneView.setText(expositor.Telefono);
        phoneView.setPaintFlags(phoneView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        phoneView.setOnClickListener(new PhoneLinkListener(this, phoneLink));

        if (Config.MOSTRAS_DATOS_REDES_EXPOSITOR) {
            String link;

            if (!expositor.Linkedin.trim().equals("")) {
                linkedinView.setVisibility(View.VISIBLE);

                link = expositor.Linkedin.toLowerCase().startsWith("http") ? expositor.Linkedin : "https://www.linkedin.com/in/" + expositor.Linkedin;
                linkedinView.setOnClickListener(new WebLinkClickListener(this, link));
            } else
                linkedinView.setVisibility(View.GONE);

            if (!expositor.Twitter.trim().equals("")) {
                twitterView.setVisibility(View.VISIBLE);

                link = expositor.Twitter.toLowerCase().startsWith("http") ? expositor.Twitter : "https://twitter.com/" + expositor.Twitter;
                twitterView.setOnClickListener(new WebLinkClickListener(this, link));
            } else
                twitterView.setVisibility(View.GONE);

            if (!expositor.Facebook.trim().equals("")) {
                facebookView.setVisibility(View.VISIBLE);

                link = expositor.Facebook.toLowerCase().startsWith("http") ? expositor.Facebook : "https://facebook.com/" + expositor.Facebook;
                facebookView.setOnClickListener(new WebLinkClickListener(this, link));
            } else
                facebookView.setVisibility(View.GONE);
        }

        // The logo URL is the configured base followed by the numeric id, for example base + "42"
        // for exhibitor 42. Without a logo the image view keeps its layout default.
        if (expositor.TieneLogo) {
            final String imageUrl = Config.WS_EXPOSITOR_LOGO + Integer.toString(expositor.IdExpositor);

            imageLoader.displayImage(imageUrl, logoView);
        }

        // The agenda checkbox is hidden when the exhibitor has no agenda at all, or when exhibitor
        // appointments are enabled and the exhibitor's type is not among the allowed types.
        if (
                (Config.AGENDA_EXPOSITORES && !Config.TIPOS_AGENDA.contains(expositor.Tipo)) || !expositor.TieneAgenda)
            agendaCheck.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageLoader = new ImageLoader(getActivity());
        dbHelper = new PickpackDbHelper(getActivity());
        // The field is null only when the fragment was recreated from its arguments, so the
        // exhibitor is reloaded by the id saved in newInstance.
        if (expositor == null)
            expositor = (ExpositorExtendido) ExpositorViewPagerFragment.newInstance(getActivity(), getArguments().getInt("IdExpositor"), true).expositor;

        // On tablets both the favourite and the visited checkboxes are hidden, but their listeners
        // are still attached.
        if (((BaseActivity) getActivity()).isTablet) {
            favoriteCheck.setVisibility(View.GONE);
        }

        favoriteCheck.setOnClickListener(new FichaFavoritoCheckListener(this));

        if (((BaseActivity) getActivity()).isTablet) {
            visitedCheck.setVisibility(View.GONE);
        }
        visitedCheck.setOnClickListener(new FichaVisitadoCheckListener(this));

        // There are two agenda modes. In appointment mode the box is checked if any cita row
        // targets this exhibitor; the selected constant only serves to count rows. Otherwise the
        // box appears only when both the agenda and the exhibitor agenda button are enabled, and
        // it is checked if the personal agenda holds any entry for this exhibitor.
        if (Config.AGENDA_EXPOSITORES) {
            agendaCheck.setText(getString(R.string.solicitar_cita));
            List<Long> fechasAgenda = dbHelper.queryColumn(Long.class, "select 0 from cita where idcuentadestino=" + expositor.IdExpositor);

            if (fechasAgenda.size() > 0)
                agendaCheck.setChecked(true);
        } else {
            if (!(Config.TIENE_AGENDA && Config.BOTON_AGENDA_EXPOSITORES))
                agendaCheck.setVisibility(View.GONE);
            else {
                agendaCheck.setText(getString(R.string.añadir_a_mi_agenda));
                List<Long> fechasAgenda = dbHelper.queryColumn(Long.class, "select fechahora from Miagenda where idexpositor=" + expositor.IdExpositor);

                if (fechasAgenda.size() > 0)
                    agendaCheck.setChecked(true);
            }
        }

        // The listener is attached even when the checkbox was hidden above.
        agendaCheck.setOnClickListener(new AppointmentClickListener(this));

        // This runs last so the exhibitor is loaded and the checkboxes are configured before their
        // checked state is overwritten from the exhibitor's flags.
        showExpositor(expositor);

        /** Firebase Analytics */
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Records a select-content event with the exhibitor's trade name as the item name, once
        // each time the activity is created for this fragment.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Expositor");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, this.expositor.NombreComercial);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "acceso");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ficha_expositor, container, false);

        this.favoriteCheck = (CheckBox) rootView.findViewById(R.id.chkExpositorFichaFavorito);
        this.visitedCheck = (CheckBox) rootView.findViewById(R.id.chkExpositorFichaVisitado);
        this.agendaCheck = (CheckBox) rootView.findViewById(R.id.chkExpositorFichaAgendado);
        this.nameView = (TextView) rootView.findViewById(R.id.lblExpositorNombre);
        this.descriptionView = (TextView) rootView.findViewById(R.id.lblExpositorDescripcion);
        this.addressView = (TextView) rootView.findViewById(R.id.lblExpositorDireccion);
        this.postalView = (TextView) rootView.findViewById(R.id.lblExpositorCodigoPostalLocalidad);
        this.provinceView = (TextView) rootView.findViewById(R.id.lblExpositorProvincia);
        this.countryView = (TextView) rootView.findViewById(R.id.lblExpositorPais);
        this.webView = (TextView) rootView.findViewById(R.id.lblExpositorWeb);
        this.emailView = (TextView) rootView.findViewById(R.id.lblExpositorEmail);
        this.phoneView = (TextView) rootView.findViewById(R.id.lblExpositorTelefono);
        this.pavilionView = (TextView) rootView.findViewById(R.id.lblExpositorPabellon);
        this.standView = (TextView) rootView.findViewById(R.id.lblExpositorStand);

        addressLayout = (LinearLayout) rootView.findViewById(R.id.llFichaExpositorDatosDireccion);
        // The address block and the social block are shown or hidden once here from configuration.
        // showExpositor later fills the social icons only if that block is enabled.
        addressLayout.setVisibility(Config.MOSTRAS_DATOS_DIRECCION_EXPOSITOR ? View.VISIBLE : View.GONE);
        socialLayout = (LinearLayout) rootView.findViewById(R.id.llFichaExpositorRedes);
        socialLayout.setVisibility(Config.MOSTRAS_DATOS_REDES_EXPOSITOR ? View.VISIBLE : View.GONE);

        facebookView = (ImageView) rootView.findViewById(R.id.ivFichaExpositorFacebook);
        twitterView = (ImageView) rootView.findViewById(R.id.ivFichaExpositorTwitter);
        linkedinView = (ImageView) rootView.findViewById(R.id.ivFichaExpositorLinkedin);

        // Stand and pavilion lines can be turned off globally. showExpositor may additionally hide
        // the stand line when it is blank.
        if (!Config.MOSTRAR_STAND)
            standView.setVisibility(View.GONE);

        if (!Config.MOSTRAR_PABELLON)
            pavilionView.setVisibility(View.GONE);

        this.logoView = (ImageView) rootView.findViewById(R.id.imgExpositorLogoFicha);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("test", "test");
    }
}
