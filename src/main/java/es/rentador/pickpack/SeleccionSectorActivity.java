/*
 * Lets the user choose favourite sectors from a multiple-choice list. onCreate loads every sector
 * with a flag for whether it appears in sectorfavorito, builds localized labels in the same order
 * and pre-checks the favourites. List position is the only link between a label and its sector.
 * Back, home and the accept button all run SaveSectorsClickListener, and a menu checkbox checks or
 * clears every row at once.
 */
package es.rentador.pickpack;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.Sector;
import es.rentador.pickpack.model.SectorExtendido;

import java.util.ArrayList;
import java.util.List;

public class SeleccionSectorActivity extends BaseActivity{

	@Override
	public void onBackPressed() {
		// Back performs the accept click, so leaving by back goes through the same save path as
		// the button.
		acceptButton.performClick();
	}

	ListView sectorList;
	Button acceptButton;
	ArrayAdapter<String> adapter;
	PickpackDbHelper database;
	/**
	 * Kept parallel to sectors: index i of both refers to the same sector.
	 */
	List<String> sectorNames = new ArrayList<String>();
	List<SectorExtendido> sectors;
	boolean allSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seleccion_sector);
		database = new PickpackDbHelper(this);
		database.getDatabase();
		String lang = AppUtils.getAppLanguage(this);
		// The language code selects the description column to sort by
		String query = " select sector.*,"
				+ "case when sectorfavorito.idsector is null then 0 else 1 end as EsFavorito "
				+ " from sector "
				+ "left join sectorfavorito "
				+ "on sector.idsector=sectorfavorito.idsector "
				+ " order by descripcion" + lang;
		sectors = database.queryTable(query, SectorExtendido.class, "", "");

		for (Sector s : sectors) {

			// Catalan and English use their own description, and any other language code falls
			// back to Spanish.
			if (lang.equals("ca"))
				sectorNames.add(s.DescripcionCa);
			else if (lang.equals("en"))
				sectorNames.add(s.DescripcionEn);
			else
				sectorNames.add(s.DescripcionEs);
		}

		sectorList = (ListView) findViewById(R.id.lvSeleccionSectores);
		acceptButton = (Button) findViewById(R.id.btnAceptarSeleccionSectores);

		sectorList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, sectorNames);
		sectorList.setAdapter(adapter);
		int selected=0;
		for (int i = 0; i < sectors.size(); i++) {
			if (sectors.get(i).EsFavorito) {
				sectorList.setItemChecked(i, true);
				selected++;
			}
		}
		// True when every sector is already a favourite, and also when there are no sectors at
		// all; onCreateOptionsMenu uses it for the initial state of the select-all item.
		allSelected = selected == sectors.size() ? true : false;

		acceptButton.setOnClickListener(new SaveSectorsClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.seleccion_sector, menu);
		if (allSelected) {
			menu.findItem(R.id.chkMarcarTodas).setChecked(true);
			menu.findItem(R.id.chkMarcarTodas)
					.setIcon(
							getResources().getDrawable(
									android.R.drawable.checkbox_on_background));
		} else {

			menu.findItem(R.id.chkMarcarTodas)
					.setIcon(
							getResources().getDrawable(
									android.R.drawable.checkbox_off_background));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			// Home also goes through the accept button, like back.
			acceptButton.performClick();
			break;
		case R.id.chkMarcarTodas:

			// The item's checked state is flipped here and the icon follows it; every row is then
			// set to that new state.
			item.setChecked(!item.isChecked());
			if (item.isChecked())
				item.setIcon(getResources().getDrawable(
						android.R.drawable.checkbox_on_background));
			else
				item.setIcon(getResources().getDrawable(
						android.R.drawable.checkbox_off_background));
			for (int i = 0; i < sectors.size(); i++) {
				sectorList.setItemChecked(i, item.isChecked());
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}
}
