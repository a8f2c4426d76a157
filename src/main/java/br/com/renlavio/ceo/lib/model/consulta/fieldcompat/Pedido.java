package br.com.renlavio.ceo.lib.model.consulta.fieldcompat;

/**
 * PEDIDO's fields and indexes whose names ConsultaFieldCompat gives for the customer's database.
 */
public enum Pedido {
    DATA_MOVIMENTACAO,
    IND_DATA_MOVIMENTACAO
}
