/*
 * Shows a sales summary screen with a period tab bar, a line chart, a totals card, a per-company
 * list and a company spinner. When the activity is created, it wires the views, registers a
 * callback on the controller and starts a full load. When the controller reports completion,
 * notifyDataSetChanged redraws every part. The controller's consulta is the shared state: tab
 * picks write its period, and company picks or back presses write its empresa id, before a reload
 * is requested. Tapping a total opens VendasAnaliticoFragment with an analytic consulta built from
 * the current one.
 */
package br.com.renlavio.ceo.fragment.vendas;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.futura.lib.tipo.TiposComum.PedidoStatus;
import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.chart.BaseLineChart;
import br.com.renlavio.ceo.controller.FuturaCeoAsyncTask;
import br.com.renlavio.ceo.controller.dados.BaseConsultaController;
import br.com.renlavio.ceo.controller.dados.vendas.VendasSinteticoConsultaController;
import br.com.renlavio.ceo.filtro.model.Filtro;
import br.com.renlavio.ceo.filtro.ui.EmpresaFiltroLayoutBuilder;
import br.com.renlavio.ceo.geral.ConsultaViewUtils;
import br.com.renlavio.ceo.geral.ConsultaViewUtils.Format;
import br.com.renlavio.ceo.geral.ConsultaViewUtils.FormatSettings;
import br.com.renlavio.ceo.lib.core.ConsultaLoader;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.PeriodoData;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registro;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registros;
import br.com.renlavio.ceo.lib.model.consulta.dados.empresas.ConsultaEmpresas;
import br.com.renlavio.ceo.lib.model.consulta.dados.vendas.ConsultaVendasAnalitico;
import br.com.renlavio.ceo.lib.model.consulta.dados.vendas.ConsultaVendasSintetico;
import br.com.renlavio.ceo.lib.tipo.TiposComum.PeriodoConsulta;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import futura.android.mensage.br.MensagemView;

import java.util.ArrayList;
import java.util.List;

public class VendasSinteticoFragment extends VendasBaseFragment {

    /**
     * The controller holds both the consulta and the data it loaded. getConsulta and
     * getConsultaController expose this same instance to the base class, so every reader sees the
     * same filters.
     */
    private final VendasSinteticoConsultaController mConsultaController = new VendasSinteticoConsultaController();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call runs for its side effects only; the view it returns is discarded and this
        // fragment's own layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_vendas_sintetico, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters. initViews needs the inflated view. initController must set the callback
        // before loadConsulta, or the load's start and completion events would have nowhere to go.
        initViews();
        initController();
        loadConsulta();
    }

    @Override
    public VendasSinteticoConsultaController getConsultaController() {
        return mConsultaController;
    }

    private void initViews() {
        // Without a view there is nothing to wire, and the whole setup is skipped.
        if (getView() == null) return;
        
        // Both the total card and the order count open the full analytic list, while the cancelled
        // count opens it filtered to cancelled orders. Errors from building the analytic consulta
        // surface as a toast.
        getView().findViewById(R.id.VendasSinteticoFrag_cvTotal).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    exibirVendas();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        getView().findViewById(R.id.VendasSinteticoFrag_TotalDePedidosCancelados).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    exibirVendasCanceladas();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        getView().findViewById(R.id.VendasSinteticoFrag_TotalDePedidos).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    exibirVendas();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        final ViewGroup lyTotalContainer = getView().findViewById(R.id.VendasSinteticoFrag_lyTotalContainer);
        
        AppBarLayout appBarLayout = getView().findViewById(R.id.app_bar);
        // The cast requires the app bar to be a direct child of a CoordinatorLayout. A default
        // Behavior is created when none is set, so the drag callback always has an object to
        // attach to.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        if (params.getBehavior() == null) {
            params.setBehavior(new AppBarLayout.Behavior());
        }
        ((AppBarLayout.Behavior)params.getBehavior()).setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                // Touch dragging of the header is allowed only while the consulta shows "Geral"
                // (empresa id 0). With a single company selected, the header moves only through
                // scrolling or expandeHeader.
                return mConsultaController.getConsulta().getEmpresaId() == 0;
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset i is 0 when the bar is fully expanded and falls to minus
                // totalScrollRange when it is collapsed. The totals hide once the bar is 80%
                // collapsed. Example: with a range of 500, an offset of -400 gives 400 >= 400, so
                // the totals become invisible.
                if (Math.abs(i) >= (appBarLayout.getTotalScrollRange() * 0.8f)) {
                    lyTotalContainer.setVisibility(View.INVISIBLE);
                } else {
                    lyTotalContainer.setVisibility(View.VISIBLE);
                }
                // The chart fades linearly and reaches zero alpha at the same 80% point. Example:
                // with a range of 500 and an offset of -200, alpha is 1 - 200/400 = 0.5.
                float alpha = 1 - Math.abs(i / ((float)appBarLayout.getTotalScrollRange() * 0.8f));
                getView().findViewById(R.id.VendasSinteticoFrag_chartVendas).setAlpha(alpha);
            }
        });
        
        RecyclerView rvItens = getView().findViewById(R.id.VendasSinteticoFrag_rvItens);
        // The list sits inside the scrolling parent. Nested scrolling is off so the parent scrolls
        // everything together, and the list is made non-focusable.
        rvItens.setHasFixedSize(true);
        rvItens.setNestedScrollingEnabled(false);
        rvItens.setFocusable(false);
        rvItens.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvItens.setAdapter(new RegistrosAdapter());
        
        TabLayout tabLayoutFiltros = getView().findViewById(R.id.VendasSinteticoFrag_tabLayout);
        // One tab is added per PeriodoConsulta value, in ordinal order, so a tab's position equals
        // the enum ordinal. The tab listener and updateTabs both depend on this, and the optional
        // custom tab can only sit after all of them.
        PeriodoConsulta[] tipos = PeriodoConsulta.values();
        for (PeriodoConsulta tipo : tipos) {
            tabLayoutFiltros.addTab(tabLayoutFiltros.newTab().setText(tipo.toString()));
        }
        tabLayoutFiltros.addOnTabSelectedListener(getOnTabSelectedListener());
        
        // Brings the tab bar in line with the consulta's period before any data arrives.
        updateTabs();
    }

    private void initController() {
        // The callback shows progress while loading and, on completion, hides it and redraws every
        // part of the screen; on error it hides progress and shows a toast. Filter open and update
        // requests are forwarded to the listener and silently dropped when none is attached.
        mConsultaController.setCallback(new BaseConsultaController.ConsultaControllerCallback() {
            @Override public void onLoadStarted() {
                VendasSinteticoFragment.this.setProgressVisible(true);
            }
            @Override public void onLoadCompleted() {
                VendasSinteticoFragment.this.setProgressVisible(false);
                VendasSinteticoFragment.this.notifyDataSetChanged();
            }
            @Override public void onError(Exception ex) {
                VendasSinteticoFragment.this.setProgressVisible(false);
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
            @Override public void onAbrirFiltro(Filtro filtro) {
                if (getListener() != null) {
                    getListener().onAbrirFiltros(VendasSinteticoFragment.this, filtro);
                }
            }
            @Override public void onUpdateFiltro(Filtro filtro) {
                if (getListener() != null) {
                    getListener().onUpdateFiltros(VendasSinteticoFragment.this, filtro);
                }
            }
        });
    }

    public void loadConsulta() {
        // Nothing is returned here; results reach the screen only through the callback registered
        // in initController.
        mConsultaController.loadConsultaCompleta();
    }

    private void notifyDataSetChanged() {
        // All steps share one try block, so an exception in one step skips the rest. For example,
        // a failure in updateContent leaves the filters menu and filters un-refreshed.
        try {
            updateTitle();
            updateTabs();
            updateChart();
            updateContent();
            updateFiltrosMenuItem();
            updateFiltros();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateTabs() {
        if (getView() == null) return;
        
        TabLayout tabLayoutFiltros = getView().findViewById(R.id.VendasSinteticoFrag_tabLayout);
        PeriodoConsulta periodoConsulta = mConsultaController.getConsulta().getPeriodoConsulta();
        // The custom tab is present exactly when the tab count exceeds the number of enum values.
        // It is added when the consulta has a custom period and the tab is missing, and removed
        // when there is no custom period and the tab is present. Mode switches to scrollable while
        // the extra tab exists.
        boolean adicionarPersonalizado = tabLayoutFiltros.getTabCount() == PeriodoConsulta.values().length && mConsultaController.getConsulta().hasPeriodoPersonalizado();
        boolean removerPersonalizado = tabLayoutFiltros.getTabCount() > PeriodoConsulta.values().length && !mConsultaController.getConsulta().hasPeriodoPersonalizado();
        int selectedTabPosition = tabLayoutFiltros.getSelectedTabPosition();
        
        // Listeners are removed so the programmatic select below does not fire onTabSelected,
        // which would write the period back and refresh the consulta again. The finally block
        // re-adds a fresh listener even when the method returns early.
        tabLayoutFiltros.clearOnTabSelectedListeners();
        try {
            if (adicionarPersonalizado) {
                tabLayoutFiltros.addTab(tabLayoutFiltros.newTab().setText(getString(R.string.personalizado).toUpperCase()));
                tabLayoutFiltros.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
            if (removerPersonalizado) {
                tabLayoutFiltros.removeTab(tabLayoutFiltros.getTabAt(tabLayoutFiltros.getTabCount() - 1));
                tabLayoutFiltros.setTabMode(TabLayout.MODE_FIXED);
            }
            
            // A null period means a custom period, which maps to the last tab. Otherwise the
            // ordinal gives the tab position.
            int positionSelected = periodoConsulta == null ? tabLayoutFiltros.getTabCount() - 1 : periodoConsulta.ordinal();
            
            if (selectedTabPosition == positionSelected)
                return;
            
            tabLayoutFiltros.getTabAt(positionSelected).select();
            // After the next layout pass, the tab strip scrolls to its full width so the far end,
            // where the custom tab sits, is visible. The listener removes itself so it runs once
            // per selection change.
            tabLayoutFiltros.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tabLayoutFiltros.setScrollX(tabLayoutFiltros.getWidth());
                    tabLayoutFiltros.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            
            tabLayoutFiltros.invalidate();
        } finally {
            tabLayoutFiltros.addOnTabSelectedListener(getOnTabSelectedListener());
        }
    }

    private void updateChart() {
        if (getView() == null) return;
        
        ConsultaVendasSintetico consulta = mConsultaController.getConsulta();
        PeriodoConsulta periodoConsulta = consulta.getPeriodoConsulta();
        // The chart uses the period for date grouping. A null (custom) period is drawn with DIA
        // granularity, and moveViewToEnd brings the latest points into view.
        PeriodoData periodoData = consulta.getPeriodoData(ConsultaVendasSintetico.TipoAgrupamentoVendas.DATA);
        BaseLineChart chart = getView().findViewById(R.id.VendasSinteticoFrag_chartVendas);
        chart.setData(mConsultaController.getDadosVenda().getRegistrosDetalhe(), periodoData, periodoConsulta == null ? PeriodoConsulta.DIA : periodoConsulta);
        chart.moveViewToEnd();
    }

    private void updateContent() throws Exception {
        if (getView() == null) return;
        
        VendasSinteticoConsultaController.DadosVenda dadosVenda = mConsultaController.getDadosVenda();
        ConsultaVendasSintetico consulta = mConsultaController.getConsulta();
        Registros registros = dadosVenda.getRegistrosGeral();
        // With "Geral" selected, the last row is the overall total. Example: three companies plus
        // a total gives size 4, so index 3 is used. With one company selected, row 0 is read.
        final Registro registro = registros.get(consulta.getEmpresaId() == 0 ? registros.size() - 1 : 0);
        
        // The singular label is used only when the count renders as exactly "1". Zero or any other
        // count gets the plural, e.g. "0 pedidos cancelados".
        String canceladosTitulo = registro.get("cancelados_quantidade").toString().equals("1") ? "pedido cancelado" : "pedidos cancelados";
        
        // Each call fills one text view from the named field of the chosen row, using the given
        // format pattern.
        ConsultaViewUtils.createRegistroViewBinder(registro, getView())
                .updateTextView("vendas_valor", R.id.VendasSinteticoFrag_tvTotalVendas, new FormatSettings("R$ %s", Format.FLOAT))
                .updateTextView("faturamento_valor", R.id.VendasSinteticoFrag_tvTotalFaturamento, new FormatSettings("Faturado R$ %s", Format.FLOAT))
                .updateTextView("vendas_quantidade", R.id.VendasSinteticoFrag_tvQuantidadeVendas)
                .updateTextView("ticket_medio", R.id.VendasSinteticoFrag_tvTicketMedio, new FormatSettings("R$ %s", Format.FLOAT))
                .updateTextView("cancelados_valor", R.id.VendasSinteticoFrag_tvCanceladosValor, new FormatSettings("R$ %s", Format.FLOAT))
                .updateTextView("cancelados_quantidade", R.id.VendasSinteticoFrag_tvCanceladosQuantidade, new FormatSettings("%s " + canceladosTitulo, null));
        
        // The per-company section is shown only in the "Geral" view.
        getView().findViewById(R.id.VendasSinteticoFrag_lyEmpresas).setVisibility(consulta.getEmpresaId() != 0 ? View.GONE : View.VISIBLE);
        RegistrosAdapter adapter = (RegistrosAdapter) ((RecyclerView) getView().findViewById(R.id.VendasSinteticoFrag_rvItens)).getAdapter();
        if (adapter != null) {
            // The adapter receives the whole Registros object; its getItemCount leaves out the
            // trailing total row.
            adapter.mRegistros = registros;
            adapter.notifyDataSetChanged();
        }
        
        // Spinner de empresas
        FuturaCeoAsyncTask.execute(new FuturaCeoAsyncTask.Listener() {
            @Override public Object doInBackground() throws Exception {
                return loadEmpresas();
            }
            @Override public void onPostExecute(Object result) {
                if (getView() == null) return;
                final List<EmpresaFiltroLayoutBuilder.Empresa> empresas = (List<EmpresaFiltroLayoutBuilder.Empresa>) result;
                
                ArrayAdapter<EmpresaFiltroLayoutBuilder.Empresa> empresasAdapter = new ArrayAdapter<EmpresaFiltroLayoutBuilder.Empresa>(getActivity(),
                        android.R.layout.simple_spinner_item, empresas) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Only the closed spinner's text is enlarged to 18; dropdown rows keep the
                        // default size.
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextSize(18);
                        return v;
                    }
                };
                
                empresasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                final Spinner spinner = getView().findViewById(R.id.VendasSinteticoFrag_spEmpresa);
                spinner.setAdapter(empresasAdapter);
                
                // Seleciona "Geral" quando o id for 0, senao a empresa do registro
                if (((Integer) registro.get("empresa_id")).intValue() == 0) {
                    spinner.setSelection(0);
                } else {
                    for (int i = 0; i < empresas.size(); i++) {
                        if (empresas.get(i).getId() == ((Integer) registro.get("empresa_id")).intValue()) {
                            spinner.setSelection(i);
                        }
                    }
                }
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // The listener can fire for the selection just set above, and these checks
                        // make that a no-op: "Geral" while already on "Geral", or the company
                        // already shown. Any other choice loads that company, and picking "Geral"
                        // (id 0) while a company is shown returns to the overall view.
                        if (((Integer) registro.get("empresa_id")).intValue() == 0 && parent.getSelectedItemPosition() == 0) return;
                        
                        if (empresas.get(parent.getSelectedItemPosition()).getId() != ((Integer) registro.get("empresa_id")).intValue())
                            loadEmpresa(empresas.get(parent.getSelectedItemPosition()).getId());
                    }
                    @Override public void onNothingSelected(AdapterView<?> parent) {}
                });
            }
            @Override public void onError(Exception e) {
                // Failures loading companies use MensagemView instead of a toast.
                MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
            }
        });
    }
    
    private List<EmpresaFiltroLayoutBuilder.Empresa> loadEmpresas() throws Exception {
        // "Geral" with id 0 goes first, then one entry per row of ConsultaEmpresas built from its
        // id and fantasia. This is a blocking load and is called only from the background task in
        // updateContent.
        List<EmpresaFiltroLayoutBuilder.Empresa> empresas = new ArrayList<>();
        empresas.add(new EmpresaFiltroLayoutBuilder.Empresa(0, "Geral"));
        for (Registro registro : ConsultaLoader.getInstance().loadConsulta(new ConsultaEmpresas()).getDados().getRegistros()) {
            empresas.add(new EmpresaFiltroLayoutBuilder.Empresa((int) registro.get("id"), (String) registro.get("fantasia")));
        }
        return empresas;
    }

    private void exibirVendasCanceladas() throws Exception {
        VendasAnaliticoFragment fragment = new VendasAnaliticoFragment();
        fragment.setParent(this);
        Bundle args = new Bundle();
        
        // The analytic consulta is built from this fragment's consulta and then limited to the
        // CANCELADO status. It travels as the serializable "consulta" argument, and setParent
        // links the new fragment back to this one.
        ConsultaVendasAnalitico consulta = ConsultaUtils.cloneConsulta(mConsultaController.getConsulta(), ConsultaVendasAnalitico.class);
        List<PedidoStatus> pedidoStatusList = new ArrayList<>();
        pedidoStatusList.add(PedidoStatus.CANCELADO);
        consulta.setPedidoStatus(pedidoStatusList);
        
        args.putSerializable("consulta", consulta);
        fragment.setArguments(args);
        setFragment(fragment);
    }

    private void exibirVendas() throws Exception {
        VendasAnaliticoFragment fragment = new VendasAnaliticoFragment();
        fragment.setParent(this);
        Bundle args = new Bundle();
        
        // Same as the cancelled path, but without a status filter, so every order in the current
        // filters is listed.
        ConsultaVendasAnalitico consulta = ConsultaUtils.cloneConsulta(mConsultaController.getConsulta(), ConsultaVendasAnalitico.class);
        
        args.putSerializable("consulta", consulta);
        fragment.setArguments(args);
        setFragment(fragment);
    }

    private TabLayout.BaseOnTabSelectedListener getOnTabSelectedListener() {
        return new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                PeriodoConsulta[] values = PeriodoConsulta.values();
                // A position past the enum values is the custom tab and maps to a null period,
                // matching updateTabs. refreshConsulta then reloads, and the result arrives
                // through the callback.
                PeriodoConsulta periodoConsulta = position >= values.length ? null : values[position];
                mConsultaController.getConsulta().setPeriodoConsulta(periodoConsulta);
                mConsultaController.refreshConsulta();
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        };
    }

    @Override
    public ConsultaBase getConsulta() {
        return mConsultaController.getConsulta();
    }

    @Override
    public void setConsulta(ConsultaBase consulta) {
        // The caller must pass a ConsultaVendasSintetico, or the cast throws. Child fragments
        // receive the controller's consulta after the update, and the header is expanded so the
        // totals are visible.
        mConsultaController.updateFiltroConsulta((ConsultaVendasSintetico) consulta);
        updateChildrenConsulta(mConsultaController.getConsulta());
        expandeHeader();
    }

    @Override
    public String getTitle() {
        return "Relatório de Vendas";
    }

    @Override
    public String getSubTitle() {
        return getPeriodo();
    }
    
    private String getPeriodo() {
        // The subtitle stays empty until the first data has loaded. The period string comes from
        // the company-grouping period.
        if (mConsultaController.getDadosVenda() == null) return "";
        PeriodoData periodoData = mConsultaController.getConsulta().getPeriodoData(ConsultaVendasSintetico.TipoAgrupamentoVendas.EMPRESA);
        return ConsultaUtils.getPeriodoStr(periodoData.getDataIni(), periodoData.getDataFim());
    }

    @Override
    public boolean onBackPressed() {
        // With a company selected, back returns to "Geral" and consumes the event; only in "Geral"
        // does it fall through to the base handling.
        if (mConsultaController.getConsulta().getEmpresaId() != 0) {
            mConsultaController.getConsulta().setEmpresaId(0);
            mConsultaController.loadConsulta();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    private void expandeHeader() {
        if (getView() != null) {
            AppBarLayout appBarLayout = getView().findViewById(R.id.app_bar);
            appBarLayout.setExpanded(true);
        }
    }

    private void loadEmpresa(Integer id) {
        // The header is expanded first because, once the empresa id is nonzero, the drag callback
        // stops the user from dragging it open.
        expandeHeader();
        mConsultaController.getConsulta().setEmpresaId(id);
        mConsultaController.loadConsultaCompleta();
    }

    @Override
    public boolean shouldCreateFiltrosMenu() {
        return true;
    }
    
    private class RegistrosAdapter extends RecyclerView.Adapter<RegistrosViewHolder> {

        private Registros mRegistros;

        @Override
        public RegistrosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.item_vendas, parent, false);
            return new RegistrosViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RegistrosViewHolder holder, int position) {
            final Registro registro = mRegistros.get(position);

            // Only the first row shows the top divider.
            holder.itemView.findViewById(R.id.VendasItem_topDivider).setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            ConsultaViewUtils.createRegistroViewBinder(registro, holder.itemView)
                    .updateTextView("empresa_id", R.id.VendasItem_tvEmpresaId, new FormatSettings("#%s", null))
                    .updateTextView("empresa_fantasia", R.id.VendasItem_tvEmpresaFantasia)
                    .updateTextView("vendas_valor", R.id.VendasItem_tvTotalVendas, new FormatSettings("Vendas R$ %s", Format.FLOAT));

            holder.itemView.findViewById(R.id.VendasItem_lyContent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row loads that company's figures through the same path as the
                    // spinner.
                    loadEmpresa((Integer) registro.get("empresa_id"));
                }
            });
        }

        // O ultimo registro e o total geral, que nao entra na lista
        @Override
        public int getItemCount() {
            return mRegistros != null ? mRegistros.size() - 1 : 0;
        }

    }

    private static class RegistrosViewHolder extends RecyclerView.ViewHolder {

        private RegistrosViewHolder(View itemView) {
            super(itemView);
        }

    }

}
