/*
 * Lists the parcels behind the receivables and payables summary, one row each, using the summary's
 * filters and period.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.contas;

import br.com.futura.lib.tipo.TiposCadastro;
import br.com.futura.lib.tipo.TiposComum.ContaOrigem;

import java.util.ArrayList;
import java.util.List;

/**
 * The parcels of the summary's filters with their account, by date (PeriodoTipo), newest first.
 */
public class ConsultaContasAnalitico extends ConsultaContasSintetico {

    @Override
    public String[] getSQL() {
        // Markers, in text order: the RECEBER ordinal for the ORIGEM label, the active status, the
        // parcel filters, then the company. ORDER BY 6 DESC, 3 sorts by the date column, then by
        // document. The filter values gathered here are thrown away; getParametros calls
        // getFiltroParcelas again with the same period to collect them.
        return new String[]{"SELECT CP.ID, CT.ID CONTA_ID, CP.DOCUMENTO, CAD.FANTASIA CADASTRO_FANTASIA, " +
                "TRIM(IIF(CT.ORIGEM = ?, 'Receber', 'Pagar')) ORIGEM, (" + getCampoData() + ") DATA, " +
                TOTAL_PARCELA + " TOTAL, " + STATUS_PARCELA + " STATUS " +
                "FROM CONTA_PARCELA CP INNER JOIN CONTA CT ON (CT.ID = CP.FK_CONTA) " +
                "INNER JOIN CADASTRO EMP ON (EMP.ID = CT.FK_EMPRESA) " +
                "LEFT JOIN CADASTRO CAD ON (CAD.ID = CT.FK_CADASTRO) " +
                "WHERE EMP.STATUS = ? AND EMP.CHK_EMPRESA = 'S' AND " + getFiltroParcelas(getPeriodo(), new ArrayList<>()) +
                (getEmpresaId() == 0 ? "" : " AND EMP.ID = ?") + " ORDER BY 6 DESC, 3"};
    }

    @Override
    public Object[][] getParametros() {
        List<Object> parametros = new ArrayList<>();
        parametros.add(ContaOrigem.RECEBER.ordinal());
        parametros.add(TiposCadastro.CadastroStatus.ATIVO.ordinal());
        getFiltroParcelas(getPeriodo(), parametros);
        if (getEmpresaId() != 0) {
            parametros.add(getEmpresaId());
        }
        return new Object[][]{parametros.toArray()};
    }
}
