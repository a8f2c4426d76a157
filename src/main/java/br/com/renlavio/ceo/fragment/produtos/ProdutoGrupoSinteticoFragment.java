/*
 * Fragment that shows a product-group summary: period tabs, a bar chart, totals and a per-company
 * list with a company spinner. The controller field owns the query object and the loaded data.
 * Every UI action changes that query and then asks the controller to reload. The controller's
 * completion callback drives notifyDataSetChanged, which redraws the title, tabs, chart and
 * content from the new data. A company id of 0 means the general, all-company view; the back key
 * returns to it before leaving. Tapping the totals card opens an analytic fragment that gets its
 * own query built from the current one.
 */
package br.com.renlavio.ceo.fragment.produtos;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.chart.ProdutoGrupoBarChart;
import br.com.renlavio.ceo.controller.FuturaCeoAsyncTask;
import br.com.renlavio.ceo.controller.dados.BaseConsultaController;
import br.com.renlavio.ceo.controller.dados.produtos.ProdutoGrupoSinteticoConsultaController;
import br.com.renlavio.ceo.filtro.model.Filtro;
import br.com.renlavio.ceo.filtro.ui.EmpresaFiltroLayoutBuilder;
import br.com.renlavio.ceo.geral.ConsultaViewUtils;
import br.com.renlavio.ceo.geral.FuturaCeoUtils;
import br.com.renlavio.ceo.lib.core.ConsultaLoader;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.PeriodoData;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.dados.empresas.ConsultaEmpresas;
import br.com.renlavio.ceo.lib.model.consulta.dados.produtos.ConsultaProdutoGrupoInfoProdutosAnalitico;
import br.com.renlavio.ceo.lib.model.consulta.dados.produtos.ConsultaProdutoGrupoSintetico;
import br.com.renlavio.ceo.lib.tipo.TiposComum;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import customcoachmarks.CoachBackgroundView;
import customcoachmarks.CoachMark;
import customcoachmarks.CoachMarksSequence;

import futura.android.mensage.br.MensagemView;

import java.util.ArrayList;
import java.util.List;

public class ProdutoGrupoSinteticoFragment extends ProdutoGrupoBaseFragment {
    /**
     * Boolean preference key that marks the first-run tutorial as already shown, so it is not
     * shown again.
     */
    private static final String SHARED_PREF_TUTORIAL_PRODUTO = "tutorial_produtos";
    /**
     * Holds the query and its results for the life of this fragment instance; every method below
     * reads and mutates the query through it.
     */
    private ProdutoGrupoSinteticoConsultaController mConsultaController = new ProdutoGrupoSinteticoConsultaController();

    public ProdutoGrupoSinteticoFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The super call runs for its side effects; its returned view is discarded and only this
        // layout is used.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_produtos_sintetico, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views must be wired first because the callback redraws them, and the
        // callback must be set before loading so onLoadStarted and onLoadCompleted reach the UI.
        initViews();
        initController();
        loadConsulta();

        // Tutorial exibido apenas na primeira vez
             if (!FuturaCeoUtils.getSharedPreferences().getBoolean(SHARED_PREF_TUTORIAL_PRODUTO, false)) {
                // Seven coach marks run in order: an untargeted intro, then cutouts around the tab
                // bar, chart, total panel, products link, order total and average item. Each
                // target is looked up through getView(), so this needs the inflated layout.
                new CoachMarksSequence(getActivity())
                        .addToSequence(new CoachMark(getActivity(), getActivity().getWindow())
                                .configureContentTextAttr(getResources().getString(R.string.tutorial_prod_inicio), Color.WHITE, 20, null, Gravity.NO_GRAVITY)
                                .configureMaskAttr(Color.TRANSPARENT, 180)
                                .setAllowSkipCoachMark(true)
                                .setAllowChangeOnBackgroundTouch(true), null, null)
                        .addToSequence(new CoachMark(getActivity(), getActivity().getWindow())
                                .configureContentTextAttr(getResources().getString(R.string.tutorial_prod_visu), Color.WHITE, 20, null, Gravity.NO_GRAVITY)
                                .configureMaskAttr(Color.TRANSPARENT, 180)
                                .setAllowSkipCoachMark(true)
                                .addCutoutSpacing(0)
                                .setAllowChangeOnBackgroundTouch(true), getView().findViewById(R.id.ProdutoGrupoSinteticoFrag_tabLayout), CoachBackgroundView.CutoutShape.RECTANGLE)
                        .addToSequence(new CoachMark(getActivity(), getActivity().getWindow())
                                .configureContentTextAttr(getResources().getString(R.string.tutorial_prod_grafic), Color.WHITE, 20, null, Gravity.NO_GRAVITY)
                                .configureMaskAttr(Color.TRANSPARENT, 180)
                                .setAllowSkipCoachMark(true)
                                .addCutoutSpacing(0)
                                .setAllowChangeOnBackgroundTouch(true), getView().findViewById(R.id.ProdutoGrupoSinteticoFrag_chartProdutoGrupo), CoachBackgroundView.CutoutShape.RECTANGLE)
                        .addToSequence(new CoachMark(getActivity(), getActivity().getWindow())
                                .configureContentTextAttr(getResources().getString(R.string.tutorial_prod_totalp), Color.WHITE, 20, null, Gravity.NO_GRAVITY)
                                .configureMaskAttr(Color.TRANSPARENT, 180)
                                .setAllowSkipCoachMark(true)
                                .addCutoutSpacing(0)
                                .setAllowChangeOnBackgroundTouch(true), getView().findViewById(R.id.frProdutoGrupoSintetico), CoachBackgroundView.CutoutShape.RECTANGLE)
                        .addToSequence(new CoachMark(getActivity(), getActivity().getWindow())
                                .configureContentTextAttr(getResources().getString(R.string.tutorial_prod_vendi), Color.WHITE, 20, null, Gravity.NO_GRAVITY)
                                .configureMaskAttr(Color.TRANSPARENT, 180)
                                .setAllowSkipCoachMark(true)
                                .addCutoutSpacing(0)
                                .setAllowChangeOnBackgroundTouch(true), getView().findViewById(R.id.ProdutoGrupoSinteticoFrag_tvVerProdutos), CoachBackgroundView.CutoutShape.RECTANGLE)
                        .addToSequence(new CoachMark(getActivity(), getActivity().getWindow())
                                .configureContentTextAttr(getResources().getString(R.string.tutorial_prod_total), Color.WHITE, 20, null, Gravity.NO_GRAVITY)
                                .configureMaskAttr(Color.TRANSPARENT, 180)
                                .setAllowSkipCoachMark(true)
                                .addCutoutSpacing(0)
                                .setAllowChangeOnBackgroundTouch(true), getView().findViewById(R.id.ProdutoGrupoSinteticoFrag_llTotalPedido), CoachBackgroundView.CutoutShape.CIRCLE)
                        .addToSequence(new CoachMark(getActivity(), getActivity().getWindow())
                                .configureContentTextAttr(getResources().getString(R.string.tutorial_prod_media), Color.WHITE, 20, null, Gravity.NO_GRAVITY)
                                .configureMaskAttr(Color.TRANSPARENT, 180)
                                .setAllowSkipCoachMark(true)
                                .addCutoutSpacing(0)
                                .setAllowChangeOnBackgroundTouch(true), getView().findViewById(R.id.ProdutoGrupoSinteticoFrag_llMediaProduto), CoachBackgroundView.CutoutShape.CIRCLE)
                        .start();
                // The flag is written right after start(), not when the sequence ends, so skipping
                // or leaving mid-tutorial still counts as shown.
                FuturaCeoUtils.getSharedPreferences()
                        .edit()
                        .putBoolean(SHARED_PREF_TUTORIAL_PRODUTO, true)
                        .apply();
            }
    }


    @Override
    public BaseConsultaController getConsultaController() {
        return mConsultaController;
    }

    @Override
    public boolean onBackPressed() {
        // In the general view (company id 0), back is left to the parent; otherwise it is consumed
        // to return to the general view.
        if (mConsultaController.getConsulta().getEmpresaId() == 0)
            return super.onBackPressed();
        else {
            mConsultaController.getConsulta().setEmpresaId(0);
            // Clearing the id alone does not redraw; a full reload is needed so the totals switch
            // back to the all-company record.
            mConsultaController.loadConsultaCompleta();
            return true;
        }
    }

    private void initViews() {
        // Views are looked up through getView(), so nothing is wired if the view is not created
        // yet.
        if (getView() == null)
            return;

        getView().findViewById(R.id.ProdutoGrupoSinteticoFrag_cvTotal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Errors from building the detail query are shown as a toast instead of
                    // escaping the click handler.
                    exibirDetalhes();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        final ViewGroup lyTotalContainer = getView().findViewById(R.id.ProdutoGrupoSinteticoFrag_lyTotalContainer);

        final AppBarLayout appBarLayout = getView().findViewById(R.id.app_bar);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // A default behavior is created when the layout declares none, so the drag callback below
        // always has a behavior to attach to.
        if (params.getBehavior() == null) {
            params.setBehavior(new AppBarLayout.Behavior());
        }

        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                // The header can only be dragged by touch in the general view; while one company
                // is shown it moves only through scrolling or setExpanded.
                return mConsultaController.getConsulta().getEmpresaId() == 0;
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The totals are hidden once the header has collapsed 80% of its scroll range;
                // with a range of 500, an offset of -400 reaches 400 and hides them.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() * 0.8f)
                    lyTotalContainer.setVisibility(View.INVISIBLE);
                else
                    lyTotalContainer.setVisibility(View.VISIBLE);

                // Alpha fades linearly over the same 80% span: with a range of 500, an offset of
                // -200 gives 1 - 200/400 = 0.5 for the chart and the chart-type spinner.
                float alpha = 1 - Math.abs((float) verticalOffset / (appBarLayout.getTotalScrollRange() * 0.8f));
                getView().findViewById(R.id.ProdutoGrupoSinteticoFrag_chartProdutoGrupo).setAlpha(alpha);
                getView().findViewById(R.id.ProdutoGrupoSinteticoFrag_spTipoGrafico).setAlpha(alpha);
            }
        });

        RecyclerView rvItens = getView().findViewById(R.id.ProdutoGrupoSinteticoFrag_rvItens);
        rvItens.setHasFixedSize(true);
        // Nested scrolling is off, so the list moves with the surrounding scroll container and the
        // collapsing header instead of scrolling on its own.
        rvItens.setNestedScrollingEnabled(false);
        rvItens.setFocusable(false);
        rvItens.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts without records and reports zero rows until updateContent gives it
        // data.
        RegistrosAdapter registrosAdapter = new RegistrosAdapter();
        rvItens.setAdapter(registrosAdapter);

        TabLayout tabLayout = getView().findViewById(R.id.ProdutoGrupoSinteticoFrag_tabLayout);
        // One tab per PeriodoConsulta value in declaration order, so a tab's position equals the
        // period's ordinal; a custom-period tab, when present, sits after them.
        for (TiposComum.PeriodoConsulta periodoConsulta : TiposComum.PeriodoConsulta.values())
            tabLayout.addTab(tabLayout.newTab().setText(periodoConsulta.toString()));
        // A listener is attached here although updateTabs clears and reattaches it, so the tab bar
        // ends with exactly one listener.
        tabLayout.addOnTabSelectedListener(getOnTabSelectedListener());
        updateTabs();
    }

    private void exibirDetalhes() throws Exception {
        // The analytic screen gets a query of its own type built from the current one, so it
        // starts with the same period, company and chart filters.
        ConsultaProdutoGrupoInfoProdutosAnalitico consulta = ConsultaUtils.cloneConsulta(mConsultaController.getConsulta(), ConsultaProdutoGrupoInfoProdutosAnalitico.class);
        ProdutoGrupoAnaliticoFragment analitico = new ProdutoGrupoAnaliticoFragment();
        analitico.setParent(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("consulta", consulta);
        analitico.setArguments(bundle);
        // The child is given this fragment as parent and replaces it through setFragment from the
        // base class.
        setFragment(analitico);
    }

    private void updateTabs() {
        if (getView() == null)
            return;

        TabLayout tabLayout = getView().findViewById(R.id.ProdutoGrupoSinteticoFrag_tabLayout);
        final TiposComum.PeriodoConsulta periodoConsulta = mConsultaController.getConsulta().getPeriodoConsulta();
        // The custom tab is added only when the tab count still equals the period count, so it is
        // never added twice.
        boolean criarPersonalizado = tabLayout.getTabCount() == TiposComum.PeriodoConsulta.values().length && mConsultaController.getConsulta().hasPeriodoPersonalizado();
        // It is removed only when it exists (more tabs than periods) and the query no longer has a
        // custom period.
        boolean removerPersonalizado = tabLayout.getTabCount() > TiposComum.PeriodoConsulta.values().length && !mConsultaController.getConsulta().hasPeriodoPersonalizado();
        int position = tabLayout.getSelectedTabPosition();
        // Listeners are detached so the programmatic add, remove and select below do not fire
        // onTabSelected, which would overwrite the period and start a refresh.
        tabLayout.clearOnTabSelectedListeners();
        try {
            if (criarPersonalizado) {
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.personalizado).toUpperCase()));
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }

            if (removerPersonalizado) {
                tabLayout.removeTab(tabLayout.getTabAt(tabLayout.getTabCount() - 1));
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }

            // A null period means the custom range, which is always the last tab; with four
            // periods, the custom tab is at index 4.
            int selectedIndex = periodoConsulta == null ? tabLayout.getTabCount() - 1 : periodoConsulta.ordinal();
            // Returning here still runs the finally block, so the listener is always restored.
            if (position == selectedIndex)
                return;

            tabLayout.getTabAt(selectedIndex).select();
            // Once layout settles, the bar is scrolled to its right end so a trailing custom tab
            // is visible; the listener removes itself so it runs only once.
            tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tabLayout.setScrollX(tabLayout.getWidth());
                    tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            tabLayout.invalidate();
        } finally {
            // A new listener instance is attached because all listeners were cleared above.
            tabLayout.addOnTabSelectedListener(getOnTabSelectedListener());
        }
    }

    private TabLayout.BaseOnTabSelectedListener getOnTabSelectedListener() {
        return new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                final TiposComum.PeriodoConsulta[] periodoConsultas = TiposComum.PeriodoConsulta.values();
                // Positions past the last period belong to the custom tab and map to a null
                // period.
                TiposComum.PeriodoConsulta periodoConsulta = position >= periodoConsultas.length ? null : periodoConsultas[position];

                // The period is written into the shared query before the refresh, so the refresh
                // runs with the new selection.
                mConsultaController.getConsulta().setPeriodoConsulta(periodoConsulta);
                mConsultaController.refreshConsulta();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
    }

    @Override
    public ConsultaBase getConsulta() {
        return mConsultaController.getConsulta();
    }

    @Override
    public void setConsulta(ConsultaBase consulta) {
        // The cast requires a ConsultaProdutoGrupoSintetico; any other ConsultaBase throws
        // ClassCastException here.
        mConsultaController.updateFiltroConsulta((ConsultaProdutoGrupoSintetico) consulta);
        // Child fragments are given the controller's query after the filters are applied, not the
        // incoming object.
        updateChildrenConsulta(mConsultaController.getConsulta());

        expandeHeader();
    }

    private void loadConsulta() {
        mConsultaController.loadConsultaCompleta();
    }

    private void initController() {
        // The callback links controller events to this fragment: a completed load triggers the
        // full redraw, an error only hides the progress bar and shows a toast.
        mConsultaController.setCallback(new BaseConsultaController.ConsultaControllerCallback() {
            @Override
            public void onLoadStarted() {
                setProgressVisible(true);
            }

            @Override
            public void onLoadCompleted() {
                setProgressVisible(false);
                notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {
                setProgressVisible(false);
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAbrirFiltro(Filtro filtro) {
                // Filter events are dropped when no listener is attached.
                if (getListener() != null)
                    getListener().onAbrirFiltros(ProdutoGrupoSinteticoFragment.this, filtro);
            }

            @Override
            public void onUpdateFiltro(Filtro filtro) {
                if (getListener() != null)
                    getListener().onUpdateFiltros(ProdutoGrupoSinteticoFragment.this, filtro);
            }
        });
    }

    @Override
    public String getTitle() {
        return "Relatório de Produtos";
    }

    @Override
    public String getSubTitle() {
        return getPeriodo();
    }

    private String getPeriodo() {
        // Until data has loaded, the subtitle is empty instead of showing a period that has no
        // results yet.
        if (mConsultaController.getDadosProdutoGrupo() == null)
            return "";

        PeriodoData periodo = mConsultaController.getConsulta().getPeriodo();
        return ConsultaUtils.getPeriodoStr(periodo.getDataIni(), periodo.getDataFim());
    }

    private void notifyDataSetChanged() {
        // Steps run in order inside one try, so an exception in one step, such as the chart, skips
        // the later ones; it is shown as a toast and logged.
        try {
            updateTitle();
            updateTabs();
            updateChart();
            updateContent();

            updateFiltrosMenuItem();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e(getClass().getSimpleName(), "notifyDataSetChanged", e);
        }
    }

    private void updateContent() {
        if (getView() == null)
            return;

        ProdutoGrupoSinteticoConsultaController.DadosProdutoGrupo dadosProdutoGrupo = mConsultaController.getDadosProdutoGrupo();
        ConsultaProdutoGrupoSintetico consulta = mConsultaController.getConsulta();

        // The general records feed both the totals panel and the company list below.
        final ConsultaResult.Registros registros = dadosProdutoGrupo.getRegistrosGeral();
        // Sem empresa selecionada, o último registro traz o total geral
        final ConsultaResult.Registro registro = registros.get(consulta.getEmpresaId() == 0 ? registros.size() - 1 : 0);
        // Fills the totals panel from the chosen record under its QTDE_TOTAL, TOTAL_PEDIDO and
        // MEDIA keys.
        ConsultaViewUtils
                .createRegistroViewBinder(registro, getView())
                .updateTextView("QTDE_TOTAL", R.id.ProdutoGrupoSinteticoFrag_tvTotalProdutoGrupo)
                .updateTextView("TOTAL_PEDIDO", R.id.ProdutoGrupoSinteticoFrag_tvTotalPedido)
                .updateTextView("MEDIA", R.id.ProdutoGrupoSinteticoFrag_tvMediaItens);

        // The company list is shown only in the general view; with one company selected it is
        // hidden.
        getView().findViewById(R.id.ProdutoGrupoSinteticoFrag_lyEmpresas).setVisibility(consulta.getEmpresaId() == 0 ? View.VISIBLE : View.GONE);

        RecyclerView rvItens = getView().findViewById(R.id.ProdutoGrupoSinteticoFrag_rvItens);
        RegistrosAdapter adapter = (RegistrosAdapter) rvItens.getAdapter();
        if (adapter != null) {
            // The adapter reads this field directly, so it must be replaced before
            // notifyDataSetChanged.
            adapter.mRegistros = registros;
            adapter.notifyDataSetChanged();
        }

        //Carrega tipo Grafico
        Spinner spTipoGrafico = getView().findViewById(R.id.ProdutoGrupoSinteticoFrag_spTipoGrafico);
        // The chart-type adapter is rebuilt on every content update, with one entry per
        // ProdutoTipoGrafico value in ordinal order.
        ArrayAdapter<TiposComum.ProdutoTipoGrafico> tiposAdapter = new ArrayAdapter<TiposComum.ProdutoTipoGrafico>(getContext(),
                R.layout.custom_spinner_item_tipografico, TiposComum.ProdutoTipoGrafico.values());
        tiposAdapter.setDropDownViewResource(R.layout.custom_spinner_item_tipografico);
        // The listener is set before setSelection below; its guard ignores a selection equal to
        // the query's current type, so restoring the selection does not start another reload.
        spTipoGrafico.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (TiposComum.ProdutoTipoGrafico.values()[parent.getSelectedItemPosition()]
                        == mConsultaController.getConsulta().getProdutoTipoGrafico())
                    return;

                expandeHeader();
                // The type is written into the query before the full reload so the chart data
                // comes back for the new type.
                mConsultaController.getConsulta().setProdutoTipoGrafico(TiposComum.ProdutoTipoGrafico.values()[parent.getSelectedItemPosition()]);
                mConsultaController.loadConsultaCompleta();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spTipoGrafico.setAdapter(tiposAdapter);
        // A null chart type selects the first entry; otherwise its ordinal is the spinner
        // position.
        spTipoGrafico.setSelection(mConsultaController.getConsulta().getProdutoTipoGrafico() == null
                ? 0 : mConsultaController.getConsulta().getProdutoTipoGrafico().ordinal());

        //carrega empresas
        FuturaCeoAsyncTask.execute(new FuturaCeoAsyncTask.Listener() {
            @Override
            public Object doInBackground() throws Exception {
                return loadEmpresas();
            }

            @Override
            public void onPostExecute(Object result) {
                // The result may arrive after the view is destroyed, so nothing is bound in that
                // case.
                if (getView() == null)
                    return;
                // loadEmpresas returns an ArrayList, so this unchecked cast matches the value
                // produced by doInBackground.
                final List<EmpresaFiltroLayoutBuilder.Empresa> empresas = (ArrayList<EmpresaFiltroLayoutBuilder.Empresa>) result;

                ArrayAdapter<EmpresaFiltroLayoutBuilder.Empresa> empresasAdapter = new ArrayAdapter<EmpresaFiltroLayoutBuilder.Empresa>(getActivity(),
                        android.R.layout.simple_spinner_item, empresas) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The default row view is reused and only its text size is raised to 18.
                        View view = super.getView(position, convertView, parent);
                        ((TextView) view).setTextSize(18f);
                        return view;
                    }
                };
                empresasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                Spinner spEmpresas = getView().findViewById(R.id.ProdutoGrupoSinteticoFrag_spEmpresa);
                spEmpresas.setAdapter(empresasAdapter);

                // The record captured from updateContent decides the selection: id 0 picks the
                // "Geral" entry at position 0, otherwise the entry with the same id; with no match
                // the spinner keeps its default position.
                if ((int) registro.get("empresa_id") == 0)
                    spEmpresas.setSelection(0);
                else
                    for (int i = 0; i < empresas.size(); i++)
                        if (empresas.get(i).getId() == (((int)registro.get("empresa_id"))))
                            spEmpresas.setSelection(i);

                // The listener is attached after the selection so the id checks below can tell the
                // restored selection apart from a user choice.
                spEmpresas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Choosing "Geral" while already in the general view does nothing.
                        if (((int) registro.get("empresa_id")) == 0 && parent.getSelectedItemPosition() == 0)
                            return;

                        // A reload starts only when the chosen company differs from the one the
                        // record shows, so the selection event from restoring the spinner does not
                        // reload.
                        if (empresas.get(parent.getSelectedItemPosition()).getId() != ((int) registro.get("empresa_id")))
                            loadEmpresa(empresas.get(parent.getSelectedItemPosition()).getId());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }

            @Override
            public void onError(Exception e) {
                MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
            }
        });
    }

    private List<EmpresaFiltroLayoutBuilder.Empresa> loadEmpresas() throws Exception {
        List<EmpresaFiltroLayoutBuilder.Empresa> empresas = new ArrayList<>();
        // The "Geral" entry with id 0 goes first, so spinner position 0 matches the company id 0
        // convention for the general view.
        empresas.add(new EmpresaFiltroLayoutBuilder.Empresa(0, "Geral"));
        // Runs the company query synchronously and is called only from the background task; each
        // record adds its id and fantasia as a spinner entry.
        ConsultaResult consultaResult = ConsultaLoader.getInstance().loadConsulta(new ConsultaEmpresas());
        for (ConsultaResult.Registro registro : consultaResult.getDados().getRegistros())
            empresas.add(new EmpresaFiltroLayoutBuilder.Empresa(
                    (int) registro.get("id"),
                    (String) registro.get("fantasia")));

        return empresas;
    }

    private void updateChart() {
        if (getView() == null)
            return;

        ConsultaProdutoGrupoSintetico consulta = mConsultaController.getConsulta();
        ProdutoGrupoBarChart chart = getView().findViewById(R.id.ProdutoGrupoSinteticoFrag_chartProdutoGrupo);
        // The chart is cleared before new values are set, so bars from the previous load do not
        // remain.
        chart.clearBarChart();
        chart.setValues(mConsultaController.getDadosProdutoGrupo().getRegistrosDetalhe());
        // Both axes start at zero so bar heights are compared from a common baseline.
        chart.getAxisLeft().setAxisMinimum(0);
        chart.getAxisRight().setAxisMinimum(0);
    }

    private void expandeHeader() {
        if (getView() != null) {
            ((AppBarLayout) getView().findViewById(R.id.app_bar)).setExpanded(true);
        }
    }

    /**
     * Shared by the company spinner and list row clicks: it expands the header, sets the company
     * on the query, then reloads everything.
     */
    private void loadEmpresa(final Integer empresaId) {

        expandeHeader();
        mConsultaController.getConsulta().setEmpresaId(empresaId);
        mConsultaController.loadConsultaCompleta();
    }

    @Override
    public boolean shouldCreateFiltrosMenu() {
        return true;
    }

    /**
     * Holds only the row view; onBindViewHolder finds each child view by id.
     */
    private static class RegistrosViewHolder extends RecyclerView.ViewHolder {
        private RegistrosViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Lists one row per company from the general records; mRegistros is null until the first
     * updateContent and is then replaced on each load.
     */
    private class RegistrosAdapter extends RecyclerView.Adapter<RegistrosViewHolder> {
        private ConsultaResult.Registros mRegistros;

        @Override
        public RegistrosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with the parent and attachToRoot false, so the RecyclerView adds
            // them itself.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new RegistrosViewHolder(inflater
                    .inflate(R.layout.produto_empresas, parent, false));
        }

        @Override
        public void onBindViewHolder(RegistrosViewHolder holder, int position) {
            final ConsultaResult.Registro registro = mRegistros.get(position);

            // Only the first row shows the top divider, so the divider is not repeated between
            // rows.
            holder.itemView.findViewById(R.id.ProdutoEmpresa_topDivider).setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            // Binds the id as "#<id>", the company name, and the item total as "Total <qtde>".
            ConsultaViewUtils
                    .createRegistroViewBinder(registro, holder.itemView)
                    .updateTextView("empresa_id", R.id.ProdutoEmpresa_tvEmpresaId, new ConsultaViewUtils.FormatSettings("#%s", null))
                    .updateTextView("empresa_fantasia", R.id.ProdutoEmpresa_tvEmpresaFantasia)
                    .updateTextView("qtde_total", R.id.ProdutoEmpresa_tvTotalItens, new ConsultaViewUtils.FormatSettings("Total %s", null));

            holder.itemView
                    .findViewById(R.id.ProdutoEmpresa_lyContent)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking a row loads that company the same way the spinner does.
                            loadEmpresa((Integer) registro.get("empresa_id"));
                        }
                    });
        }

        // O último registro é o total geral e não entra na lista
        @Override
        public int getItemCount() {
            // A null list yields zero rows.
            return mRegistros != null ? mRegistros.size() - 1 : 0;
        }
    }
}
