/*
 * Filters the document list as the user types. Each change matches the text against title or
 * description and gives the list a new adapter.
 */
package es.rentador.pickpack;

import android.support.v7.widget.SearchView;

import es.rentador.pickpack.model.Doc;

class DocSearchTextListener implements SearchView.OnQueryTextListener {
    final DocsFragment fragment;

    DocSearchTextListener(DocsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, since each change has already filtered the list; false leaves
        // it to SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Single quotes are doubled so they stay inside the SQL string literal, e.g. "O'Neil"
        // becomes "O''Neil". The highlight takes the text as typed.
        fragment.searchText = newText;
        String quoted = newText.replace("'", "''");

        // "where 1=1" lets this clause start with "and". Empty text gives '%%', which matches
        // every row with a non-null title or description.
        String adds = " and (titulo like '%" + quoted + "%' " +
                      "or descripcion like '%" + quoted + "%' )";

        fragment.docs = fragment.database.query(Doc.class,
                                                " where 1=1 " + adds,
                                                " order by fechadoc desc ");

        DocsFragment.DocAdapter adapter = fragment.new DocAdapter(fragment.getActivity(),
                                            R.layout.row_docs,
                                            fragment.docs);
        fragment.listView.setAdapter(adapter);

        return true;
    }
}
