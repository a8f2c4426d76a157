// Stand-in for the maker's library br.com.futura.lib (not served by any registry): the ordinals are the database's.
package br.com.futura.lib.tipo;

public class TiposCaixa {

    public enum TipoMovimento {
        ENTRADA, SAIDA
    }
}
