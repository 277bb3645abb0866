/*
 * Shows the user's accreditation: the contact name, code and QR image stored in the Config.PACKAGE
 * SharedPreferences. onCreateView inflates the layout and keeps the three views in package fields.
 * onActivityCreated runs after it and fills them, so those fields must be set first. When no code
 * is stored, the fragment either removes itself and opens LoginActivity, or shows an
 * AsociarAcreditacionDialog. In that dialog, CredentialsCallback fills the views after association
 * and ConfirmCancelListener removes this fragment on cancel, both reaching its fields and
 * removeFragment directly.
 */
package es.rentador.pickpack;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.networking.LoginActivity;

public class AccreditationFragment extends Fragment {
     ImageLoader imageLoader;
    TextView nameText;
    TextView localizerText;
    ImageView qrImage;
    /**
     * Called by ConfirmCancelListener when the association dialog is cancelled; commit() schedules
     * the removal instead of running it at once.
     */
    void removeFragment(){
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The same preferences object is handed to CredentialsCallback, which reads the values
        // again after association.
        final SharedPreferences sp=getActivity().getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
        String rentadorCode=sp.getString("RentadorCode","");
        String nombreContacto=sp.getString("NombreContacto","");

        // A code that is empty or only spaces means no accreditation has been stored yet.
        if(rentadorCode.trim().equals("")){
            //No nos hemos logeado todavía

            if(Config.TIENE_NETWORKING){
               // With networking on, only profile id 0 leads to the login screen; with any other
               // id nothing happens here and the views below stay empty, because the code is
               // blank.
               if(Config.ID_PERFIL_NETWORKING==0){
                   //No hay datos de login, que mostrar
                   Toast.makeText(getActivity(), getString(R.string.need_login), Toast.LENGTH_LONG).show();
                   getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                   // The return skips filling the views, since this fragment has just been
                   // removed.
                   startActivity(new Intent(getActivity(), LoginActivity.class));
                   return;

               }
            }else{

                //SOLICITAR CODIGO ACREDITACION
                if(AppUtils.isNetworkAvailable(getActivity())){
                    // The dialog receives the current blank code. Its listener fills the views
                    // once association succeeds, and its cancel callback removes this fragment.
                    AsociarAcreditacionDialog aad = new AsociarAcreditacionDialog(getActivity() , rentadorCode );
                    aad.setTitle(getString(R.string.asociar_acreditacion));
                    aad.setListener(new CredentialsCallback(this, sp));
                    aad.setCancelCallback(new ConfirmCancelListener(this));
                    aad.show();
                }else{
                    // Offline, only a toast is shown and the fragment stays with empty views.
                    Toast.makeText(getActivity(), getString(R.string.internet_requerido), Toast.LENGTH_LONG).show();
                }
            }

        }
        // Unlike the check above, this one does not trim, so a code of only spaces both takes the
        // branch above and is written into the views.
        if(!rentadorCode.equals("")){

            nameText.setText(nombreContacto);
            localizerText.setText(rentadorCode);


        }
        // The QR URL is read independently of the code, so a stored QR is shown even when the code
        // is blank. imageLoader stays null when no QR is stored.
        String qrUrl=sp.getString("QR","");
        if (!qrUrl.equals("")) {
            imageLoader = new ImageLoader(getActivity());
            imageLoader.displayImage(qrUrl, qrImage);

        }

    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu drops items added by other screens before the action bar is set to a
        // plain titled bar.
        menu.clear();
        ((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.opcion_acreditacion));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_acreditacion, null);
        qrImage=(ImageView)result.findViewById(R.id.imgAcreditacionQR);
        qrImage.setOnClickListener(null);

        nameText=(TextView)result.findViewById(R.id.lblAcreditacionNombre);
        localizerText=(TextView)result.findViewById(R.id.lblAcreditacionLocalizador);
        return result;
    }

}
