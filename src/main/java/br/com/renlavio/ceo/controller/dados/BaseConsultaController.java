package br.com.renlavio.ceo.controller.dados;

import br.com.renlavio.ceo.controller.FuturaCeoAsyncTask;
import br.com.renlavio.ceo.filtro.model.Filtro;
import br.com.renlavio.ceo.lib.core.ConsultaLoader;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;

/**
 * Loads a screen's query through ConsultaLoader off the main thread and tells the screen through
 * its callback.
 */
public abstract class BaseConsultaController<T extends ConsultaBase> {

    public interface ConsultaControllerCallback {
        void onLoadStarted();

        void onLoadCompleted();

        void onError(Exception ex);

        void onAbrirFiltro(Filtro filtro);

        void onUpdateFiltro(Filtro filtro);
    }

    private T mConsulta;
    private ConsultaControllerCallback mCallback;

    public void setCallback(ConsultaControllerCallback callback) {
        mCallback = callback;
    }

    public T getConsulta() {
        return mConsulta;
    }

    public void setConsulta(T consulta) {
        mConsulta = consulta;
    }

    /**
     * Keeps the loaded data; runs on the main thread.
     */
    protected abstract void onConsultaLoaded(ConsultaResult.Dados dados);

    public void loadConsulta() {
        final T consulta = mConsulta;
        if (mCallback != null) {
            mCallback.onLoadStarted();
        }
        FuturaCeoAsyncTask.execute(new FuturaCeoAsyncTask.Listener() {
            @Override
            public Object doInBackground() throws Exception {
                return ConsultaLoader.getInstance().loadConsulta(consulta).getDados();
            }

            @Override
            public void onPostExecute(Object result) {
                onConsultaLoaded((ConsultaResult.Dados) result);
                if (mCallback != null) {
                    mCallback.onLoadCompleted();
                }
            }

            @Override
            public void onError(Exception e) {
                if (mCallback != null) {
                    mCallback.onError(e);
                }
            }
        });
    }

    /**
     * Every statement of the query is loaded at once, so the whole load and a refresh after a
     * period change are plain loads.
     */
    public void loadConsultaCompleta() {
        loadConsulta();
    }

    public void refreshConsulta() {
        loadConsulta();
    }

    /**
     * Takes the query a filter screen changed and loads it.
     */
    public void updateFiltroConsulta(T consulta) {
        setConsulta(consulta);
        loadConsulta();
    }

    /**
     * The query with the default filters, against which the changed ones are counted.
     */
    public Filtro getFiltro() throws Exception {
        ConsultaBase padrao = mConsulta.getClass().newInstance();
        padrao.setFiltrosPadrao();
        return new Filtro(mConsulta, padrao);
    }

    public void abrirFiltro() throws Exception {
        mCallback.onAbrirFiltro(getFiltro());
    }

    public void updateFiltro() throws Exception {
        mCallback.onUpdateFiltro(getFiltro());
    }
}
