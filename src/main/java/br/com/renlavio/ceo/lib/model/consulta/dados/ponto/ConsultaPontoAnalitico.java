/*
 * Lists employees one per row with their state. It reuses the summary's SQL_FUNCIONARIOS subquery,
 * company filter and day, and can narrow the list to one state.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.ponto;

import br.com.futura.lib.tipo.TiposCadastro;
import br.com.renlavio.ceo.lib.tipo.TiposComum.GrupoColaboradorTipo;

import java.util.ArrayList;
import java.util.List;

/**
 * The employees of the summary's filters with their state (grupo), of one state or all, by company.
 */
public class ConsultaPontoAnalitico extends ConsultaPontoSintetico {

    /**
     * null lists every state. The parent's limparFiltros and onGetFiltrosAlteradosCount leave this
     * field alone.
     */
    private GrupoColaboradorTipo mGrupoColaborador;

    public void setGrupoColaborador(GrupoColaboradorTipo grupoColaborador) {
        mGrupoColaborador = grupoColaborador;
    }

    @Override
    public String[] getSQL() {
        return new String[]{"SELECT P.ID, P.NOME, P.GRUPO, EMP.FANTASIA EMPRESA_FANTASIA FROM (" + SQL_FUNCIONARIOS + ") P " +
                "INNER JOIN CADASTRO EMP ON (EMP.ID = P.FK_EMPRESA) WHERE EMP.STATUS = ? AND EMP.CHK_EMPRESA = 'S'" +
                (getEmpresaId() == 0 ? "" : " AND EMP.ID = ?") + (mGrupoColaborador == null ? "" : " AND P.GRUPO = ?") +
                " ORDER BY EMP.FANTASIA, P.NOME"};
    }

    @Override
    public Object[][] getParametros() {
        List<Object> parametros = new ArrayList<>();
        // The subquery's five values go first because it sits in the FROM clause, ahead of the
        // WHERE markers. Company and state follow in text order.
        addParametrosFuncionarios(parametros);
        parametros.add(TiposCadastro.CadastroStatus.ATIVO.ordinal());
        if (getEmpresaId() != 0) {
            parametros.add(getEmpresaId());
        }
        if (mGrupoColaborador != null) {
            parametros.add(mGrupoColaborador.ordinal());
        }
        return new Object[][]{parametros.toArray()};
    }
}
