/*
 * Toggle filter for the participants list that uses the label's text colour as its selection
 * state. Tapping the highlighted label turns it white and reloads with no filter. Tapping any
 * other label turns all five filter labels white, highlights the tapped one, and reloads filtered
 * by its tag. Both reloads keep the current areaIndex and pass an empty search text.
 */
package es.rentador.pickpack.networking;

import android.view.View;
import android.widget.TextView;

import es.rentador.pickpack.R;

class FiltroColorClickListener implements View.OnClickListener
{
    final ParticipantesFragment fragmento;
    
    FiltroColorClickListener (ParticipantesFragment frag)
    {
	fragmento = frag;
    }
    
    @Override
    public void onClick(View v) {
	
	TextView txt = (TextView) v;
	if (txt.getCurrentTextColor() == fragmento.getResources().getColor(
		R.color.Principal)) {
	    txt.setTextColor(fragmento.getResources().getColor(R.color.White));
	    
	    fragmento.loadParticipants(fragmento.areaIndex, "", false, "");
	} else {
	    
	    fragmento.cimLabel.setTextColor(fragmento.getResources()
		    .getColor(R.color.White));
	    fragmento.foroLabel.setTextColor(fragmento.getResources().getColor(
		    R.color.White));
	    fragmento.inmonextLabel.setTextColor(fragmento.getResources().getColor(
			    R.color.White));
	    fragmento.hipLabel.setTextColor(fragmento.getResources().getColor(R.color.White));
	    fragmento.todosLabel.setTextColor(fragmento.getResources().getColor(
		    R.color.White));
	    
	    // The tapped view's tag carries the filter value passed to loadParticipants.
	    String filtro = v.getTag().toString();
	    txt.setTextColor(fragmento.getResources().getColor(R.color.Principal));
	    
	    fragmento.loadParticipants(fragmento.areaIndex, filtro, false, "");
	}
    }
    
}
