/*
 * Calls back from the association dialog and refreshes the badge of the InicioFragment that opened
 * it.
 */
package es.rentador.pickpack;

class AssociateDoneListener implements AsociarAcreditacionDialog.OnAsociadaListener {

	final AssociateClickListener owner;
	
	AssociateDoneListener(AssociateClickListener owner) { 
		this.owner=owner; 
	}
	
	@Override
	public void onAsociada() {
		owner.owner.updateBadge();
		
	}


}
