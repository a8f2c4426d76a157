/*
 * Holds the filters shared by the order queries and turns them into SQL conditions on the PED
 * alias, together with their positional values. getFiltroPedidos appends a condition and its value
 * at the same step for each filter that is set, so markers and values stay in the same order, and
 * subclasses append their own values after them. onGetFiltrosAlteradosCount counts how many of
 * these filters differ from another query's. The period dates come through IConsultaPeriodo.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.vendas;

import br.com.futura.lib.tipo.TiposComum.PedidoStatus;
import br.com.futura.lib.tipo.TiposPedido;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.FiltroCampo;
import br.com.renlavio.ceo.lib.model.PeriodoData;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;
import br.com.renlavio.ceo.lib.model.consulta.interfaces.IConsultaPeriodo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Shared filters of the order queries: 0 and null mean no filter, an empty status list every
 * status.
 */
public abstract class ConsultaVendasBase extends ConsultaBase implements IConsultaPeriodo {

    public static final String FILTRO_KEY_EMPRESA_ID    = "empresa_id";
    public static final String FILTRO_KEY_PEDIDO_STATUS = "pedido_status";
    public static final String FILTRO_KEY_PEDIDO_ORIGEM = "pedido_origem";
    public static final String FILTRO_KEY_DATA_INI      = "data_ini";
    public static final String FILTRO_KEY_DATA_FIM      = "data_fim";

    /**
     * 0 means all companies. getFiltroPedidos does not add this condition; subclasses add it
     * themselves.
     */
    @FiltroCampo(key = FILTRO_KEY_EMPRESA_ID)
    private int mEmpresaId;

    private int mClienteId;

    private int mSituacaoId;

    private int mPedidoId;

    /**
     * Never null, because both the initializer and setPedidoStatus keep a list; getFiltroPedidos
     * relies on this when it calls isEmpty.
     */
    @FiltroCampo(key = FILTRO_KEY_PEDIDO_STATUS)
    private ArrayList<PedidoStatus> mPedidoStatus = new ArrayList<>();

    @FiltroCampo(key = FILTRO_KEY_PEDIDO_ORIGEM)
    private TiposPedido.PedidoOrigem mPedidoOrigem;

    @FiltroCampo(key = FILTRO_KEY_DATA_INI)
    private Date mDataIni;

    @FiltroCampo(key = FILTRO_KEY_DATA_FIM)
    private Date mDataFim;

    public int getEmpresaId() {
        return mEmpresaId;
    }

    public void setEmpresaId(int empresaId) {
        mEmpresaId = empresaId;
    }

    public int getClienteId() {
        return mClienteId;
    }

    public void setClienteId(int clienteId) {
        mClienteId = clienteId;
    }

    public int getSituacaoId() {
        return mSituacaoId;
    }

    public void setSituacaoId(int situacaoId) {
        mSituacaoId = situacaoId;
    }

    public int getPedidoId() {
        return mPedidoId;
    }

    public void setPedidoId(int pedidoId) {
        mPedidoId = pedidoId;
    }

    /**
     * Returns the live list, so a caller that changes it changes the filter.
     */
    public ArrayList<PedidoStatus> getPedidoStatus() {
        return mPedidoStatus;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the filter; null
     * clears the filter.
     */
    public void setPedidoStatus(List<PedidoStatus> pedidoStatus) {
        mPedidoStatus = pedidoStatus == null ? new ArrayList<PedidoStatus>() : new ArrayList<>(pedidoStatus);
    }

    public void addPedidoStatus(PedidoStatus pedidoStatus) {
        mPedidoStatus.add(pedidoStatus);
    }

    public void clearPedidoStatus() {
        mPedidoStatus.clear();
    }

    public TiposPedido.PedidoOrigem getPedidoOrigem() {
        return mPedidoOrigem;
    }

    public void setPedidoOrigem(TiposPedido.PedidoOrigem pedidoOrigem) {
        mPedidoOrigem = pedidoOrigem;
    }

    /**
     * " AND …" conditions on PED (sales of the period and the filters), their values added to
     * parametros.
     */
    protected String getFiltroPedidos(PeriodoData periodo, List<Object> parametros) {
        // The sale-type condition is always first, so its value is always the first one added to
        // parametros.
        StringBuilder sb = new StringBuilder(" AND PED.FK_TIPO_PEDIDO IN (SELECT ID FROM TIPO_PEDIDO WHERE TIPO = ?)");
        parametros.add(TiposPedido.TipoPedidoTipo.VENDA.ordinal());
        if (periodo.getDataIni() != null) {
            sb.append(" AND PED.DATA_MOVIMENTACAO >= ?");
            // Dates are added in the form ConsultaUtils.dateToStr gives them. A null bound leaves
            // that side of the period open.
            parametros.add(ConsultaUtils.dateToStr(periodo.getDataIni()));
        }
        if (periodo.getDataFim() != null) {
            sb.append(" AND PED.DATA_MOVIMENTACAO <= ?");
            parametros.add(ConsultaUtils.dateToStr(periodo.getDataFim()));
        }
        if (getClienteId() != 0) {
            sb.append(" AND PED.FK_CADASTRO = ?");
            parametros.add(getClienteId());
        }
        if (getSituacaoId() != 0) {
            sb.append(" AND PED.FK_PEDIDO_SITUACAO = ?");
            parametros.add(getSituacaoId());
        }
        if (getPedidoOrigem() != null) {
            sb.append(" AND PED.ORIGEM = ?");
            // Enums are bound by ordinal, so reordering PedidoOrigem, PedidoStatus or
            // TipoPedidoTipo changes the values compared.
            parametros.add(getPedidoOrigem().ordinal());
        }
        if (!getPedidoStatus().isEmpty()) {
            // Writes one marker per status. For example, three statuses write " AND PED.STATUS IN
            // (?, ?, ?)" and then add the three ordinals in list order.
            sb.append(" AND PED.STATUS IN (?");
            for (int i = 1; i < getPedidoStatus().size(); i++) {
                sb.append(", ?");
            }
            sb.append(")");
            for (PedidoStatus status : getPedidoStatus()) {
                parametros.add(status.ordinal());
            }
        }
        return sb.toString();
    }

    @Override
    public int onGetFiltrosAlteradosCount(ConsultaBase consulta) {
        ConsultaVendasBase padrao = (ConsultaVendasBase) consulta;
        // Adds 1 to the parent's count for each differing filter. The status lists compare in
        // order, so the same statuses in another order count as changed. consulta must be a
        // ConsultaVendasBase, or the cast throws ClassCastException.
        return super.onGetFiltrosAlteradosCount(consulta)
                + (getEmpresaId() != padrao.getEmpresaId() ? 1 : 0)
                + (getClienteId() != padrao.getClienteId() ? 1 : 0)
                + (getSituacaoId() != padrao.getSituacaoId() ? 1 : 0)
                + (!getPedidoStatus().equals(padrao.getPedidoStatus()) ? 1 : 0)
                + (!Objects.equals(getPedidoOrigem(), padrao.getPedidoOrigem()) ? 1 : 0);
    }

    @Override
    public Date getDataIni() {
        return mDataIni;
    }

    @Override
    public void setDataIni(Date dataIni) {
        mDataIni = dataIni;
    }

    @Override
    public Date getDataFim() {
        return mDataFim;
    }

    @Override
    public void setDataFim(Date dataFim) {
        mDataFim = dataFim;
    }
}
