package br.com.renlavio.ceo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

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
import br.com.renlavio.ceo.lib.model.consulta.dados.produtos.ConsultaProdutoGrupoSintetico;
import br.com.renlavio.ceo.lib.model.consulta.dados.produtos.ConsultaProdutoGrupoSintetico.TipoAgrupamentoProdutoGrupo;
import br.com.renlavio.ceo.lib.model.consulta.dados.produtos.ConsultaProdutoGrupoSubgruposDetalhe;
import br.com.renlavio.ceo.lib.model.consulta.dados.vendas.ConsultaVendasAnalitico;
import br.com.renlavio.ceo.lib.model.consulta.dados.vendas.ConsultaVendasDetalhe;
import br.com.renlavio.ceo.lib.tipo.TiposComum;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

/**
 * The first commit's queries through ConsultaLoader and the server stand-in (stubs/start-server.sh), on its seed data.
 */
public class ConsultasTest {

    public static final String SERVIDOR = "http://127.0.0.1:8095";

    @Before
    public void conectar() {
        ConsultaLoader.getInstance().setConta(SERVIDOR, "1000", "admin", "1234");
    }

    static Dados carregar(ConsultaBase consulta) throws Exception {
        return ConsultaLoader.getInstance().loadConsulta(consulta).getDados();
    }

    private static void assertRegistro(Registro registro, Object... camposValores) {
        for (int i = 0; i < camposValores.length; i += 2) {
            Object valor = registro.get((String) camposValores[i]);
            Object esperado = camposValores[i + 1];
            // JSON writes a whole amount such as 40.00 as 40
            assertEquals((String) camposValores[i], esperado, esperado instanceof Double ? (Object) ((Number) valor).doubleValue() : valor);
        }
    }

    @Test
    public void checkoutSinteticoPorEmpresaETipoDePagamento() throws Exception {
        ConsultaCheckoutSintetico consulta = new ConsultaCheckoutSintetico();
        consulta.setFiltrosPadrao();
        Dados dados = carregar(consulta);
        Registros empresas = ConsultaCheckoutSintetico.getRegistrosFromDados(dados, TipoAgrupamentoCheckout.CHECKOUT_EMPRESA);
        assertEquals(3, empresas.size());
        assertRegistro(empresas.get(0), "empresa_fantasia", "Loja Norte", "total_empresas", 40.0, "qtd_caixas", 1, "qtd_caixa_abertos", 0);
        assertRegistro(empresas.get(1), "empresa_id", 1, "total_empresas", 155.0, "qtd_caixas", 2, "qtd_caixa_abertos", 1, "qtd_caixa_fechados", 1);
        assertRegistro(empresas.get(2), "empresa_id", 0, "total_empresas", 195.0, "qtd_caixas", 3, "qtd_caixa_abertos", 1, "qtd_caixa_fechados", 2);
        Registros tipos = ConsultaCheckoutSintetico.getRegistrosFromDados(dados, TipoAgrupamentoCheckout.TIPO_PAGAMENTO);
        assertEquals(3, tipos.size());
        assertRegistro(tipos.get(0), "tipo", "Dinheiro", "valor", 95.0);
        assertRegistro(tipos.get(2), "tipo", "Débito", "valor", 40.0);

        consulta.setCaixaStatus(CaixaStatus.ABERTO);
        consulta.setEmpresaId(1);
        dados = carregar(consulta);
        empresas = ConsultaCheckoutSintetico.getRegistrosFromDados(dados, TipoAgrupamentoCheckout.CHECKOUT_EMPRESA);
        assertEquals(2, empresas.size());
        assertRegistro(empresas.get(0), "empresa_id", 1, "total_empresas", 20.0, "qtd_caixas", 1, "qtd_caixa_abertos", 1);
        tipos = ConsultaCheckoutSintetico.getRegistrosFromDados(dados, TipoAgrupamentoCheckout.TIPO_PAGAMENTO);
        assertEquals(1, tipos.size());
        assertRegistro(tipos.get(0), "tipo", "Dinheiro", "valor", 20.0);
    }

    @Test
    public void contasDetalheComParcelas() throws Exception {
        Dados dados = carregar(new ConsultaContasDetalhe(1));
        Registros conta = ConsultaContasDetalhe.getRegistrosFromDados(dados, ConsultaContasDetalhe.TipoSQL.CONTA);
        assertEquals(1, conta.size());
        assertRegistro(conta.get(0), "documento", "NF-1001", "cadastro_fantasia", "Ana Souza", "status", 0, "total_conta", 300.0, "saldo", 200.0);
        Registros parcelas = ConsultaContasDetalhe.getRegistrosFromDados(dados, ConsultaContasDetalhe.TipoSQL.CONTA_PARCELA);
        assertEquals(3, parcelas.size());
        assertRegistro(parcelas.get(0), "documento", "NF-1001/1", "status", 2, "saldo", 0.0);
        assertRegistro(parcelas.get(1), "documento", "NF-1001/2", "status", 0, "saldo", 100.0);

        conta = ConsultaContasDetalhe.getRegistrosFromDados(carregar(new ConsultaContasDetalhe(2)), ConsultaContasDetalhe.TipoSQL.CONTA);
        assertRegistro(conta.get(0), "status", 1, "saldo", 500.0);
    }

    @Test
    public void produtoGrupoSinteticoPorGrupoESubgrupo() throws Exception {
        ConsultaProdutoGrupoSintetico consulta = new ConsultaProdutoGrupoSintetico();
        consulta.setFiltrosPadrao();
        Dados dados = carregar(consulta);
        Registros empresas = ConsultaProdutoGrupoSintetico.getRegistrosFromDados(dados, TipoAgrupamentoProdutoGrupo.EMPRESA);
        assertEquals(3, empresas.size());
        assertRegistro(empresas.get(0), "empresa_fantasia", "Loja Norte", "qtde_total", 8, "qtde_faturado", 8, "total_pedido", 1, "media", 8);
        assertRegistro(empresas.get(1), "empresa_fantasia", "Loja Centro", "qtde_total", 25, "qtde_faturado", 16, "total_pedido", 2, "media", 12);
        assertRegistro(empresas.get(2), "empresa_id", 0, "qtde_total", 33, "qtde_faturado", 24, "total_pedido", 3, "media", 11);
        Registros grupos = ConsultaProdutoGrupoSintetico.getRegistrosFromDados(dados, TipoAgrupamentoProdutoGrupo.PRODUTOGRUPO);
        assertEquals(6, grupos.size());
        assertRegistro(grupos.get(0), "empresa_fantasia", "Todos", "grupo_descricao", "Bebidas", "qtde_grupo", 16, "qtde_total", 33);
        assertRegistro(grupos.get(5), "grupo_id", 0, "grupo_descricao", "Outros", "qtde_grupo", 1);

        consulta.setEmpresaId(1);
        consulta.setProdutoTipoGrafico(TiposComum.ProdutoTipoGrafico.POR_SUBGRUPO);
        dados = carregar(consulta);
        empresas = ConsultaProdutoGrupoSintetico.getRegistrosFromDados(dados, TipoAgrupamentoProdutoGrupo.EMPRESA);
        assertEquals(2, empresas.size());
        assertRegistro(empresas.get(0), "empresa_id", 1, "qtde_total", 25);
        grupos = ConsultaProdutoGrupoSintetico.getRegistrosFromDados(dados, TipoAgrupamentoProdutoGrupo.PRODUTOGRUPO);
        assertEquals(5, grupos.size());
        assertRegistro(grupos.get(0), "empresa_fantasia", "Loja Centro", "grupo_descricao", "Refrigerantes", "qtde_grupo", 10, "qtde_total", 25);
    }

    @Test
    public void produtoGrupoSubgruposDetalhe() throws Exception {
        Date hoje = new Date();
        ConsultaProdutoGrupoSubgruposDetalhe consulta = new ConsultaProdutoGrupoSubgruposDetalhe(1, 0, 0,
                new java.util.ArrayList<>(Arrays.asList(PedidoStatus.BAIXADO, PedidoStatus.FATURADO)), null, 0, hoje, hoje);
        Registros produtos = carregar(consulta).getRegistros(ConsultaProdutoGrupoSubgruposDetalhe.RegistroSubgrupo.SUBGRUPO.ordinal());
        assertEquals(1, produtos.size());
        assertRegistro(produtos.get(0), "descricao", "Refrigerante 2L", "quantidade", 12, "valor_total", 60.0, "idrefcb", "#1/#REF2L/#7890000000012");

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
        assertEquals(5, carregar(consulta).getRegistros().size());

        consulta.setPedidoStatus(Arrays.asList(PedidoStatus.CANCELADO));
        Registros pedidos = carregar(consulta).getRegistros();
        assertEquals(1, pedidos.size());
        assertRegistro(pedidos.get(0), "nro_pedido", 1003, "total_pedido", 5.0, "cliente_fantasia", "Bruno Lima");

        consulta.setPedidoStatus(Arrays.asList(PedidoStatus.FATURADO, PedidoStatus.BAIXADO));
        consulta.setEmpresaId(1);
        pedidos = carregar(consulta).getRegistros();
        assertEquals(2, pedidos.size());
        assertRegistro(pedidos.get(0), "nro_pedido", 1002, "vendedor_fantasia", null);
        assertRegistro(pedidos.get(1), "nro_pedido", 1001, "vendedor_fantasia", "Carlos Vendedor");
    }

    @Test
    public void vendasDetalheComItensEPagamentos() throws Exception {
        Dados dados = carregar(new ConsultaVendasDetalhe(101));
        Registro pedido = ConsultaVendasDetalhe.getRegistrosFromDados(dados, ConsultaVendasDetalhe.TipoSQL.PEDIDO).get(0);
        assertRegistro(pedido, "nro_pedido", 1001, "cliente_fantasia", "Ana Souza", "fatura_descricao", "À vista", "total_pedido", 75.0);
        assertNull(pedido.get("transportadora_fantasia"));
        Registros itens = ConsultaVendasDetalhe.getRegistrosFromDados(dados, ConsultaVendasDetalhe.TipoSQL.PEDIDO_ITEM);
        assertEquals(2, itens.size());
        assertRegistro(itens.get(0), "produto", "Refrigerante 2L", "total", 50.0, "codigo_barra", "7890000000012");
        Registros pagamentos = ConsultaVendasDetalhe.getRegistrosFromDados(dados, ConsultaVendasDetalhe.TipoSQL.PAGTOS_PDV);
        assertEquals(2, pagamentos.size());
    }

    @Test
    public void contaErradaDaAMensagemDoServidor() throws Exception {
        for (String[] conta : new String[][]{{"1000", "errada", "Login ou senha inválidos."}, {"999", "1234", "CI não encontrado."}}) {
            ConsultaLoader.getInstance().setConta(SERVIDOR, conta[0], "admin", conta[1]);
            try {
                carregar(new ConsultaContasDetalhe(1));
                fail();
            } catch (Exception e) {
                assertEquals(conta[2], e.getMessage());
            }
        }
    }
}
