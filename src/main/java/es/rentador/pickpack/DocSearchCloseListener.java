/*
 * Restores the full document list when the search box closes. It clears the search text, reloads
 * every document newest first and gives the list a new adapter.
 */
package es.rentador.pickpack;

import android.support.v7.widget.SearchView;

import es.rentador.pickpack.model.Doc;

class DocSearchCloseListener implements SearchView.OnCloseListener {
    final DocsFragment fragment;

    DocSearchCloseListener(DocsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onClose() {
        fragment.searchText = "";

        fragment.docs = fragment.database.query(Doc.class,
                                                " ",
                                                " order by fechadoc desc ");

        DocsFragment.DocAdapter adapter = fragment.new DocAdapter(fragment.getActivity(),
                                            R.layout.row_docs,
                                            fragment.docs);

        fragment.listView.setAdapter(adapter);
        // Returning false lets the SearchView carry out its own close handling.
        return false;
    }
}
