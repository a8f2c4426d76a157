/*
 * Holds the filter state shared by the account queries: company, counterpart record, account,
 * origin, settlement situation, date range, and which date the range applies to. Each field is
 * tagged with a FiltroCampo key. Subclasses build their SQL from these values. getFiltroData and
 * getCampoData turn the chosen PeriodoTipo into a condition or column over aliases CT (account)
 * and CP (installment), so queries using them must expose those aliases.
 * onGetFiltrosAlteradosCount reports how many filters differ from another instance.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.contas;

import br.com.futura.lib.tipo.TiposComum;
import br.com.renlavio.ceo.lib.basedados.firebird.FirebirdUtil;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.FiltroCampo;
import br.com.renlavio.ceo.lib.model.PeriodoData;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;
import br.com.renlavio.ceo.lib.model.consulta.interfaces.IConsultaPeriodo;

import java.util.Date;
import java.util.Objects;

public abstract class ConsultaContasBase extends ConsultaBase implements IConsultaPeriodo {

    /**
     * Keys used by the FiltroCampo annotations below to identify each filter field.
     */
    public static final String FILTRO_KEY_EMPRESA_ID     = "empresa_id";
    public static final String FILTRO_KEY_CADASTRO_ID    = "cadastro_id";
    public static final String FILTRO_KEY_CONTA_ID       = "conta_id";
    public static final String FILTRO_KEY_CONTA_ORIGEM   = "conta_origem ";
    public static final String FILTRO_KEY_CONTA_SITUACAO = "conta_situacao";
    public static final String FILTRO_KEY_PERIODO_TIPO   = "periodo_tipo";
    public static final String FILTRO_KEY_DATA_INI       = "data_ini";
    public static final String FILTRO_KEY_DATA_FIM       = "data_fim";

    //expressao FILTRO_KEY_CONTA_SITUACAO
    public enum ContaSituacao {
        LIQUIDADAS("Liquidadas"),
        ABERTAS("Abertas");

        private final String mValue;

        ContaSituacao(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            // toString gives the user-facing label, not the constant name; the other two enums
            // follow the same pattern.
            return mValue;
        }
    }

    //expressao FILTRO_KEY_PERIODO_TIPO
    public enum PeriodoTipo {

        DATA_EMISSAO("Data de emissão"),
        DATA_VENCIMENTO("Data de vencimento"),
        DATA_PAGAMENTO("Data de pagamento");

        private final String mValue;

        PeriodoTipo(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    //expressao STATUS
    public enum ContaStatus {

        /**
         * The ordinals (EM_ABERTO 0, VENCIDA 1, LIQUIDADA 2) are written into the STATUS
         * expressions of ConsultaContasDetalhe's SQL, so reordering these constants changes the
         * values those queries return.
         */
        EM_ABERTO("Em aberto"),
        VENCIDA("Vencida"),
        LIQUIDADA("Liquidada");

        private final String mValue;

        ContaStatus(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    @FiltroCampo(key = FILTRO_KEY_EMPRESA_ID)
    private int mEmpresaId;

    @FiltroCampo(key = FILTRO_KEY_CADASTRO_ID)
    private int mCadastroId;

    @FiltroCampo(key = FILTRO_KEY_CONTA_ID)
    private int mContaId;

    @FiltroCampo(key = FILTRO_KEY_CONTA_ORIGEM)
    private TiposComum.ContaOrigem mContaOrigem;

    @FiltroCampo(key = FILTRO_KEY_CONTA_SITUACAO)
    private ContaSituacao mContaSituacao;

    @FiltroCampo(key = FILTRO_KEY_DATA_INI)
    private Date mDataIni;

    @FiltroCampo(key = FILTRO_KEY_DATA_FIM)
    private Date mDataFim;

    /**
     * Marked non-optional, and both date helpers below switch on it, so it must be set before
     * getFiltroData or getCampoData is called; a null value makes the switch throw
     * NullPointerException.
     */
    @FiltroCampo(key = FILTRO_KEY_PERIODO_TIPO, opcional = false)
    private PeriodoTipo mPeriodoTipo;

    public int getContaId() {
        return mContaId;
    }

    public void setContaId(int contaId) {
        mContaId = contaId;
    }

    public int getEmpresaId() {
        return mEmpresaId;
    }

    public void setEmpresaId(int empresaId) {
        mEmpresaId = empresaId;
    }

    public int getCadastroId() {
        return mCadastroId;
    }

    public void setCadastroId(int cadastroId) {
        mCadastroId = cadastroId;
    }

    public TiposComum.ContaOrigem getContaOrigem() {
        return mContaOrigem;
    }

    public void setContaOrigem(TiposComum.ContaOrigem contaOrigem) {
        mContaOrigem = contaOrigem;
    }

    public ContaSituacao getContaSituacao() {
        return mContaSituacao;
    }

    public void setContaSituacao(ContaSituacao contaSituacao) {
        mContaSituacao = contaSituacao;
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

    public ConsultaContasBase.PeriodoTipo getPeriodoTipo() {
        return mPeriodoTipo;
    }

    public void setPeriodoTipo(ConsultaContasBase.PeriodoTipo periodoTipo) {
        mPeriodoTipo = periodoTipo;
    }

    @Override
    public int onGetFiltrosAlteradosCount(ConsultaBase consulta) {
        // The cast assumes the other query is also a ConsultaContasBase. Only company,
        // counterpart, period type, origin and situation are compared here; account ID and dates
        // are not counted at this level. For example, a differing company and situation add 2 to
        // the base count.
        ConsultaContasBase consultaContas = (ConsultaContasBase) consulta;

        int count =
                ((!Objects.equals(getEmpresaId(), consultaContas.getEmpresaId())) ? 1 : 0) +
                        ((!Objects.equals(getCadastroId(), consultaContas.getCadastroId())) ? 1 : 0) +
                        ((!Objects.equals(getPeriodoTipo(), consultaContas.getPeriodoTipo())) ? 1 : 0) +
                        ((!Objects.equals(getContaOrigem(), consultaContas.getContaOrigem())) ? 1 : 0) +
                        ((!Objects.equals(getContaSituacao(), consultaContas.getContaSituacao())) ? 1 : 0);

        return super.onGetFiltrosAlteradosCount(consulta) + count;
    }

    public String getFiltroData(PeriodoData periodo){

        // Emission and due dates use the shared date-range helper on a column. Payment date is not
        // a column of the account or installment, so that branch tests whether any financial entry
        // linked to installment CP has its payment day between the bounds, both inclusive.
        switch (getPeriodoTipo()){
            case DATA_EMISSAO:
                return FirebirdUtil.SetFiltroData("CT.DATA_EMISSAO", "", periodo.getDataIni(), periodo.getDataFim());
            case DATA_VENCIMENTO:
                return FirebirdUtil.SetFiltroData("CP.DATA_VENCIMENTO", "", periodo.getDataIni(), periodo.getDataFim());
            case DATA_PAGAMENTO:
                return String.format("EXISTS(SELECT FIN.ID FROM CONTA_PARCELA_FINANCEIRO CPF INNER JOIN FINANCEIRO FIN ON (FIN.ID = CPF.FK_FINANCEIRO) WHERE CPF.FK_CONTA_PARCELA = CP.ID " +
                        "  AND CAST(FIN.DATA_PAGAMENTO AS DATE) BETWEEN '%s' AND '%s')", ConsultaUtils.dateToStr(periodo.getDataIni()), ConsultaUtils.dateToStr(periodo.getDataFim()));
            // Unreachable for the three current constants; it catches a constant added without a
            // matching branch here.
            default:
                throw new RuntimeException("Tipo de periodo de conta não implementado.");
        }
    }

    public String getCampoData(){

        switch (getPeriodoTipo()){
            case DATA_EMISSAO:
                return "CT.DATA_EMISSAO";
            case DATA_VENCIMENTO:
                return "CP.DATA_VENCIMENTO";
            case DATA_PAGAMENTO:
                // Returned without surrounding parentheses; it yields the latest payment day among
                // the installment's financial entries, or null when it has none.
                return "SELECT MAX(CAST(FIN.DATA_PAGAMENTO AS DATE)) FROM CONTA_PARCELA_FINANCEIRO CPF INNER JOIN FINANCEIRO FIN ON (FIN.ID = CPF.FK_FINANCEIRO) WHERE CPF.FK_CONTA_PARCELA = CP.ID";
            default:
                throw new RuntimeException("Tipo de periodo de conta não implementado.");
        }
    }
}
