/*
 * Runs real queries through the ConsultaLoader singleton against an HTTP server on the local port
 * 8095 and checks the rows returned for that server's fixed data. Each test builds a query object,
 * sets its filters, loads it through carregar, picks the registros of one grouping or SQL part,
 * and compares chosen fields with assertRegistro. The counts and values hold only for that data,
 * and the dates used are today's.
 */
package br.com.renlavio.ceo.lib;

import static org.junit.Assert.assertEquals;

import br.com.futura.lib.tipo.TiposComum.PedidoStatus;
import br.com.renlavio.ceo.lib.core.ConsultaLoader;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Dados;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registro;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registros;
import br.com.renlavio.ceo.lib.model.consulta.dados.checkout.ConsultaCheckoutBase.CaixaStatus;
import br.com.renlavio.ceo.lib.model.consulta.dados.checkout.ConsultaCheckoutSintetico;
import br.com.renlavio.ceo.lib.model.consulta.dados.checkout.ConsultaCheckoutSintetico.TipoAgrupamentoCheckout;
import br.com.renlavio.ceo.lib.model.consulta.dados.contas.ConsultaContasDetalhe;
import br.com.renlavio.ceo.lib.model.consulta.dados.produtos.ConsultaProdutoGrupoSubgruposDetalhe;
import br.com.renlavio.ceo.lib.model.consulta.dados.vendas.ConsultaVendasAnalitico;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

/**
 * The first commit's queries through ConsultaLoader and the server stand-in (stubs/start-server.sh), on its seed data.
 */
public class ConsultasTest {

    public static final String SERVIDOR = "http://127.0.0.1:8095";

    /**
     * Runs before every test so the shared singleton always points at the local server and
     * account, whatever an earlier test did.
     */
    @Before
    public void conectar() {
        ConsultaLoader.getInstance().setConta(SERVIDOR, "1000", "admin", "1234");
    }

    /**
     * Loads one query and keeps only its data part, where the registros of each grouping or SQL
     * part live.
     */
    static Dados carregar(ConsultaBase consulta) throws Exception {
        return ConsultaLoader.getInstance().loadConsulta(consulta).getDados();
    }

    /**
     * The arguments come in pairs of field name and expected value, e.g. "qtd_caixas", 1. A Double
     * expectation compares the field as a double, so 20.0 matches any returned Number of 20; other
     * expectations must equal the returned value as is, including null.
     */
    private static void assertRegistro(Registro registro, Object... camposValores) {
        for (int i = 0; i < camposValores.length; i += 2) {
            Object valor = registro.get((String) camposValores[i]);
            Object esperado = camposValores[i + 1];
            // JSON writes a whole amount such as 40.00 as 40
            assertEquals((String) camposValores[i], esperado, esperado instanceof Double ? (Object) ((Number) valor).doubleValue() : valor);
        }
    }

    @Test
    public void checkoutSinteticoSoDosCaixasAbertos() throws Exception {
        ConsultaCheckoutSintetico consulta = new ConsultaCheckoutSintetico();
        consulta.setFiltrosPadrao();
        consulta.setCaixaStatus(CaixaStatus.ABERTO);
        consulta.setEmpresaId(1);
        Dados dados = carregar(consulta);
        // Only open cash registers count; the company grouping still has two rows, the first being
        // company 1 with one open register totalling 20.
        Registros empresas = ConsultaCheckoutSintetico.getRegistrosFromDados(dados, TipoAgrupamentoCheckout.CHECKOUT_EMPRESA);
        assertEquals(2, empresas.size());
        assertRegistro(empresas.get(0), "empresa_id", 1, "total_empresas", 20.0, "qtd_caixas", 1, "qtd_caixa_abertos", 1);
        // The payment-type grouping has one row, Dinheiro at 20, matching the company total above.
        Registros tipos = ConsultaCheckoutSintetico.getRegistrosFromDados(dados, TipoAgrupamentoCheckout.TIPO_PAGAMENTO);
        assertEquals(1, tipos.size());
        assertRegistro(tipos.get(0), "tipo", "Dinheiro", "valor", 20.0);
    }

    @Test
    public void contaComParcelaVencidaEstaVencida() throws Exception {
        // Account 2's CONTA part: status 1 with a balance of 500, the state the test name calls
        // overdue.
        Registros conta = ConsultaContasDetalhe.getRegistrosFromDados(carregar(new ConsultaContasDetalhe(2)), ConsultaContasDetalhe.TipoSQL.CONTA);
        assertRegistro(conta.get(0), "status", 1, "saldo", 500.0);
    }

    @Test
    public void produtoGrupoSubgruposDetalhe() throws Exception {
        Date hoje = new Date();
        // An ArrayList, unlike Arrays.asList, can grow if statuses are added to the query later.
        ConsultaProdutoGrupoSubgruposDetalhe consulta = new ConsultaProdutoGrupoSubgruposDetalhe(1, 0, 0,
                new java.util.ArrayList<>(Arrays.asList(PedidoStatus.BAIXADO, PedidoStatus.FATURADO)), null, 0, hoje, hoje);
        // Picks the SUBGRUPO part by its ordinal: one product, 12 units for 60.0, with idrefcb as
        // three '#'-prefixed parts joined by '/'.
        Registros produtos = carregar(consulta).getRegistros(ConsultaProdutoGrupoSubgruposDetalhe.RegistroSubgrupo.SUBGRUPO.ordinal());
        assertEquals(1, produtos.size());
        assertRegistro(produtos.get(0), "descricao", "Refrigerante 2L", "quantidade", 12, "valor_total", 60.0, "idrefcb", "#1/#REF2L/#7890000000012");

        // -9999 selects products without a subgroup, which come back under the label text shown,
        // spelled as the server returns it.
        consulta.setSubGrupoId(-9999);
        produtos = carregar(consulta).getRegistros();
        assertEquals(1, produtos.size());
        assertRegistro(produtos.get(0), "descricao", "Sacola", "subgrupo", "Sem Subrupo", "quantidade", 2);
    }

    @Test
    public void vendasAnaliticoFiltraStatusEEmpresa() throws Exception {
        ConsultaVendasAnalitico consulta = new ConsultaVendasAnalitico();
        consulta.setDataIni(new Date());
        consulta.setDataFim(new Date());
        // With no status or company filter, today's range returns all five orders.
        assertEquals(5, carregar(consulta).getRegistros().size());

        // Only cancelled orders: one, number 1003, for 5.0.
        consulta.setPedidoStatus(Arrays.asList(PedidoStatus.CANCELADO));
        Registros pedidos = carregar(consulta).getRegistros();
        assertEquals(1, pedidos.size());
        assertRegistro(pedidos.get(0), "nro_pedido", 1003, "total_pedido", 5.0, "cliente_fantasia", "Bruno Lima");

        consulta.setPedidoStatus(Arrays.asList(PedidoStatus.FATURADO, PedidoStatus.BAIXADO));
        // Two statuses plus company 1 leave two orders, 1002 first then 1001; 1002 has no seller,
        // so vendedor_fantasia is null.
        consulta.setEmpresaId(1);
        pedidos = carregar(consulta).getRegistros();
        assertEquals(2, pedidos.size());
        assertRegistro(pedidos.get(0), "nro_pedido", 1002, "vendedor_fantasia", null);
        assertRegistro(pedidos.get(1), "nro_pedido", 1001, "vendedor_fantasia", "Carlos Vendedor");
    }

}
