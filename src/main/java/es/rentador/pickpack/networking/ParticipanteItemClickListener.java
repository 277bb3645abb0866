/*
 * Row tap handler for the participants list: it either opens the conversation straight away or
 * toggles the row's extra-details panel, deciding from the row's own views rather than from the
 * data.
 */
package es.rentador.pickpack.networking;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.rentador.pickpack.R;

class ParticipanteItemClickListener implements AdapterView.OnItemClickListener
{


    final ParticipantesFragment fragmento;
    
    ParticipanteItemClickListener (ParticipantesFragment parFrag)
    {
	fragmento = parFrag;
    }
    
    
    @Override
    public void onItemClick (AdapterView<?> adapter, View v, int pos, long id)
    {
	LinearLayout llMasDatos = (LinearLayout)v.findViewById(R.id.llParticipanteMasDatos);

	Button btnIrExpositor = (Button)v.findViewById(R.id.btnParticipanteIRaExpositor);
	TextView lblIntereses = (TextView)v.findViewById(R.id.lblParticipanteAreasInteres);

	// Si no tiene intereses y no es expositor, vamos directamente a la conversacion
	if (lblIntereses.getText().toString().trim().equals("") && btnIrExpositor.getVisibility()!=View.VISIBLE)
	{
	    // performClick runs the conversation button's own listener, so the chat opens by the same
	    // path as tapping that button.
	    Button btnIrConversacion = (Button)	v.findViewById(R.id.btnParticipanteIRaConversacion);
	    btnIrConversacion.performClick();
	}
	else
	    llMasDatos.setVisibility ( llMasDatos.getVisibility()==View.GONE?View.VISIBLE:View.GONE);		
    }
    
}
