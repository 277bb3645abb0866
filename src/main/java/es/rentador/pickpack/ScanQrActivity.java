package es.rentador.pickpack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Ventana de escaner de QR (Config.SCAN_REQUEST_CODE): takes a picture with the camera app and
 * finishes with RESULT_OK and the text of the QR code in it as extra "codigo". With no QR in the
 * picture, or when the user backs out, it finishes with no result.
 */
public class ScanQrActivity extends Activity {

	private static final int CAMERA = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA && resultCode == RESULT_OK && data != null)
		{
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			try {
				String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(width, height, pixels)))).getText();
				setResult(RESULT_OK, new Intent().putExtra("codigo", code));
			} catch (ReaderException e) {
				// Sin QR en la foto: no hay resultado
			}
		}
		finish();
	}
}
