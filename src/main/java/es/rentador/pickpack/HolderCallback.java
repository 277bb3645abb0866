package es.rentador.pickpack;

/**
 * Resumes the agenda action once the accreditation has been linked.
 */
class HolderCallback implements AsociarAcreditacionDialog.OnAsociadaListener {

  final AsociarAcreditacionListener holder;

  HolderCallback(AsociarAcreditacionListener acrHolder) {
    holder = acrHolder;
  }

  @Override
  public void onAsociada() {

    // Una vez asociada la acreditación, simulamos un clic sobre el check de agenda
    holder.owner.fragment.agendaCheck.performClick();

  }

}
