/*
 * Lists the active companies, id and fantasia, sorted by name, as a single statement.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.empresas;

import br.com.futura.lib.tipo.TiposCadastro;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;

/**
 * The active companies: id and fantasia, by name.
 */
public class ConsultaEmpresas extends ConsultaBase {

    @Override
    public String[] getSQL() {
        return new String[]{"SELECT ID, FANTASIA FROM CADASTRO WHERE STATUS = ? AND CHK_EMPRESA = ? ORDER BY FANTASIA"};
    }

    @Override
    public Object[][] getParametros() {
        // Binds the active status ordinal and the CHK_EMPRESA value "S".
        return new Object[][]{{TiposCadastro.CadastroStatus.ATIVO.ordinal(), "S"}};
    }
}
