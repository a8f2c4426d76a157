// Stand-in for the maker's library br.com.futura.lib (not served by any registry): the ordinals are the database's.
package br.com.futura.lib.tipo;

public class TiposPedido {

    public enum TipoPedidoTipo {
        VENDA, COMPRA
    }

    public enum PedidoOrigem {
        RETAGUARDA("Retaguarda"),
        PDV("PDV");

        private final String mDescricao;

        PedidoOrigem(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }
}
