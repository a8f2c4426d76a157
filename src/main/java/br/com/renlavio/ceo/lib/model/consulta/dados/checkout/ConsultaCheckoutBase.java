/*
 * Holds the filters shared by the cash register queries and counts how many of them differ from a
 * default query. Each filter field carries a FiltroCampo key from the constants below. The
 * subclasses read the getters when they build their SQL and parameters.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.checkout;

import br.com.renlavio.ceo.lib.model.FiltroCampo;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;
import br.com.renlavio.ceo.lib.model.consulta.interfaces.IConsultaPeriodo;

import java.util.Date;

/**
 * Shared filters of the cash register queries: company (0 for all), the registers' state (null
 * for both) and the days they were opened on.
 */
public abstract class ConsultaCheckoutBase extends ConsultaBase implements IConsultaPeriodo {

    public static final String FILTRO_KEY_EMPRESA_ID   = "empresa_id";
    public static final String FILTRO_KEY_CAIXA_STATUS = "caixa_status";
    public static final String FILTRO_KEY_DATA_INI     = "data_ini";
    public static final String FILTRO_KEY_DATA_FIM     = "data_fim";

    public enum CaixaStatus {
        ABERTO("Aberto"),
        FECHADO("Fechado");

        private final String mDescricao;

        CaixaStatus(String descricao) {
            mDescricao = descricao;
        }

        /**
         * Returns the label ("Aberto", "Fechado"), not the constant name.
         */
        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /**
     * 0 means every company; the queries then add no company condition.
     */
    @FiltroCampo(key = FILTRO_KEY_EMPRESA_ID)
    private int mEmpresaId;

    /**
     * null means both states; the queries then add no state condition.
     */
    @FiltroCampo(key = FILTRO_KEY_CAIXA_STATUS)
    private CaixaStatus mCaixaStatus;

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

    public CaixaStatus getCaixaStatus() {
        return mCaixaStatus;
    }

    public void setCaixaStatus(CaixaStatus caixaStatus) {
        mCaixaStatus = caixaStatus;
    }

    @Override
    public int onGetFiltrosAlteradosCount(ConsultaBase consulta) {
        // consulta must be a ConsultaCheckoutBase, or the cast throws ClassCastException. Only
        // company and state are compared, each adding 1 when it differs; the dates are not
        // counted. Example: company 3 against a default of 0, with both states null, gives 0 + 1 +
        // 0 = 1.
        ConsultaCheckoutBase padrao = (ConsultaCheckoutBase) consulta;
        return super.onGetFiltrosAlteradosCount(consulta)
                + (getEmpresaId() != padrao.getEmpresaId() ? 1 : 0)
                + (getCaixaStatus() != padrao.getCaixaStatus() ? 1 : 0);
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
