/*
 * Opens a finished document download with an app that can view it. When a completed download is
 * broadcast, it asks DownloadManager about that id. If the status is successful, it reads the
 * local file path and media type and starts a view intent through the owning fragment. Below
 * Honeycomb it only shows a toast saying the file was downloaded. The cursor is closed at the end
 * and on the early return for a detached fragment.
 */
package es.rentador.pickpack;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;

class DownloadCompleteReceiver extends BroadcastReceiver {
    final DocsFragment fragment;

    DownloadCompleteReceiver(DocsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            DownloadManager.Query query = new DownloadManager.Query();
            // Queries the id in the broadcast, which names the download that completed.
            query.setFilterById(downloadId);
            Cursor c = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);

            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        String path = "";
                        // A null local URI leaves the path empty, so the view intent then points
                        // at an empty file path.
                        if (uriString != null) {
                            path = new File(Uri.parse(uriString).getPath()).getAbsolutePath();
                        }

                        String mimeString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Mostramos el archivo con una app adecuada
                        try {
                            // Me aseguro que el fragmento siga vivo
                            if (!fragment.isAdded()) {
                                // A fragment that is no longer attached cannot start activities,
                                // so the cursor is closed and nothing is shown.
                                c.close();
                                return;
                            }

                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            File f = new File(path);
                            i.setDataAndType(Uri.fromFile(f), mimeString);

                            fragment.startActivity(i);
                        } catch (Exception e) {
                            // This runs when no installed app handles the file's type, since
                            // startActivity then throws.
                            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_hay_app_para_abrir_archivo), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.fichero_descargado), Toast.LENGTH_LONG).show();
                    }

                }
            }
            c.close();
        }
    }
}
