package br.com.renlavio.ceo.fragment.ponto;

import br.com.renlavio.ceo.fragment.BaseFragment;

/**
 * The screens of the time clock report.
 */
public abstract class PontoBaseFragment extends BaseFragment {
}
