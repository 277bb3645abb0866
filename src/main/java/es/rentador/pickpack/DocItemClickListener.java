/*
 * Starts a DownloadManager download of the tapped document into the app's external Downloads
 * folder, under a name guessed from its URL and MIME type. The id it records in the fragment goes
 * with DownloadCompleteReceiver, which opens the file once the download finishes.
 */
package es.rentador.pickpack;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Toast;

class DocItemClickListener implements AdapterView.OnItemClickListener {
    final DocsFragment fragment;

    DocItemClickListener(DocsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes fragment.docs, so that list must still hold the documents the
        // adapter shows.
        String path = fragment.docs.get(position).Url;
        String mime = fragment.docs.get(position).MIMEType;

        // Documents with a null or blank Url are ignored.
        if (path == null || path.trim().equals("")) {
            return;
        }

        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.descargando),
                       Toast.LENGTH_LONG).show();

        fragment.downloadManager = (DownloadManager) fragment.getActivity().
                getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(path);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setMimeType(mime);
        // guessFileName takes the last path segment, so a URL ending in /plan.pdf with type
        // application/pdf is saved as plan.pdf.
        request.setDestinationInExternalFilesDir(fragment.getActivity(),
                                                 Environment.DIRECTORY_DOWNLOADS,
                                                 URLUtil.guessFileName(path, null, mime));

        // Only the latest id is kept; each tap overwrites it. The completion receiver looks up the
        // id its broadcast carries.
        fragment.downloadId = fragment.downloadManager.enqueue(request);
    }
}
