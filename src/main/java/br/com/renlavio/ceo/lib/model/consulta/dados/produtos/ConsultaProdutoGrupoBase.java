/*
 * Holds the product-report filters on top of the order filters: a subgroup id and the chart mode.
 * Subclasses read the chart mode when they build their SQL.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.produtos;

import br.com.renlavio.ceo.lib.model.FiltroCampo;
import br.com.renlavio.ceo.lib.model.consulta.dados.vendas.ConsultaVendasBase;
import br.com.renlavio.ceo.lib.tipo.TiposComum;

/**
 * The order filters, the subgroup (-9999: products with none) and whether the products are
 * grouped by group or by subgroup.
 */
public abstract class ConsultaProdutoGrupoBase extends ConsultaVendasBase {

    public static final String FILTRO_KEY_PRODUTO_TIPO_GRAFICO = "produto_tipo_grafico";

    /**
     * Defaults to 0 and, unlike the chart mode, has no FiltroCampo key.
     */
    private int mSubGrupoId;

    @FiltroCampo(key = FILTRO_KEY_PRODUTO_TIPO_GRAFICO)
    private TiposComum.ProdutoTipoGrafico mProdutoTipoGrafico;

    public int getSubGrupoId() {
        return mSubGrupoId;
    }

    public void setSubGrupoId(int subGrupoId) {
        mSubGrupoId = subGrupoId;
    }

    public TiposComum.ProdutoTipoGrafico getProdutoTipoGrafico() {
        return mProdutoTipoGrafico;
    }

    public void setProdutoTipoGrafico(TiposComum.ProdutoTipoGrafico produtoTipoGrafico) {
        mProdutoTipoGrafico = produtoTipoGrafico;
    }
}
