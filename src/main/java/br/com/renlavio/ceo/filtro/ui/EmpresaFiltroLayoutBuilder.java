package br.com.renlavio.ceo.filtro.ui;

/**
 * The company row of a filter screen.
 */
public class EmpresaFiltroLayoutBuilder {

    /**
     * A company of the spinners: id 0 stands for all companies.
     */
    public static class Empresa {

        private final int mId;
        private final String mDescricao;

        public Empresa(int id, String descricao) {
            mId = id;
            mDescricao = descricao;
        }

        public int getId() {
            return mId;
        }

        public String getDescricao() {
            return mDescricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }
}
