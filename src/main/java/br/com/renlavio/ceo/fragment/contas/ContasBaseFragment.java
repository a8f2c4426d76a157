package br.com.renlavio.ceo.fragment.contas;

import br.com.renlavio.ceo.fragment.BaseFragment;

/**
 * The screens of the receivables and payables report.
 */
public abstract class ContasBaseFragment extends BaseFragment {
}
