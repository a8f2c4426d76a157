/*
 * Builds the one SQL statement behind a per-product breakdown of sales quantities and values for a
 * single product subgroup. The breakdown can be narrowed by company, client, status, origin,
 * situation and a date window. The SQL text lives in the RegistroSubgrupo enum with colon
 * placeholders. getSQL calls getSQLSubgrupo, which swaps each placeholder for a predicate built by
 * the getFiltro helpers from the inherited filter state. The date window comes either from a
 * PeriodoConsulta preset or from the custom dates, and setPeriodoConsulta copies whichever applies
 * into dataIni and dataFim before getSQL reads them.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.produtos;

import br.com.futura.lib.FuturaLibUtils;
import br.com.futura.lib.tipo.TiposPedido;
import br.com.renlavio.ceo.lib.core.ConsultaFieldCompat;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.PeriodoData;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.fieldcompat.Pedido;
import br.com.renlavio.ceo.lib.model.consulta.interfaces.IConsultaPeriodoPersonalizado;
import br.com.renlavio.ceo.lib.tipo.TiposComum;

import java.util.ArrayList;
import java.util.Date;

public class ConsultaProdutoGrupoSubgruposDetalhe extends ConsultaProdutoGrupoBase implements IConsultaPeriodoPersonalizado {

    /**
     * Placeholders are replaced with String.replaceAll, one after another. A placeholder that
     * began with another one would be partly overwritten by the earlier call.
     * :PEDIDO_DATA_MOV_INDEX is not a predicate: it is an index name inserted into the PLAN
     * clause.
     */
    private static final String PARAM_SUBGRUPO = ":SUBGRUPO";
    private static final String PARAM_PERIODO = ":PERIODO";
    private static final String PARAM_PEDIDO_DATA_MOV_INDEX = ":PEDIDO_DATA_MOV_INDEX";
    private static final String PARAM_EMPRESA = ":EMPRESA";
    private static final String PARAM_CLIENTE = ":CLIENTE";
    private static final String PARAM_STATUS = ":STATUS";
    private static final String PARAM_ORIGEM = ":ORIGEM";
    private static final String PARAM_SITUACAO = ":SITUACAO";

    /**
     * getRegistrosFromDados uses the enum ordinal as the result-set index, so SUBGRUPO, at ordinal
     * 0, matches the only statement getSQL returns.
     */
    public enum RegistroSubgrupo {
        /**
         * DISTINCT plus window sums partitioned by product id collapse the item rows to one row
         * per product. VALOR_TOTAL adds quantity times unit price minus discount plus surcharge,
         * so 2 at 5.00 with 1.00 off and 0.50 added gives 9.50. PERCENTUAL divides the product's
         * quantity by the quantity over all rows, so 30 of 120 units gives 25. IDREFCB reads like
         * #10/#A1/#789, and the reference part is dropped when REFERENCIA is empty. Products
         * without a subgroup get -9999 and a fixed label. ORDER BY 7 sorts by QUANTIDADE, highest
         * first.
         */
        SUBGRUPO("select distinct " +
                "      p.ID, " +
                "      p.DESCRICAO, " +
                "      p.STATUS, " +
                "      ('#'||P.ID||iif(char_length(P.REFERENCIA)> 0, '/#'||P.REFERENCIA, '')|| '/#'||CB.CODIGO_BARRA)IDREFCB, " +
                "      (CASE WHEN (PGS.ID IS NULL) THEN -9999 ELSE  PGS.ID END)SUBGRUPOID, " +
                "      (CASE WHEN (PGS.ID IS NULL) THEN 'Sem Subrupo' ELSE PGS.DESCRICAO END)SUBGRUPO, " +
                "      TRUNC(sum(pdit.QUANTIDADE) over (partition by p.id))QUANTIDADE, " +
                "       (AVG(PDIT.VALOR_UNITARIO) over (partition by p.id))VALOR_UNITARIO_MEDIO, " +
                "     (SUM((PDIT.QUANTIDADE * PDIT.VALOR_UNITARIO) - PDIT.VALOR_DESCONTO + PDIT.VALOR_ACRESCIMO) over (partition by p.id))VALOR_TOTAL, " +
                "    coalesce(((sum(pdit.quantidade) over (partition by p.id)/sum(pdit.quantidade) over ())*100),0)PERCENTUAL " +
                " " +
                " from PEDIDO_ITEM pdit inner join PEDIDO PED on (PED.ID = pdit.FK_PEDIDO) " +
                "                       inner join CADASTRO EMP on (EMP.ID = PED.FK_EMPRESA)" +
                "                       INNER JOIN TIPO_PEDIDO TP   ON (TP.ID = PED.FK_TIPO_PEDIDO)" +

                "                       inner join produto p on (p.id = pdit.FK_PRODUTO)" +
                "                       left join  PRODUTO_SUBGRUPO pgs on (pgs.id = p.FK_PRODUTO_SUBGRUPO)" +

                "                       left join  PRODUTO_GRUPO  pg on (pg.id = pgs.FK_PRODUTO_GRUPO)" +

                "                       left join  (select PC.FK_PRODUTO, MAX(PC.CODIGO_BARRA)CODIGO_BARRA" +
                "                       from PRODUTO_CODIGO_BARRA PC group by 1)CB on (CB.FK_PRODUTO = pdit.FK_PRODUTO)" +

                " " +
                " WHERE (TP.TIPO = " + TiposPedido.TipoPedidoTipo.VENDA.ordinal() + ")" +
                "   AND (" + PARAM_SUBGRUPO + ")" +
                "   AND (" + PARAM_EMPRESA + ")" +
                "   AND (" + PARAM_CLIENTE + ")" +
                "   AND (" + PARAM_STATUS + ")" +
                "   AND (" + PARAM_ORIGEM + ")" +
                "   AND (" + PARAM_SITUACAO + ")" +
                "   AND (" + PARAM_PERIODO + ")" +

                " PLAN SORT (SORT (SORT (" +
                "JOIN (" +
                "JOIN (" +
                "JOIN (" +
                "JOIN (" +
                "TP NATURAL, " +
                "PED INDEX (FK_PEDIDO_2 "+PARAM_PEDIDO_DATA_MOV_INDEX+")," +
                " EMP INDEX (PK_CADASTRO), " +
                "PDIT INDEX (FK_PEDIDO_ITEM_1), " +
                "P INDEX (PK_PRODUTO)), " +
                "PGS INDEX (PK_PRODUTO_SUBGRUPO)), " +
                "PG INDEX (PK_PRODUTO_GRUPO)), CB PC ORDER FK_PRODUTO_CODIGO_BARRA_1"+
                "))))" +

                "  order by 7 desc ");

        private final String mSQL;

        RegistroSubgrupo(String sql) {
            mSQL = sql;
        }

        public String getSQL() {
            return mSQL;
        }
    }

    /**
     * The custom dates are kept apart from dataIni and dataFim, so setPeriodoConsulta(null) can
     * restore them after a preset period was in use.
     */
    private Date mDataIniPersonalizado;
    private Date mDataFimPersonalizado;
    private TiposComum.PeriodoConsulta mPeriodoConsulta;

    public ConsultaProdutoGrupoSubgruposDetalhe() {

    }

    /**
     * Setting DIA before nulling the custom dates fills dataIni and dataFim from the preset range.
     * Clearing the custom dates afterwards leaves those computed values in place.
     */
    @Override
    public void limparFiltros() {
        setEmpresaId(0);
        setClienteId(0);
        setSituacaoId(0);
        setSubGrupoId(0);
        setPeriodoConsulta(TiposComum.PeriodoConsulta.DIA);
        setDataIniPersonalizado(null);
        setDataFimPersonalizado(null);
        setPedidoOrigem(null);
        clearPedidoStatus();
    }

    /**
     * Sets the date range directly and leaves mPeriodoConsulta null, so getPeriodo returns these
     * dates rather than a preset range.
     */
    public ConsultaProdutoGrupoSubgruposDetalhe(int subGrupoId, int empresaId, int clienteId,
                                                ArrayList<br.com.futura.lib.tipo.TiposComum.PedidoStatus> status, TiposPedido.PedidoOrigem origem, int situacaoId,
                                                Date dataIni, Date dataFim) {
        this();
        setSubGrupoId(subGrupoId);
        setEmpresaId(empresaId);
        setClienteId(clienteId);
        setPedidoStatus(status);
        setPedidoOrigem(origem);
        setSituacaoId(situacaoId);
        setDataFim(dataFim);
        setDataIni(dataIni);
    }

    @Override
    public String[] getSQL() {
        return new String[]{getSQLSubgrupo()};
    }

    /**
     * Each getFiltro helper returns either a predicate or the always-true "1 = 1". Because each
     * placeholder sits in its own parentheses joined by AND, the WHERE clause stays valid when a
     * filter is unset. ConsultaFieldCompat supplies the date column and its index name.
     * ConsultaUtils builds the period predicate from the current dataIni and dataFim.
     */
    private String getSQLSubgrupo() {
        return RegistroSubgrupo.SUBGRUPO.getSQL()
                .replaceAll(PARAM_SUBGRUPO, getFiltroSubGrupo())
                .replaceAll(PARAM_EMPRESA, getFiltroEmpresa())
                .replaceAll(PARAM_CLIENTE, getFiltroCliente())
                .replaceAll(PARAM_STATUS, getFiltroStatus())
                .replaceAll(PARAM_ORIGEM, getFiltroOrigem())
                .replaceAll(PARAM_SITUACAO, getFiltroSituacao())
                .replaceAll(PARAM_PERIODO, ConsultaUtils.getFiltroPeriodo(ConsultaFieldCompat
                                .getInstance()
                                .get(Pedido.DATA_MOVIMENTACAO, "PED"),
                        new PeriodoData(getDataIni(), getDataFim())))
                .replaceAll(PARAM_PEDIDO_DATA_MOV_INDEX, ConsultaFieldCompat
                        .getInstance()
                        .get(Pedido.IND_DATA_MOVIMENTACAO));
    }

    /**
     * Runs the inherited defaults first, then replaces any status list with BAIXADO and FATURADO.
     * getFiltroStatus therefore produces an IN over those two ordinals.
     */
    @Override
    public void setFiltrosPadrao() {
        super.setFiltrosPadrao();
        clearPedidoStatus();
        addPedidoStatus(br.com.futura.lib.tipo.TiposComum.PedidoStatus.BAIXADO);
        addPedidoStatus(br.com.futura.lib.tipo.TiposComum.PedidoStatus.FATURADO);
    }

    // -9999 identifica os produtos sem subgrupo (ver SUBGRUPOID na consulta)
    private String getFiltroSubGrupo() {
        // Any other value, zero included, becomes an equality on PGS.ID, so this query has no "all
        // subgroups" case.
        return (getSubGrupoId() == -9999 ? "P.FK_PRODUTO_SUBGRUPO IS NULL" : "PGS.ID = " + getSubGrupoId());
    }

    /**
     * Zero means no company filter, matched here on the joined EMP.ID. The same zero rule holds
     * for the client and situation ids below.
     */
    private String getFiltroEmpresa() {
        return (getEmpresaId() == 0 ? "1 = 1" : "EMP.ID = " + getEmpresaId());
    }

    private String getFiltroEmpresaID() {
        return (getEmpresaId() == 0 ? "0" : getEmpresaId() + "");
    }

    private String getFiltroCliente() {
        return (getClienteId() == 0 ? "1 = 1" : "PED.FK_CADASTRO = " + getClienteId());
    }

    /**
     * Origin is compared by enum ordinal, so reordering TiposPedido.PedidoOrigem changes which
     * orders match.
     */
    private String getFiltroOrigem() {
        return (getPedidoOrigem() == null ? "1 = 1" : "PED.ORIGEM = " + getPedidoOrigem().ordinal());
    }

    private String getFiltroSituacao() {
        return (getSituacaoId() == 0 ? "1 = 1" : "PED.FK_PEDIDO_SITUACAO = " + getSituacaoId());
    }

    /**
     * A preset period, when set, overrides dataIni and dataFim, and ConsultaUtils computes its
     * range. Without a preset, the stored dates are wrapped as they are.
     */
    public PeriodoData getPeriodo() {
        if (mPeriodoConsulta == null)
            return new PeriodoData(getDataIni(), getDataFim());
        else
            return ConsultaUtils.getDataFromPeriodoConsulta(mPeriodoConsulta, false);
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

    /**
     * Picks the result set by the enum's ordinal, which is the position of the statement in the
     * array from getSQL.
     */
    public static ConsultaResult.Registros getRegistrosFromDados(ConsultaResult.Dados dados, RegistroSubgrupo enumRegistroSubgrupo) {
        return dados.getRegistros(enumRegistroSubgrupo.ordinal());
    }

    @Override
    public Date getDataIniPersonalizado() {
        return mDataIniPersonalizado;
    }

    @Override
    public void setDataIniPersonalizado(Date date) {
        this.mDataIniPersonalizado = date;
    }

    @Override
    public Date getDataFimPersonalizado() {
        return mDataFimPersonalizado;
    }

    @Override
    public void setDataFimPersonalizado(Date date) {
        this.mDataFimPersonalizado = date;
    }

    @Override
    public TiposComum.PeriodoConsulta getPeriodoConsulta() {
        return mPeriodoConsulta;
    }

    /**
     * The cast accepts only a TiposComum.PeriodoConsulta or null; any other PeriodoBase subtype
     * throws ClassCastException. A non-null preset copies its computed range into dataIni and
     * dataFim. Null falls back to the custom dates, which may themselves be null.
     */
    @Override
    public void setPeriodoConsulta(TiposComum.PeriodoBase periodo) {
        this.mPeriodoConsulta = (TiposComum.PeriodoConsulta) periodo;
        if (periodo != null) {
            PeriodoData pr = getPeriodo();
            setDataIni(pr.getDataIni());
            setDataFim(pr.getDataFim());
        } else {
            setDataIni(getDataIniPersonalizado());
            setDataFim(getDataFimPersonalizado());
        }
    }

    /**
     * Either custom date on its own counts as a custom period.
     */
    @Override
    public boolean hasPeriodoPersonalizado() {
        return getDataIniPersonalizado() != null || getDataFimPersonalizado() != null;
    }

}
