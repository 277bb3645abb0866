/*
 * Dialog button listener that starts the camera capture intent from the fragment, with option as
 * the request code, so the result comes back to PerfilFragment.onActivityResult under that code,
 * where 0 and 1 are handled as camera captures.
 */
package es.rentador.pickpack.networking;

import android.content.DialogInterface;
import android.content.Intent;

class CameraClickListener implements DialogInterface.OnClickListener {

	final PerfilFragment perfilFragment;
	final int option;

	CameraClickListener(PerfilFragment perfilFragment, int option) {
		this.perfilFragment = perfilFragment;
		this.option = option;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		perfilFragment.startActivityForResult(camera, option);
	}

}
