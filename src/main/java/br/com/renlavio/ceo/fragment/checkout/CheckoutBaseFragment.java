package br.com.renlavio.ceo.fragment.checkout;

import br.com.renlavio.ceo.fragment.BaseFragment;

/**
 * The screens of the cash register report.
 */
public abstract class CheckoutBaseFragment extends BaseFragment {
}
