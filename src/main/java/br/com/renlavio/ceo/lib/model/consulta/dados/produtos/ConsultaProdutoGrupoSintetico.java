/*
 * Builds the two Firebird EXECUTE BLOCK queries for a summarized sales report by product group.
 * The first query gives, for each company, the item quantity, the invoiced quantity, the order
 * count and the average per order, plus a final total row. The second ranks the top five product
 * groups or subgroups and adds a remainder row. Each query is a fixed template held by an enum
 * constant, and getSQL fills its colon placeholders by text replacement with filter fragments
 * built from the inherited company, client, situation, origin, status and date fields.
 * setPeriodoConsulta recalculates those inherited dates, so it must run before getSQL for a chosen
 * period to take effect.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.produtos;

import br.com.futura.lib.FuturaLibUtils;
import br.com.futura.lib.tipo.TiposCadastro;
import br.com.futura.lib.tipo.TiposPedido;
import br.com.renlavio.ceo.lib.core.ConsultaFieldCompat;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.PeriodoData;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.fieldcompat.Pedido;
import br.com.renlavio.ceo.lib.model.consulta.interfaces.IConsultaPeriodoPersonalizado;
import br.com.renlavio.ceo.lib.tipo.TiposComum;

import java.util.Date;

public class ConsultaProdutoGrupoSintetico extends ConsultaProdutoGrupoBase implements IConsultaPeriodoPersonalizado {

  /**
   * Placeholder tokens are substituted through String.replaceAll, so each is read as a regex; none
   * contains a metacharacter and none occurs inside another (":IDEMPRESA" does not contain
   * ":EMPRESA", since its colon precedes I), so the replacement order does not change the text
   * produced.
   */
  private static final String PARAM_EMPRESAID               = ":IDEMPRESA";
  private static final String PARAM_GRUPO_SUBGRUPO_ID       = ":GRUPO_SUBGRUPO_ID";
  private static final String PARAM_GRUPO_SUBGRUPO_DESCRICAO= ":GRUPO_SUBGRUPO_DESCRICAO";
  private static final String PARAM_EMPRESA                 = ":EMPRESA";
  private static final String PARAM_CLIENTE                 = ":CLIENTE";
  private static final String PARAM_ORIGEM                  = ":ORIGEM";
  private static final String PARAM_SITUACAO                = ":SITUACAO";
  private static final String PARAM_PERIODO                 = ":PERIODO";
  private static final String PARAM_STATUS                  = ":STATUS";
  private static final String PARAM_PEDIDO_DATA_MOV_INDEX   = ":PEDIDO_DATA_MOV_INDEX";
  private static final String PARAM_ORDER_GROUP             = ":ORDER_GROUP";

  /**
   * When null, the period is personalized and getPeriodo returns the inherited start and end dates
   * unchanged; otherwise the dates are derived from this value.
   */
  private TiposComum.PeriodoConsulta mPeriodoConsulta;
  /**
   * Custom dates are kept apart from the inherited ones and are copied into them only when
   * setPeriodoConsulta receives null.
   */
  private Date                       mDataIniPersonalizado;
  private Date                       mDataFimPersonalizado;

  /**
   * Uses today for both ends and company 0, which the filters below read as all companies.
   */
  public ConsultaProdutoGrupoSintetico() {
    this(new Date(), new Date(), 0);
  }

  /**
   * mPeriodoConsulta stays null here, so getPeriodo returns these dates as given.
   */
  public ConsultaProdutoGrupoSintetico(final Date pDataIni, final Date pDataFim, final int pEmpresaId) {
    setDataIni(pDataIni);
    setDataFim(pDataFim);
    setEmpresaId(pEmpresaId);
  }

  @Override
  public String[] getSQL() {
    // Order matters: index 0 is the company statement and index 1 the group statement, matching
    // the ordinals getRegistrosFromDados uses to pick each result set.
    return new String[]{getSQLAgrupamentoEmpresa(), getSQLAgrupamentoProdutoGrupo()};
  }

  @Override
  public void limparFiltros() {
    setEmpresaId(0);
    setClienteId(0);
    setSituacaoId(0);
    // Setting DIA also recomputes the inherited start and end dates from that period, before the
    // custom dates are cleared below.
    setPeriodoConsulta(TiposComum.PeriodoConsulta.DIA);
    setDataIniPersonalizado(null);
    setDataFimPersonalizado(null);
    setPedidoOrigem(null);
    // An empty status list removes the status restriction entirely, unlike setFiltrosPadrao, which
    // limits it to two statuses.
    clearPedidoStatus();
  }

  @Override
  public void setFiltrosPadrao() {
    // Parent defaults apply first, then the status list is replaced so only BAIXADO and FATURADO
    // orders count.
    super.setFiltrosPadrao();
    clearPedidoStatus();
    addPedidoStatus(br.com.futura.lib.tipo.TiposComum.PedidoStatus.BAIXADO);
    addPedidoStatus(br.com.futura.lib.tipo.TiposComum.PedidoStatus.FATURADO);
  }

  /**
   * Each getFiltro method returns a predicate for an "AND (...)" slot, and an unset value yields
   * "1 = 1" so the template stays valid: company 7 gives "EMP.ID = 7", company 0 gives "1 = 1".
   */
  private String getFiltroEmpresa() {
    return getEmpresaId() == 0 ? "1 = 1" : "EMP.ID = " + getEmpresaId();
  }

  private String getFiltroEmpresaID() {
    return getEmpresaId() == 0 ? "0" : "" + getEmpresaId();
  }

  private String getFiltroCliente() {
    return getClienteId() == 0 ? "1 = 1" : "PED.FK_CADASTRO = " + getClienteId();
  }

  /**
   * The origin is matched by enum ordinal, so the order of the enum constants must mirror the
   * numbers stored in PED.ORIGEM.
   */
  private String getFiltroOrigem() {
    return getPedidoOrigem() == null ? "1 = 1" : "PED.ORIGEM = " + getPedidoOrigem().ordinal();
  }

  private String getFiltroSituacao() {
    return getSituacaoId() == 0 ? "1 = 1" : "PED.FK_PEDIDO_SITUACAO = " + getSituacaoId();
  }

  /**
   * Picks which joined alias supplies the grouping column: the subgroup table pgs for
   * POR_SUBGRUPO, otherwise the group table pg; getFiltroGrupoSubgrupoDescricao makes the same
   * choice so id and description come from one table.
   */
  private String getFiltroGrupoSubgrupoID() {
    if (getProdutoTipoGrafico() == TiposComum.ProdutoTipoGrafico.POR_SUBGRUPO)
      return "pgs.id";
    return "pg.id";
  }

  private String getFiltroGrupoSubgrupoDescricao() {
    if (getProdutoTipoGrafico() == TiposComum.ProdutoTipoGrafico.POR_SUBGRUPO)
      return "pgs.descricao";
    return "pg.descricao";
  }

  /**
   * Se periodo consulta estiver setado, retorna registro correspondente,
   * senão, retorna diretamente as datas setadas.
   */
  public PeriodoData getPeriodo() {
    if (mPeriodoConsulta == null)
      return new PeriodoData(getDataIni(), getDataFim());

    // On this path the inherited dates are ignored and ConsultaUtils computes the range from the
    // stored period.
    return ConsultaUtils.getDataFromPeriodoConsulta(mPeriodoConsulta, false);
  }

  private String getFiltroStatus() {
    if (getPedidoStatus().isEmpty())
      return "1 = 1";

    // Statuses are compared by ordinal, formatted into the IN list by getEnumListOrdinals.
    return "PED.STATUS IN " + FuturaLibUtils.getEnumListOrdinals(getPedidoStatus());
  }

  /**
   * Selects one statement's result set from the combined data by the enum ordinal, which is why
   * the enum order must match getSQL.
   */
  public static ConsultaResult.Registros getRegistrosFromDados(final ConsultaResult.Dados pDados, final TipoAgrupamentoProdutoGrupo pTipo) {
    return pDados.getRegistros(pTipo.ordinal());
  }

  /**
   * EMPRESA walks the active companies passing the company filter in descending name order,
   * running for each a dynamic statement whose text embeds the company id and the substituted
   * filters inside a quoted literal, so those fragments must not contain unescaped single quotes.
   * A final row with id 0 named 'Total' sums the columns and sets MEDIA to total quantity over
   * total orders: 30 items in 3 orders plus 10 in 2 gives 40, 5 and MEDIA 8, or 0 when either sum
   * is 0.
   */
  public enum TipoAgrupamentoProdutoGrupo {
    // ordem do enum deve ser respeitada (1o agrupamento eh EMPRESA, 2o eh PRODUTOGRUPO, etc...)
    EMPRESA("EXECUTE BLOCK " +
                    "   RETURNS (EMPRESA_ID INTEGER, EMPRESA_FANTASIA VARCHAR(80), QTDE_TOTAL BIGINT, QTDE_FATURADO BIGINT, TOTAL_PEDIDO BIGINT, MEDIA BIGINT) AS " +
                    "DECLARE Totalidador BIGINT = 0; " +
                    " DECLARE TOTAL_PEDIDOITEM BIGINT = 0; " +
                    " DECLARE Total_Faturado BIGINT = 0; " +
                    " Begin " +
                    "  FOR SELECT " +
                    "         ID, FANTASIA " +
                    "      FROM CADASTRO EMP " +
                    "      WHERE (STATUS = " + TiposCadastro.CadastroStatus.ATIVO.ordinal() + ") AND (CHK_EMPRESA = 'S') AND (" + PARAM_EMPRESA + ")" +
                    "        ORDER BY FANTASIA DESC" +
                    "        INTO EMPRESA_ID, EMPRESA_FANTASIA" +
                    "        DO" +
                    "        BEGIN" +
                    "         EXECUTE STATEMENT('select" +
                    "                        trunc(coalesce(sum(coalesce(pdit.quantidade,0)),0))t," +
                    "                       trunc(COALESCE(SUM(IIF(PED.STATUS = " + br.com.futura.lib.tipo.TiposComum.PedidoStatus.FATURADO.ordinal() + ", pdit.quantidade, 0)), 0))," +
                    "                       COUNT(DISTINCT PED.ID)," +
                    "                       TRUNC(SUM(COALESCE(PDIT.QUANTIDADE,0))/COUNT(DISTINCT PED.ID))" +
                    "            from PEDIDO_ITEM pdit" +
                    "             inner join PEDIDO PED on (PED.ID = pdit.FK_PEDIDO)" +
                    "             inner join CADASTRO EMP on (EMP.ID = PED.FK_EMPRESA)" +
                    "             INNER JOIN TIPO_PEDIDO TP   ON (TP.ID = PED.FK_TIPO_PEDIDO)" +
                    "             inner join produto p on (p.id = pdit.FK_PRODUTO)" +
                    "             left join  PRODUTO_SUBGRUPO pgs on (pgs.id = p.FK_PRODUTO_SUBGRUPO)" +
                    "             left join  PRODUTO_GRUPO  pg on (pg.id = pgs.FK_PRODUTO_GRUPO)" +
                    "              WHERE (TP.TIPO = " + TiposPedido.TipoPedidoTipo.VENDA.ordinal() + ")" +
                    "               AND (PED.FK_EMPRESA = ' || EMPRESA_ID || ')" +
                    "               AND (" + PARAM_CLIENTE + ")" +
                    "               AND (" + PARAM_STATUS + ")" +
                    "               AND (" + PARAM_ORIGEM + ")" +
                    "               AND (" + PARAM_SITUACAO + ")" +
                    "               AND (" + PARAM_PERIODO + ")" +
                    "             PLAN JOIN (JOIN (JOIN (TP NATURAL, PED INDEX (FK_PEDIDO_2, FK_PEDIDO_1 " + PARAM_PEDIDO_DATA_MOV_INDEX + "), EMP INDEX (PK_CADASTRO), PDIT INDEX (FK_PEDIDO_ITEM_1), P INDEX (PK_PRODUTO)), PGS INDEX (PK_PRODUTO_SUBGRUPO)), PG INDEX (PK_PRODUTO_GRUPO))')" +
                    "             INTO QTDE_TOTAL, QTDE_FATURADO, TOTAL_PEDIDO, MEDIA ;" +
                    "                        Totalidador = Totalidador + QTDE_TOTAL;" +
                    "             Total_Faturado = Total_Faturado + QTDE_FATURADO;" +
                    "             TOTAL_PEDIDOITEM = TOTAL_PEDIDOITEM + TOTAL_PEDIDO;" +
                    "             suspend; \t" +
                    "   end" +
                    "   EMPRESA_ID = 0;" +
                    "   EMPRESA_FANTASIA = 'Total';" +
                    "   QTDE_TOTAL = Totalidador;" +
                    "   QTDE_FATURADO = Total_Faturado;" +
                    "   TOTAL_PEDIDO = TOTAL_PEDIDOITEM;" +
                    "   MEDIA = 0;" +
                    "   if ((Totalidador > 0) and (TOTAL_PEDIDOITEM > 0)) then" +
                    "      MEDIA = trunc(Totalidador / TOTAL_PEDIDOITEM);" +
                    "  suspend;" +
                    "end "),

    PRODUTOGRUPO(
            "EXECUTE BLOCK " +
                    "   RETURNS (EMPRESA_ID INTEGER, EMPRESA_FANTASIA VARCHAR(80), GRUPO_ID INTEGER, GRUPO_DESCRICAO   VARCHAR(80), QTDE_GRUPO BIGINT, QTDE_TOTAL BIGINT, PERCENTUAL D_PERCENTUAL)" +
                    "    AS" +
                    "    DECLARE Totalizador BIGINT = 0;" +
                    "     Begin" +
                    "      if (" + PARAM_EMPRESAID + " <> 0) then" +
                    "      begin" +
                    "        SELECT" +
                    "           ID, FANTASIA" +
                    "         FROM CADASTRO EMP" +
                    "         WHERE (STATUS = 1) AND (CHK_EMPRESA = 'S') AND (ID = " + PARAM_EMPRESAID + ")" +
                    "        ORDER BY FANTASIA DESC" +
                    "         INTO EMPRESA_ID, EMPRESA_FANTASIA;" +
                    "      end" +
                    "       else" +
                    "      begin" +
                    "        EMPRESA_ID = 0;" +
                    "        EMPRESA_FANTASIA = 'Todos';" +
                    "      end" +
                    "          \tTotalizador = 0;" +
                    "           for" +
                    "          select first 5" +
                    "          distinct" +
                    "            (case when (" + PARAM_GRUPO_SUBGRUPO_ID + " is null) then -9999 else  " + PARAM_GRUPO_SUBGRUPO_ID + " end)ID," +
                    "            (case when (" + PARAM_GRUPO_SUBGRUPO_ID + " is null) then 'Sem Grupo' else " + PARAM_GRUPO_SUBGRUPO_DESCRICAO + " end)DESCRICAO," +
                    "            trunc(coalesce(sum(pdit.quantidade) over (partition by " + PARAM_GRUPO_SUBGRUPO_ID + "),0))v," +
                    "            trunc(coalesce(sum(pdit.quantidade) over (),0))t," +
                    "            coalesce(((sum(pdit.quantidade) over (partition by " + PARAM_GRUPO_SUBGRUPO_ID + ")/sum(pdit.quantidade) over ())*100),0)p" +
                    "         from PEDIDO_ITEM pdit" +
                    "         inner join PEDIDO PED on (PED.ID = pdit.FK_PEDIDO)" +
                    "         inner join CADASTRO EMP on (EMP.ID = PED.FK_EMPRESA)" +
                    "          INNER JOIN TIPO_PEDIDO TP   ON (TP.ID = PED.FK_TIPO_PEDIDO)" +
                    "         inner join produto p on (p.id = pdit.FK_PRODUTO)" +
                    "          left join  PRODUTO_SUBGRUPO pgs on (pgs.id = p.FK_PRODUTO_SUBGRUPO)" +
                    "           left join  PRODUTO_GRUPO  pg on (pg.id = pgs.FK_PRODUTO_GRUPO)" +
                    "  WHERE (TP.TIPO = " + TiposPedido.TipoPedidoTipo.VENDA.ordinal() + ")" +
                    "   AND (" + PARAM_EMPRESA + ")" +
                    "   AND (" + PARAM_CLIENTE + ")" +
                    "   AND (" + PARAM_STATUS + ")" +
                    "   AND (" + PARAM_ORIGEM + ")" +
                    "   AND (" + PARAM_SITUACAO + ")" +
                    "   AND (" + PARAM_PERIODO + ")" +
                    "   PLAN SORT (SORT (SORT (JOIN (JOIN (JOIN (TP NATURAL, PED INDEX (FK_PEDIDO_2 " + PARAM_PEDIDO_DATA_MOV_INDEX + "), EMP INDEX (PK_CADASTRO), PDIT INDEX (FK_PEDIDO_ITEM_1), P INDEX (PK_PRODUTO)), PGS INDEX (PK_PRODUTO_SUBGRUPO)), PG INDEX (PK_PRODUTO_GRUPO)))))" +
                    "   order by 3 desc" +
                    "   INTO GRUPO_ID,GRUPO_DESCRICAO, QTDE_GRUPO, QTDE_TOTAL, PERCENTUAL" +
                    "    do" +
                    "     begin" +
                    "             Totalizador = Totalizador + QTDE_GRUPO;" +
                    "            suspend;" +
                    "            end\t" +
                    "            if ((Totalizador > 0) and (Totalizador <  QTDE_TOTAL)) then" +
                    "            begin" +
                    "             GRUPO_ID           = 0;" +
                    "             GRUPO_DESCRICAO    = 'Outros';" +
                    "             QTDE_TOTAL = QTDE_TOTAL;" +
                    "             QTDE_GRUPO = QTDE_TOTAL - Totalizador;" +
                    "                    PERCENTUAL = (QTDE_GRUPO * 100)/ QTDE_TOTAL;" +
                    "             suspend;" +
                    "              end" +
                    "             end  "
    );

    private final String mSQL;

    TipoAgrupamentoProdutoGrupo(final String pSQL) {
      mSQL = pSQL;
    }

    public String getSQL() {
      return mSQL;
    }
  }

  @Override
  public Date getDataIniPersonalizado() {
    return mDataIniPersonalizado;
  }

  @Override
  public void setDataIniPersonalizado(final Date pDataIniPersonalizado) {
    mDataIniPersonalizado = pDataIniPersonalizado;
  }

  @Override
  public Date getDataFimPersonalizado() {
    return mDataFimPersonalizado;
  }

  @Override
  public void setDataFimPersonalizado(final Date pDataFimPersonalizado) {
    mDataFimPersonalizado = pDataFimPersonalizado;
  }

  @Override
  public TiposComum.PeriodoConsulta getPeriodoConsulta() {
    return mPeriodoConsulta;
  }

  @Override
  public void setPeriodoConsulta(final TiposComum.PeriodoBase pPeriodoConsulta) {
    // The cast expects a PeriodoConsulta, and any other PeriodoBase subtype throws
    // ClassCastException; the field is assigned first because getPeriodo reads it.
    mPeriodoConsulta = (TiposComum.PeriodoConsulta) pPeriodoConsulta;
    // A non-null period overwrites the inherited dates with the range it stands for.
    if (pPeriodoConsulta != null) {
      PeriodoData periodo = getPeriodo();
      setDataIni(periodo.getDataIni());
      setDataFim(periodo.getDataFim());
    } else {
      // With no period, the custom dates, possibly null, become the query dates.
      setDataIni(getDataIniPersonalizado());
      setDataFim(getDataFimPersonalizado());
    }
  }

  @Override
  public boolean hasPeriodoPersonalizado() {
    // True when either custom date is set, even if the other is null.
    return getDataIniPersonalizado() != null || getDataFimPersonalizado() != null;
  }

  /**
   * The company statement passes true to getFiltroPeriodo where the group statement passes false,
   * and the index text from ConsultaFieldCompat is spliced into PED's index list in the PLAN
   * clause.
   */
  private String getSQLAgrupamentoEmpresa() {
    return TipoAgrupamentoProdutoGrupo.EMPRESA.getSQL()
            .replaceAll(PARAM_EMPRESA, getFiltroEmpresa())
            .replaceAll(PARAM_CLIENTE, getFiltroCliente())
            .replaceAll(PARAM_STATUS, getFiltroStatus())
            .replaceAll(PARAM_ORIGEM, getFiltroOrigem())
            .replaceAll(PARAM_SITUACAO, getFiltroSituacao())
            .replaceAll(PARAM_PERIODO, ConsultaUtils.getFiltroPeriodo(ConsultaFieldCompat.getInstance().get(Pedido.DATA_MOVIMENTACAO, "PED"), new PeriodoData(getDataIni(), getDataFim()), true))
            .replaceAll(PARAM_PEDIDO_DATA_MOV_INDEX, ConsultaFieldCompat.getInstance().get(Pedido.IND_DATA_MOVIMENTACAO));
  }

  /**
   * Fills the grouping id and description before the shared filters; the date predicate uses PED's
   * movement-date column as named by ConsultaFieldCompat, bounded by the inherited start and end
   * dates.
   */
  private String getSQLAgrupamentoProdutoGrupo() {
    return TipoAgrupamentoProdutoGrupo.PRODUTOGRUPO.getSQL()
            .replaceAll(PARAM_EMPRESAID, getFiltroEmpresaID())
            .replaceAll(PARAM_GRUPO_SUBGRUPO_ID, getFiltroGrupoSubgrupoID())
            .replaceAll(PARAM_GRUPO_SUBGRUPO_DESCRICAO, getFiltroGrupoSubgrupoDescricao())
            .replaceAll(PARAM_EMPRESA, getFiltroEmpresa())
            .replaceAll(PARAM_CLIENTE, getFiltroCliente())
            .replaceAll(PARAM_STATUS, getFiltroStatus())
            .replaceAll(PARAM_ORIGEM, getFiltroOrigem())
            .replaceAll(PARAM_SITUACAO, getFiltroSituacao())
            .replaceAll(PARAM_PERIODO, ConsultaUtils.getFiltroPeriodo(ConsultaFieldCompat.getInstance().get(Pedido.DATA_MOVIMENTACAO, "PED"), new PeriodoData(getDataIni(), getDataFim()), false))
            .replaceAll(PARAM_ORDER_GROUP, getOrderGroup())
            .replaceAll(PARAM_PEDIDO_DATA_MOV_INDEX, ConsultaFieldCompat.getInstance().get(Pedido.IND_DATA_MOVIMENTACAO));
  }

  /**
   * Maps the period to grouping column names, with MES grouping by both ANO and MES.
   */
  private String getOrderGroup() {
    if (mPeriodoConsulta == null)
      // retoma padrao dia, pois no caso "personalizado" nao tem group by
      return "DIA";

    switch (mPeriodoConsulta) {
      case DIA:
        return "DIA";
      case SEMANA:
        return "SEMANA";
      case MES:
        return "ANO, MES";
      case ANO:
        return "ANO";
      // Any other PeriodoConsulta constant throws here, and because getSQLAgrupamentoProdutoGrupo
      // calls this method, getSQL throws too.
      default:
        throw new RuntimeException("Período não implementado.");
    }
  }
}
