/*
 * Handles a tapped module on the floor plan by finding exhibitors with that stand and updating
 * PlanoFragment's controls. One match stores it as selectedExpositor and shows the button with its
 * trade name. Several matches show a spinner listing them, whose item listener gets the match
 * list. No match hides the button.
 */
package es.rentador.pickpack;

import android.view.View;
import android.widget.ArrayAdapter;

import es.rentador.pickpack.model.Expositor;
import es.rentador.pickpack.model.Modulo;

import java.util.List;

class StandSelectionListener implements PlanoView.OnModuloSelectedListener {
  final PlanoFragment planoFragment;

  StandSelectionListener(PlanoFragment planoFragment) {
    this.planoFragment = planoFragment;
  }

  @Override
  public void onModuloSelected(Modulo modulo) {
      // By default the stand must equal the module name exactly.
      String where = " where stand='"+modulo.Nombre+"' ";
      //Gestión de nombres con stand doble (separados por -)
      if (modulo.Nombre.contains("-")){
          // For a double stand such as "A10-A11", only the first part is searched, as stand like
          // '%A10%'.
          String[] nombres = modulo.Nombre.split("-");
          //Ponemos .contains en lugar de igual, para pillar las A10S, C33S, etc.
          where = " where stand like '%"+nombres[0]+"%'";
      }
      List<Expositor> lista = planoFragment.dataSource.query(Expositor.class, where, "");

      if (lista.size() == 1) {
          // Un módulo -> muestra el expositor
          planoFragment.selectedExpositor = lista.get(0);
          planoFragment.planoButton.setText(planoFragment.selectedExpositor.NombreComercial);
          planoFragment.planoButton.setVisibility(View.VISIBLE);
      } else if (lista.size() > 1) {
          // Varios módulos -> selector
          planoFragment.selectedExpositor = null;
          planoFragment.planoButton.setText("");
          planoFragment.planoButton.setVisibility(View.GONE);
          planoFragment.standSpinner.setVisibility(View.VISIBLE);
          // Slot 0 holds the select-exhibitor prompt and the names follow in list order, so lista
          // item k is at spinner position k+1.
          String[] listaNombres = new String[lista.size() + 1];
          listaNombres[0] = planoFragment.getString(R.string.seleccione_expositor);
          int i = 1;
          for (Expositor exposi : lista) {
              listaNombres[i] = exposi.NombreComercial;
              i++;
          }
          ArrayAdapter<String> adapter = new ArrayAdapter<String>(planoFragment.getActivity(), R.layout.simple_dropdown_item_1line, listaNombres);
          planoFragment.standSpinner.setAdapter(adapter);
          planoFragment.standSpinner.setOnItemSelectedListener(new ExpositorSpinnerListener(this, lista));
          // Returns early so the spinner stays visible; the other branches fall through to hide
          // it.
          return;
      } else {
          // Selección vacía
          planoFragment.selectedExpositor = null;
          planoFragment.planoButton.setText("");
          planoFragment.planoButton.setVisibility(View.GONE);
      }

      planoFragment.standSpinner.setVisibility(View.GONE);
  }
}
