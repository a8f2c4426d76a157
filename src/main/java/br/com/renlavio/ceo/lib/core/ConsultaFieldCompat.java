package br.com.renlavio.ceo.lib.core;

import br.com.renlavio.ceo.lib.model.consulta.fieldcompat.Pedido;

import java.util.EnumMap;

/**
 * Names of fields and indexes of the customer's database. An index comes as ", NAME", to be
 * appended to a PLAN's index list.
 */
public class ConsultaFieldCompat {

    private static final ConsultaFieldCompat sInstance = new ConsultaFieldCompat();

    private final EnumMap<Pedido, String> mPedido = new EnumMap<>(Pedido.class);

    private ConsultaFieldCompat() {
        mPedido.put(Pedido.DATA_MOVIMENTACAO, "DATA_MOVIMENTACAO");
        mPedido.put(Pedido.IND_DATA_MOVIMENTACAO, ", IDX_PEDIDO_DATA_MOVIMENTACAO");
    }

    public static ConsultaFieldCompat getInstance() {
        return sInstance;
    }

    public String get(Pedido campo) {
        return mPedido.get(campo);
    }

    public String get(Pedido campo, String alias) {
        return alias + "." + get(campo);
    }
}
