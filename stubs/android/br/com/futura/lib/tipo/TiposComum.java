// Stand-in for the maker's library br.com.futura.lib (not served by any registry): the ordinals are the database's.
package br.com.futura.lib.tipo;

/**
 * PedidoStatus and ContaOrigem print a description through toString; the other enums print their
 * constant names.
 */
public class TiposComum {

    public enum PedidoStatus {
        ABERTO("Aberto"),
        BAIXADO("Baixado"),
        FATURADO("Faturado"),
        CANCELADO("Cancelado");

        private final String mDescricao;

        PedidoStatus(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    public enum ContaOrigem {
        RECEBER("A receber"),
        PAGAR("A pagar");

        private final String mDescricao;

        ContaOrigem(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    public enum ParcelaStatus {
        ABERTO, FECHADO
    }

    public enum TipoCaixaItem {
        VENDA, SUPRIMENTO, SANGRIA, DEVOLUCAO, FECHAMENTO
    }

    public enum MovimentoTipo {
        ENTRADA, SAIDA
    }
}
