/*
 * Builds the SQL that lists sales orders one per row, with number, total, status, movement date,
 * and company, client and salesperson names. The list can be narrowed by optional company, client,
 * status, origin, situation and date filters held in ConsultaVendasBase. getSQL replaces the colon
 * placeholders in the fixed SQL text with the movement-date column chosen by ConsultaFieldCompat
 * and with predicates from the getFiltro helpers. Each helper falls back to "1 = 1" when its
 * filter is unset, so the AND chain stays valid.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.vendas;

import br.com.futura.lib.FuturaLibUtils;
import br.com.futura.lib.tipo.TiposPedido;
import br.com.renlavio.ceo.lib.core.ConsultaFieldCompat;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.PeriodoData;
import br.com.renlavio.ceo.lib.model.consulta.fieldcompat.Pedido;

public class ConsultaVendasAnalitico extends ConsultaVendasBase {

    private static final String PARAM_EMPRESA = ":EMPRESA";
    private static final String PARAM_PERIODO = ":PERIODO";
    private static final String PARAM_CLIENTE = ":CLIENTE";
    private static final String PARAM_STATUS = ":STATUS";
    private static final String PARAM_ORIGEM = ":ORIGEM";
    private static final String PARAM_SITUACAO = ":SITUACAO";
    private static final String PARAM_CAMPO_DATA = ":CAMPO_DATA";

    /**
     * Only orders whose type ordinal equals VENDA are listed. The inner join on CLI drops orders
     * without a matching client, while the left join on VEND keeps orders that have no
     * salesperson. ORDER BY 5 DESC, 2 DESC puts the newest movement date first and, within a date,
     * the highest order number.
     */
    private static final String SQL = "SELECT PED.ID," +
            "    PED.NRO_PEDIDO," +
            "    PED.TOTAL_PEDIDO," +
            "    PED.STATUS," +
            "    (" + PARAM_CAMPO_DATA + ")DATA," +
            "   (EMP.ID)EMPRESA_ID," +
            "    (EMP.FANTASIA)EMPRESA_FANTASIA," +
            "    (CLI.FANTASIA)CLIENTE_FANTASIA," +
            "    (VEND.FANTASIA)VENDEDOR_FANTASIA " +
            "FROM PEDIDO PED " +
            "INNER JOIN TIPO_PEDIDO TP   ON (TP.ID = PED.FK_TIPO_PEDIDO) " +
            "INNER JOIN CADASTRO    EMP  ON (EMP.ID = PED.FK_EMPRESA) " +
            "INNER JOIN CADASTRO    CLI  ON (CLI.ID = PED.FK_CADASTRO) " +
            "LEFT  JOIN CADASTRO    VEND ON (VEND.ID = PED.FK_VENDEDOR) " +
            "WHERE (TP.TIPO = " + TiposPedido.TipoPedidoTipo.VENDA.ordinal() + ")" +
            "   AND (" + PARAM_EMPRESA + ")" +
            "   AND (" + PARAM_CLIENTE + ")" +
            "   AND (" + PARAM_STATUS + ")" +
            "   AND (" + PARAM_ORIGEM + ")" +
            "   AND (" + PARAM_SITUACAO + ")" +
            "   AND (" + PARAM_PERIODO + ")" +
            " ORDER BY 5 DESC, 2 DESC";

    @Override
    public String[] getSQL() {
        // :CAMPO_DATA is replaced first, with the same column expression used inside the period
        // predicate, so the listed date and the filtered date are the same field.
        return new String[]{SQL
                .replaceAll(PARAM_CAMPO_DATA, ConsultaFieldCompat
                .getInstance()
                .get(Pedido.DATA_MOVIMENTACAO, "PED"))
                .replaceAll(PARAM_EMPRESA, getFiltroEmpresa())
                .replaceAll(PARAM_CLIENTE, getFiltroCliente())
                .replaceAll(PARAM_STATUS, getFiltroStatus())
                .replaceAll(PARAM_ORIGEM, getFiltroOrigem())
                .replaceAll(PARAM_SITUACAO, getFiltroSituacao())
                .replaceAll(PARAM_PERIODO, ConsultaUtils.getFiltroPeriodo(ConsultaFieldCompat
                        .getInstance()
                        .get(Pedido.DATA_MOVIMENTACAO, "PED"),
                        new PeriodoData(getDataIni(), getDataFim())))
        };
    }

    /**
     * Here the company is matched on PED.FK_EMPRESA directly; zero disables the filter.
     */
    public String getFiltroEmpresa() {
        return getEmpresaId() == 0 ? "1 = 1" : "PED.FK_EMPRESA = " + getEmpresaId();
    }

    private String getFiltroCliente() {
        return getClienteId() == 0 ? "1 = 1" : "PED.FK_CADASTRO = " + getClienteId();
    }

    private String getFiltroOrigem() {
        return getPedidoOrigem() == null ? "1 = 1" : "PED.ORIGEM = " + getPedidoOrigem().ordinal();
    }

    private String getFiltroSituacao() {
        return getSituacaoId() == 0 ? "1 = 1" : "PED.FK_PEDIDO_SITUACAO = " + getSituacaoId();
    }

    /**
     * An empty status list drops the filter instead of producing an empty IN list.
     */
    private String getFiltroStatus() {
        if (getPedidoStatus().isEmpty())
            return "1 = 1";
        else
            return "PED.STATUS IN " + FuturaLibUtils.getEnumListOrdinals(getPedidoStatus());
    }

}
