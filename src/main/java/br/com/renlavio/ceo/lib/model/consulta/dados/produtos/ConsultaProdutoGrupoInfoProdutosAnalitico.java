/*
 * Builds one parameterized statement that sums, for each sold product, the quantity and the net
 * value (quantity times unit price, minus discount, plus surcharge), with the group columns taken
 * from either the subgroup or the group table. getSQL fills mParametros as a side effect, and
 * getParametros calls getSQL first so that the values match the current filters.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.produtos;

import br.com.renlavio.ceo.lib.model.PeriodoData;
import br.com.renlavio.ceo.lib.tipo.TiposComum;

import java.util.ArrayList;
import java.util.List;

/**
 * The products sold in the period with the summary's filters, by their group or subgroup (as
 * ProdutoTipoGrafico says; -9999 "Sem Grupo" for none), most sold first.
 */
public class ConsultaProdutoGrupoInfoProdutosAnalitico extends ConsultaProdutoGrupoBase {

    /**
     * %1$s is the alias PGS or PG, %2$s the order conditions and %3$s the company condition. A
     * product with no subgroup gets -9999 in both id columns. ORDER BY 5, 6 DESC sorts by group
     * name, then by largest quantity.
     */
    private static final String SQL = "SELECT P.ID, P.DESCRICAO, COALESCE(PGS.ID, -9999) SUBGRUPO_ID, " +
            "COALESCE(%1$s.ID, -9999) GRUPO_ID, COALESCE(%1$s.DESCRICAO, 'Sem Grupo') GRUPO_DESCRICAO, " +
            "SUM(PED_IT.QUANTIDADE) QUANTIDADE, SUM(PED_IT.QUANTIDADE * PED_IT.VALOR_UNITARIO - PED_IT.VALOR_DESCONTO + PED_IT.VALOR_ACRESCIMO) VALOR_TOTAL " +
            "FROM PEDIDO_ITEM PED_IT INNER JOIN PEDIDO PED ON (PED.ID = PED_IT.FK_PEDIDO) " +
            "INNER JOIN PRODUTO P ON (P.ID = PED_IT.FK_PRODUTO) " +
            "LEFT JOIN PRODUTO_SUBGRUPO PGS ON (PGS.ID = P.FK_PRODUTO_SUBGRUPO) " +
            "LEFT JOIN PRODUTO_GRUPO PG ON (PG.ID = PGS.FK_PRODUTO_GRUPO) " +
            "WHERE 1 = 1%2$s%3$s GROUP BY 1, 2, 3, 4, 5 ORDER BY 5, 6 DESC";

    /**
     * Rebuilt on every getSQL and excluded from serialization.
     */
    private transient Object[][] mParametros;

    @Override
    public String[] getSQL() {
        List<Object> parametros = new ArrayList<>();
        String pedidos = getFiltroPedidos(new PeriodoData(getDataIni(), getDataFim()), parametros);
        // The company value is added last because its marker (%3$s) follows every marker of the
        // order conditions.
        if (getEmpresaId() != 0) {
            parametros.add(getEmpresaId());
        }
        mParametros = new Object[][]{parametros.toArray()};
        return new String[]{String.format(SQL, getProdutoTipoGrafico() == TiposComum.ProdutoTipoGrafico.POR_SUBGRUPO ? "PGS" : "PG",
                pedidos, getEmpresaId() == 0 ? "" : " AND PED.FK_EMPRESA = ?")};
    }

    @Override
    public Object[][] getParametros() {
        getSQL();
        return mParametros;
    }
}
