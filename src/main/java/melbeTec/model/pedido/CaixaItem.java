package melbeTec.model.pedido;

/**
 * A movement of a Caixa; a Caixa holds the ones added to it.
 */
public class CaixaItem
{
}
