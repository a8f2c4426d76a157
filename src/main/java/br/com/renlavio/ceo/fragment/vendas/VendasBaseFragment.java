package br.com.renlavio.ceo.fragment.vendas;

import br.com.renlavio.ceo.fragment.BaseFragment;

/**
 * The screens of the sales report.
 */
public abstract class VendasBaseFragment extends BaseFragment {
}
