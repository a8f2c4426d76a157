/*
 * Lists cash registers as one statement built from a fixed template. getSQL fills the template's
 * two %s slots from the company and state filters, and getParametros supplies the "?" values in
 * the order they occur in the text, so the two methods must change together.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.checkout;

import br.com.futura.lib.tipo.TiposCadastro;
import br.com.futura.lib.tipo.TiposCaixa;
import br.com.futura.lib.tipo.TiposComum;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The cash registers opened in the period, of one company or all and in one state or both, newest
 * first, with their sales total.
 */
public class ConsultaCheckoutAnalitico extends ConsultaCheckoutBase {

    /**
     * The first two markers feed the TOTAL subquery: entry items add their value, any other item
     * subtracts it, and only sale-type items are summed; COALESCE gives 0 for a register without
     * such items. ORDER BY 2 is the opening day.
     */
    private static final String SQL = "SELECT CX.ID, CAST(CX.ABERTURA_DATA_HORA AS DATE) DATA, TER.COD_TERMINAL, " +
            "EMP.FANTASIA EMPRESA_FANTASIA, USU.NOME ABERTURA_USUARIO, CX.ABERTURA_DATA_HORA, CX.FECHAMENTO_DATA_HORA, " +
            "TRIM(IIF(CX.FK_FECHAMENTO_USUARIO IS NULL, 'Aberto', 'Fechado')) SITUACAO, " +
            "COALESCE((SELECT SUM(IIF(CI.ENTRADA_SAIDA = ?, CI.VALOR, -CI.VALOR)) FROM CAIXA_ITEM CI " +
            "WHERE CI.FK_CAIXA = CX.ID AND CI.TIPO_PAGAMENTO = ?), 0) TOTAL " +
            "FROM CAIXA CX " +
            "INNER JOIN CADASTRO EMP ON (EMP.ID = CX.FK_EMPRESA) " +
            "LEFT JOIN TERMINAL TER ON (TER.ID = CX.FK_TERMINAL) " +
            "LEFT JOIN SYS_USUARIO USU ON (USU.ID = CX.FK_ABERTURA_USUARIO) " +
            "WHERE EMP.STATUS = ? AND EMP.CHK_EMPRESA = 'S' AND CAST(CX.ABERTURA_DATA_HORA AS DATE) BETWEEN ? AND ?%s%s " +
            "ORDER BY 2 DESC, CX.ABERTURA_DATA_HORA DESC";

    @Override
    public String[] getSQL() {
        // Company 0 adds no condition. The state is written inline with no marker: FECHADO gives
        // "IS NOT NULL" on the closing user, ABERTO gives "IS NULL", and null adds nothing.
        return new String[]{String.format(SQL,
                getEmpresaId() == 0 ? "" : " AND CX.FK_EMPRESA = ?",
                getCaixaStatus() == null ? "" : " AND CX.FK_FECHAMENTO_USUARIO IS " + (getCaixaStatus() == CaixaStatus.FECHADO ? "NOT " : "") + "NULL")};
    }

    @Override
    public Object[][] getParametros() {
        List<Object> parametros = new ArrayList<>();
        parametros.add(TiposCaixa.TipoMovimento.ENTRADA.ordinal());
        parametros.add(TiposComum.TipoCaixaItem.VENDA.ordinal());
        parametros.add(TiposCadastro.CadastroStatus.ATIVO.ordinal());
        parametros.add(ConsultaUtils.dateToStr(getDataIni()));
        parametros.add(ConsultaUtils.dateToStr(getDataFim()));
        // Added only when the company condition was written, so the values stay level with the
        // markers.
        if (getEmpresaId() != 0) {
            parametros.add(getEmpresaId());
        }
        return new Object[][]{parametros.toArray()};
    }
}
