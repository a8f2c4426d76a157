/*
 * Builds a company selector for a filter screen. The Spinner is returned at once with no items,
 * while FuturaCeoAsyncTask loads the companies query and puts an all-companies entry with id 0 in
 * front of its rows. When the task completes, the spinner gets its adapter, the requested id is
 * selected, and only then is the selection listener attached. If the load fails, a message is
 * shown and the spinner gets no adapter.
 */
package br.com.renlavio.ceo.filtro.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.controller.FuturaCeoAsyncTask;
import br.com.renlavio.ceo.lib.core.ConsultaLoader;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.dados.empresas.ConsultaEmpresas;

import futura.android.mensage.br.MensagemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The company row of a filter screen: a spinner of the active companies (ConsultaEmpresas) after
 * "Todas" (id 0).
 */
public class EmpresaFiltroLayoutBuilder {

    /**
     * Receives the id of the picked entry, 0 when the all-companies entry is picked.
     */
    public interface OnEmpresaSelecionadaListener {
        void onEmpresaSelecionada(int empresaId);
    }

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

        /**
         * ArrayAdapter shows each item by its toString, so the spinner lists the descriptions.
         */
        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /**
     * The spinner, with empresaId selected once the companies are loaded.
     */
    public static Spinner build(final Context context, final int empresaId, final OnEmpresaSelecionadaListener listener) {
        // Created and returned before the companies arrive; the task's callbacks fill it later.
        final Spinner spinner = new Spinner(context);
        FuturaCeoAsyncTask.execute(new FuturaCeoAsyncTask.Listener() {
            @Override
            public Object doInBackground() throws Exception {
                // The todas entry is added first, so it sits at position 0 ahead of the loaded
                // rows.
                List<Empresa> empresas = new ArrayList<>();
                empresas.add(new Empresa(0, context.getString(R.string.todas)));
                for (ConsultaResult.Registro registro : ConsultaLoader.getInstance().loadConsulta(new ConsultaEmpresas()).getDados().getRegistros()) {
                    // Each row's id and fantasia values are cast directly; a value of another type
                    // throws a ClassCastException, which fails the load.
                    empresas.add(new Empresa((Integer) registro.get("id"), (String) registro.get("fantasia")));
                }
                return empresas;
            }

            @Override
            public void onPostExecute(Object result) {
                final List<Empresa> empresas = (List<Empresa>) result;
                ArrayAdapter<Empresa> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, empresas);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                // There is no break, so if an id appears twice the later position is selected; if
                // no entry matches empresaId, the spinner keeps its first item, the all-companies
                // entry.
                for (int i = 0; i < empresas.size(); i++) {
                    if (empresas.get(i).getId() == empresaId) {
                        spinner.setSelection(i);
                    }
                }
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Maps the position back to an id through the same list the adapter shows,
                        // so positions and ids stay aligned.
                        listener.onEmpresaSelecionada(empresas.get(position).getId());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // Only the message is shown; the spinner stays without an adapter, so no company
                // can be picked.
                MensagemView.show(context, e.getMessage(), MensagemView.MensageTipo.ERRO);
            }
        });
        return spinner;
    }
}
