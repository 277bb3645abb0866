/*
 * Handles cancellation of the accreditation association dialog by removing the
 * AccreditationFragment that opened it.
 */
package es.rentador.pickpack;

class ConfirmCancelListener implements es.rentador.pickpack.AsociarAcreditacionDialog.CancelCallback {
    final AccreditationFragment fragment;

    ConfirmCancelListener(AccreditationFragment accreditationFragment) {
        super();
        fragment = accreditationFragment;
    }

    @Override
    public void onCancel() {
        fragment.removeFragment();
    }
}
