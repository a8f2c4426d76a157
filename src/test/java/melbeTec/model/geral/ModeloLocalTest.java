/*
 * Fills the app's SQLite database through BaseDados with companies, a person, a terminal, users,
 * two cash registers and a sales-group item, then loads Caixa and GrupoVendasItem from it and
 * checks the joined names, the checks in the company and terminal setters, and parameter labels
 * taken from resources. Robolectric provides the Android context the database and resources need.
 */
package melbeTec.model.geral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.futura.genericmodel.R;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local model loaded from the app's SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeloLocalTest {

    @Before
    public void dados() {
        // INSERT OR REPLACE lets the same rows be written before every test without key clashes;
        // company 2 is inactive and cadastro 10 is not a company.
        for (String sql : new String[]{
                "INSERT OR REPLACE INTO cadastro VALUES (1, 'Loja Centro', 'S', 1)",
                "INSERT OR REPLACE INTO cadastro VALUES (2, 'Loja Antiga', 'S', 0)",
                "INSERT OR REPLACE INTO cadastro VALUES (10, 'Ana Souza', 'N', 1)",
                "INSERT OR REPLACE INTO terminal VALUES (5, 7)",
                "INSERT OR REPLACE INTO usuario VALUES (1, 'Admin')",
                "INSERT OR REPLACE INTO usuario VALUES (2, 'Operador')",
                "INSERT OR REPLACE INTO caixa VALUES (1, 1, 5, 2, 1, '2026-12-17 08:00:00', '2026-12-17 18:00:00', 'CX1')",
                "INSERT OR REPLACE INTO caixa VALUES (2, 2, 5, 2, NULL, '2026-12-17 09:00:00', NULL, NULL)",
                "INSERT OR REPLACE INTO cadastro_grupo_venda_item VALUES (1, 3, 20, NULL, 1)"}) {
            BaseDados.get().execSQL(sql);
        }
    }

    @Test
    public void caixaCarregaEmpresaTerminalEUsuarios() throws Exception {
        Caixa caixa = new Caixa();
        // LoadDB returns true when the row exists and fills the names from the rows its ids point
        // to: terminal 5 gives code 7, opening user 2 is Operador, closing user 1 is Admin.
        assertTrue(caixa.LoadDB(1));
        assertEquals("Loja Centro", caixa.getEmpresaFantasia());
        assertEquals(Integer.valueOf(7), caixa.getCodTerminal());
        assertEquals("Operador", caixa.getUsuarioAberturaNome());
        assertEquals("Admin", caixa.getUsuarioFechamentoNome());
        assertEquals("CX1", caixa.getCodigo_Integracao());
        assertEquals(18, caixa.getData_hora_fechamento().getHours());
        // A missing id gives false rather than an exception.
        assertFalse(new Caixa().LoadDB(99));
    }

    @Test
    public void empresaInativaOuQueNaoEEmpresaSoCarregaDoBanco() throws Exception {
        Caixa caixa = new Caixa();
        // while LOADING the stored inactive company is kept
        assertTrue(caixa.LoadDB(2));
        assertEquals("Loja Antiga", caixa.getEmpresaFantasia());
        // Register 2 has a NULL closing user, which comes back as null, not 0.
        assertNull(caixa.getUsuarioFechamentoInteger());
        // Both values throw ExceptionRes, and the failed call leaves the company null, clearing
        // the 2 that LoadDB had set.
        for (int empresa : new int[]{2, 10}) {
            try {
                caixa.setEmpresaInteger(empresa);
                fail();
            } catch (ExceptionRes e) {
                assertEquals("Empresa não encontrada.", e.getMessage());
            }
            assertNull(caixa.getEmpresaInteger());
        }
        // An active company is accepted.
        caixa.setEmpresaInteger(1);
        assertEquals(Integer.valueOf(1), caixa.getEmpresaInteger());
    }

    @Test
    public void terminalInexistenteFalha() throws Exception {
        try {
            // Terminal 99 has no row, so the setter throws.
            new Caixa().setTerminalInteger(99);
            fail();
        } catch (ExceptionRes e) {
            assertEquals("Terminal não encontrado.", e.getMessage());
        }
    }

    @Test
    public void tipoDoItemDeGrupoPeloOrdinal() throws Exception {
        GrupoVendasItem item = new GrupoVendasItem();
        assertTrue(item.LoadDB(1));
        // The tipo column holds ordinal 1, which maps to VENDEDOR; 20 and 3 are the row's cadastro
        // and sales-group keys.
        assertEquals(GrupoVendasItem.ItemGrupoVendaTipo.VENDEDOR, item.getTipo());
        assertEquals(Integer.valueOf(20), item.getFk_cadastroInteger());
        assertEquals(Integer.valueOf(3), item.getfk_cadastro_grupo_vendaInteger());
    }

    @Test
    public void rotulosDosParametrosVemDosRecursos() {
        // toString gives resource text, not the constant names.
        assertEquals("Sim", ParametrosTipos.SimNao.Sim.toString());
        assertEquals("Leve X, pague Y", ParametrosTipos.PedidoDescontoTipo.LeveXPagueY.toString());
        assertEquals("Sem controle", ParametrosTipos.VisualizacaoVendedorTipo.SEM_CONTROLE.toString());
        // The theme constant and the style it maps to have different names.
        assertEquals(R.style.FuturaKiwi, ParametrosTipos.TemaTipo.FUTURA_GREEN.getResId());
    }
}
