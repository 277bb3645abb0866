package es.rentador.pickpack.networking;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Picks the photo (option 0) or logo (option 1) from the gallery; the result comes back to
 * PerfilFragment.onActivityResult as SELECT_PHOTO (2) or SELECT_LOGO (3).
 */
class GalleryClickListener implements DialogInterface.OnClickListener {

	final PerfilFragment perfilFragment;
	final int option;

	GalleryClickListener(PerfilFragment perfilFragment, int option) {
		this.perfilFragment = perfilFragment;
		this.option = option;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent gallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		perfilFragment.startActivityForResult(gallery, option + 2);
	}

}
