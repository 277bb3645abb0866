/*
 * Shows the news screen for a logged-in networking profile, which is the exhibitors and
 * participants whose sectors or interests match the stored profile. onCreateView inflates the
 * layout and keeps the two section containers. onActivityCreated runs after that, so it can use
 * those containers. It either sends the user to login or queries the local database and embeds a
 * child list fragment for each section that has matches. onCreateOptionsMenu then applies the
 * title captured in onActivityCreated.
 */
package es.rentador.pickpack.networking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import es.rentador.pickpack.BaseActivity;
import es.rentador.pickpack.Config;
import es.rentador.pickpack.ExhibitorListFragment;
import es.rentador.pickpack.MainActivity;
import es.rentador.pickpack.R;
import es.rentador.pickpack.model.Expositor;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.networking.Participante;
import es.rentador.pickpack.model.networking.Perfil;

public class NovedadesFragment extends Fragment {
    private PickpackDbHelper database;
	private View rootView;
	private String title = "";
    private LinearLayout expositoresLayout;
    private LinearLayout participantesLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and can set this screen's title.
        setHasOptionsMenu(true);
        title = getString(R.string.opcion_novedades);
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        database = new PickpackDbHelper(getActivity());

        // A profile id of 0 means no networking session, so the screen removes itself and opens
        // LoginActivity instead of querying.
        if (Config.ID_PERFIL_NETWORKING == 0)
        {
            Toast.makeText(getActivity(), getString(R.string.need_login), Toast.LENGTH_LONG).show();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
        else {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Novedades");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Novedades");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "acceso");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            //Cargar Expositores
            Perfil perfil = database.query("select * from perfil LIMIT 1", Perfil.class).get(0);

            // Only the count of this result is used; ExhibitorListFragment receives the sector and
            // does its own loading.
            List<Expositor> expositores = database.query(Expositor.class, " where tipo<>4 and " + "sector" + " like '%" + escapeSql(perfil.Sector) + "%'", " order by idexpositor desc LIMIT 10000");
            if (expositores.size() > 0) {
                // expositoresLayout was assigned in onCreateView, which runs before
                // onActivityCreated.
                expositoresLayout.setVisibility(View.VISIBLE);
                ExhibitorListFragment expositorFragment = ExhibitorListFragment.newInstance(perfil.Sector);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fichaNovedadesExpositoresContainer, expositorFragment)
                        .commit();
            } else
                expositoresLayout.setVisibility(View.GONE);

            //Cargar Fragmento Participantes
            String searchString = "";
            // Each comma-separated subsector becomes one LIKE clause, joined with "or". For
            // example, "A,B" gives " areasinteres like '%A%' or  areasinteres like '%B%'".
            String[] sectores = perfil.SubSector.split(",");
            for (String searchItem : sectores) {
                searchString = searchString.concat(searchString.equals("") ? "" : " or ").concat(" " + "areasinteres" + " like '%" + escapeSql(searchItem) + "%'");
            }
            // split removes trailing empty strings, so a subsector such as "," yields no items and
            // the filter falls back to matching every row.
            if (searchString.equals(""))
                searchString = "1=1";
            // The filter is wrapped in parentheses so its "or" terms stay grouped under the
            // leading "1=1 and".
            List<Participante> participantes = database.query(Participante.class, " where  1=1 and  (" + searchString + ")", " order by idperfil desc LIMIT 10000 ");
            if (participantes.size() > 0) {
                participantesLayout.setVisibility(View.VISIBLE);
                // The child fragment gets the same filter text, so its list matches the count
                // checked here.
                ParticipantesFragment participantesFragment = ParticipantesFragment.newForSearch(searchString);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fichaNovedadesParticipantesContainer, participantesFragment)
                        .commit();
            }
            else
                participantesLayout.setVisibility(View.GONE);

        }

    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Example: O'Neil becomes O''Neil, which the SQL parser reads back as a single quote
        // inside '%...%'.
        return value == null ? null : value.replace("'", "''");
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops items added by the activity or other fragments, so this screen shows only the
		// title bar.
		menu.clear();
        ((MainActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_novedades, container,
				false);

        expositoresLayout = (LinearLayout) rootView.findViewById(R.id.llNovedadesExpositores);
        participantesLayout = (LinearLayout) rootView.findViewById(R.id.llNovedadesParticipantes);
		return rootView;
	}
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle is written to on every save, so the saved state is never empty.
        outState.putString("test", "test");
    }
}
