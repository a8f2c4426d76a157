package br.com.renlavio.ceo.fragment.produtos;

import br.com.renlavio.ceo.fragment.BaseFragment;

/**
 * The screens of the product groups report.
 */
public abstract class ProdutoGrupoBaseFragment extends BaseFragment {
}
