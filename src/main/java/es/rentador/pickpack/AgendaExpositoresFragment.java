/*
 * Shows the event agenda as a pager with one page per event day, each page built by
 * AgendaFragment.newInstance. onActivityCreated rebuilds the day labels and dates from
 * Config.FECHA_EVENTO up to Config.FECHA_EVENTO_FIN, attaches the pager adapter, moves to the day
 * of the appointment given by citaId, and shows an explanatory dialog until the user opts out. The
 * inner adapter reads dayTitles, dates, tabTitles and showByDate from this fragment, so those
 * fields must be filled before setAdapter is called. onDestroy unlocks the drawer and puts back
 * the app name as the action bar title.
 */
package es.rentador.pickpack;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import es.rentador.pickpack.model.Cita;
import es.rentador.pickpack.model.PickpackDbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AgendaExpositoresFragment extends Fragment {
	
	ViewPager viewPager;
	PagerTabStrip tabStrip;
	private String[] dayTitles;
	private ActionBar actionBar;;
	private String title;
	PickpackDbHelper dbHelper;
	private List<Date> dates = new ArrayList<Date>();
	/**
	 * One day in milliseconds (86,400,000), which is small enough for an int; it is the step of
	 * the day loop.
	 */
	int dayMillis = 24 * 60 * 60 * 1000;
	/**
	 * The event bounds are read once, when the instance is constructed.
	 */
	long startMillis = Config.FECHA_EVENTO.getTime();
	long endMillis = Config.FECHA_EVENTO_FIN.getTime();
	List<String> dayLabels = new ArrayList<String>();
	List<String> tabTitles = new ArrayList<String>();
	/**
	 * A value of 0 means there is no appointment to preselect.
	 */
	private int citaId = 0;
	/**
	 * When true, pages are days; when false, getItem takes a status title by page index instead.
	 */
	boolean showByDate = true;

	public static AgendaExpositoresFragment newInstance(Context context, int citaId) {
		AgendaExpositoresFragment f = new AgendaExpositoresFragment();
		// citaId is set on the field directly, not through an arguments bundle.
		f.citaId = citaId;
		return f;
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	
		// La base de datos
		new PickpackDbHelper(getActivity()).getDatabase();
		title = getString(R.string.opcion_mi_agenda);
		// A rebuilt view (a refresh detaches and attaches this instance) makes the lists again.
		dayLabels.clear();
		dates.clear();
		tabTitles.clear();
		// The end is exclusive. If the end is exactly two days after the start there are two
		// pages; if it is two and a half days after, there are three.
		for (long d=startMillis; d < endMillis; d += dayMillis) {
			String title = new SimpleDateFormat("dd MMM").format(new Date(d));
			dayLabels.add(title);
			dates.add(new Date(d));
		}
		// This array sets both the page count and the page titles.
		dayTitles = dayLabels.toArray(new String[dayLabels.size()]);

		dbHelper = new PickpackDbHelper(getActivity());

		// The three status titles are used only when showByDate is false.
		tabTitles.add(getActivity().getString(R.string.pendientes));
		tabTitles.add(getActivity().getString(R.string.aceptadas));
		tabTitles.add(getActivity().getString(R.string.rechazadas));

		
		actionBar = ((BaseActivity)getActivity()).getSupportActionBar();
		
		AgendaPagerAdapter adapter = new AgendaPagerAdapter(getChildFragmentManager());
		// Both views are looked up through the activity rather than through this fragment's
		// returned view.
		tabStrip = (PagerTabStrip) getActivity().findViewById(R.id.pager_tab_stripAgendaExpositores);
		viewPager = (ViewPager) getActivity().findViewById(R.id.pagerAgendaConExpositores);
		viewPager.setAdapter(adapter);
		
		if(citaId!=0)
		{
			List<Cita> listaCitas = dbHelper.query(Cita.class, " where idcita=" + citaId, "");
			if(listaCitas.size()>0)
			{
				Cita cita = listaCitas.get(0);
				// The stored time is shown unshifted, so its day is taken in GMT.
				SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM");
				dayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				String strDiaCita= dayFormat.format(cita.Inicio);
				// If the appointment's day is outside the event range, indexOf returns -1 and the
				// pager stays where it is.
				if(dayLabels.indexOf(strDiaCita)!= -1)
				{
					viewPager.setCurrentItem(dayLabels.indexOf(strDiaCita));
				}
			}
		}
		
		SharedPreferences prefs = getActivity().getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
		// The dialog appears on every visit until the checkbox is ticked and the flag is saved.
		if(!prefs.getBoolean("no_mostrar_mensaje_citas", false))
		{
			Dialog dialog = new Dialog(getActivity());
			dialog.setTitle(R.string.opcion_agenda);
			if(Config.TIENE_NETWORKING_CHECK_CITAS)
				dialog.setContentView(R.layout.dialog_explica_matchmakingcheck);
			else
				dialog.setContentView(R.layout.dialog_explica_citas);
			Button btnExitFirstTime = (Button) dialog
					.findViewById(R.id.btnDialogoExplicaAgendaAceptar);
			final CheckBox chkNoMostrar = (CheckBox) dialog.findViewById(R.id.chkExplicaCitasNoMostrar);
			final SharedPreferences preferences = prefs;
			final Dialog dialogo = dialog;
			btnExitFirstTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean checked = chkNoMostrar.isChecked();
					// The flag is written only when the box is checked, and the dialog is
					// dismissed either way.
					if(checked)
						preferences.edit().putBoolean("no_mostrar_mensaje_citas", true).commit();
					dialogo.dismiss();				
				}
			});
			dialog.show();				
		}
    }
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing the menu drops items that other fragments added, so only the agenda title is
		// shown.
		menu.clear();
		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
		super.onCreateOptionsMenu(menu, inflater);
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_agenda_expositores_viewpager, null, false);
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	((MainActivity)getActivity()).unlockDrawer();
    	// This relies on onActivityCreated having set actionBar.
    	actionBar.setTitle(getString(R.string.app_name));
    }
    
	@Override
	public void onDestroyView() {
		// Hiding the menu stops this fragment's options from lingering while its view is torn
		// down.
		setMenuVisibility(false);
		super.onDestroyView();
	}
	
	@SuppressLint("SimpleDateFormat")
	class AgendaPagerAdapter extends FragmentStatePagerAdapter {

		public AgendaPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return dayTitles.length;
		}

		/**
		 * Returning POSITION_NONE makes notifyDataSetChanged discard and rebuild every page.
		 */
		@Override
		public int getItemPosition (Object object) {
			// recreate the pages on every data change
			return POSITION_NONE;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public Fragment getItem(int position) {
			// An epoch date and an empty status are passed for whichever mode is not in use.
			Date fecha = new Date(0);
			String estado = "";
			if(showByDate)
				fecha = dates.get(position);
			else
				estado = tabTitles.get(position);
			return AgendaFragment.newInstance(fecha, estado, showByDate, citaId);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// For positions from 0 to getCount()-1, the modulo gives back the position itself.
			return dayTitles[position % dayTitles.length].toUpperCase();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	  outState.putString("test", "test");
	  super.onSaveInstanceState(outState);
	}
}
