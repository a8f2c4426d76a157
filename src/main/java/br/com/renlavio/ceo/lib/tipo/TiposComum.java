/*
 * Groups the enums used as report options. Each keeps a display label that toString returns
 * instead of the constant name. PeriodoBase lets one setter accept either the sales period tabs or
 * the time-clock ones.
 */
package br.com.renlavio.ceo.lib.tipo;

public class TiposComum {

    /**
     * A preset period of a report's tabs.
     */
    public interface PeriodoBase {
    }

    /**
     * The period tabs of the reports, in tab order; toString is the tab's label.
     */
    public enum PeriodoConsulta implements PeriodoBase {
        /**
         * ConsultaVendasSintetico.limparFiltros resets to this constant. Its label is HOJE, not
         * its name.
         */
        DIA("HOJE"),
        SEMANA("SEMANA"),
        MES("MÊS"),
        ANO("ANO");

        private final String mDescricao;

        PeriodoConsulta(String descricao) {
            mDescricao = descricao;
        }

        /**
         * String concatenation and any default rendering of these values show the label, not the
         * constant name.
         */
        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /**
     * The period tabs of the time clock report.
     */
    public enum PeriodoConsultaPonto implements PeriodoBase {
        /**
         * Not a PeriodoConsulta, so passing one to ConsultaVendasSintetico.setPeriodoConsulta
         * fails that method's cast.
         */
        HOJE("HOJE"),
        ONTEM("ONTEM");

        private final String mDescricao;

        PeriodoConsultaPonto(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    public enum GrupoColaboradorTipo {
        TRABALHANDO("Trabalhando"),
        EM_DESCANSO("Em descanso"),
        NAO_CHEGOU("Não chegaram"),
        FOLGA("De folga"),
        AFASTAMENTO("Afastados"),
        FERIAS("De férias");

        private final String mDescricao;

        GrupoColaboradorTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /**
     * Read by ConsultaProdutoGrupoInfoProdutosAnalitico: POR_SUBGRUPO takes group columns from the
     * subgroup table, and any other value, including null, takes them from the group table.
     */
    public enum ProdutoTipoGrafico {
        POR_GRUPO("Por grupo"),
        POR_SUBGRUPO("Por subgrupo");

        private final String mDescricao;

        ProdutoTipoGrafico(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }
}
