/*
 * Loads a screen's query through its own DadosConsultaController and hands the result to
 * subclasses. After the superclass setup, it installs a callback and then starts loading the query
 * from getConsulta. The callback drives the progress indicator, passes loaded data to
 * onDadosCarregados, refreshes the title, shows errors as a toast and ignores filter events.
 */
package br.com.renlavio.ceo.fragment;

import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.renlavio.ceo.controller.dados.BaseConsultaController;
import br.com.renlavio.ceo.controller.dados.DadosConsultaController;
import br.com.renlavio.ceo.filtro.model.Filtro;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.ui.RegistrosAdapter;

/**
 * A list or detail screen: it loads its "consulta" argument and shows the rows with
 * onDadosCarregados.
 */
public abstract class BaseDadosFragment extends BaseFragment {

    /**
     * One controller per fragment; getConsultaController exposes it, so BaseFragment's setConsulta
     * and filter calls reload through it.
     */
    private final DadosConsultaController mConsultaController = new DadosConsultaController();

    protected abstract void onDadosCarregados(ConsultaResult.Dados dados);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The callback is set before loadConsulta, so the first load's events are received.
        mConsultaController.setCallback(new BaseConsultaController.ConsultaControllerCallback() {
            @Override
            public void onLoadStarted() {
                setProgressVisible(true);
            }

            @Override
            public void onLoadCompleted() {
                setProgressVisible(false);
                // A load can finish after the view is gone; the data then stays in the controller
                // and is neither shown nor used for the title.
                if (getView() != null) {
                    onDadosCarregados(mConsultaController.getDados());
                    updateTitle();
                }
            }

            @Override
            public void onError(Exception ex) {
                setProgressVisible(false);
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAbrirFiltro(Filtro filtro) {
            }

            @Override
            public void onUpdateFiltro(Filtro filtro) {
            }
        });
        loadConsulta(getConsulta());
    }

    /**
     * Null until the first load.
     */
    public ConsultaResult.Dados getDados() {
        return mConsultaController.getDados();
    }

    /**
     * Gives the RecyclerView with this id a new vertical layout manager and the built adapter on
     * each call.
     */
    protected void setTabela(int id, RegistrosAdapter.Builder builder) {
        RecyclerView rv = getView().findViewById(id);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(builder.build());
    }

    @Override
    public BaseConsultaController getConsultaController() {
        return mConsultaController;
    }

    @Override
    public String getSubTitle() {
        return "";
    }
}
