/*
 * Shows a summary of receivables and payables: totals in a collapsible header, a line chart over
 * time, and a per-company list that can narrow the view to one company. One controller holds the
 * current query and its loaded data. Its callback drives the refresh: when a load finishes,
 * notifyDataSetChanged rebuilds the title, tabs, chart, totals and list from that shared state.
 * Period tabs, the company spinner, list rows and the back key all change the query and then ask
 * the controller to reload. The analytic view is opened from the totals card with a copy of the
 * same query.
 */
package br.com.renlavio.ceo.fragment.contas;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.chart.BaseLineChart;
import br.com.renlavio.ceo.controller.FuturaCeoAsyncTask;
import br.com.renlavio.ceo.controller.dados.BaseConsultaController;
import br.com.renlavio.ceo.controller.dados.contas.ContasSinteticoConsultaController;
import br.com.renlavio.ceo.controller.dados.contas.ContasSinteticoConsultaController.DadosConta;
import br.com.renlavio.ceo.filtro.model.Filtro;
import br.com.renlavio.ceo.filtro.ui.EmpresaFiltroLayoutBuilder;
import br.com.renlavio.ceo.geral.ConsultaViewUtils;
import br.com.renlavio.ceo.geral.FuturaCeoUtils;
import br.com.renlavio.ceo.lib.core.ConsultaLoader;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.PeriodoData;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registro;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registros;
import br.com.renlavio.ceo.lib.model.consulta.dados.contas.ConsultaContasAnalitico;
import br.com.renlavio.ceo.lib.model.consulta.dados.contas.ConsultaContasBase;
import br.com.renlavio.ceo.lib.model.consulta.dados.contas.ConsultaContasSintetico;
import br.com.renlavio.ceo.lib.model.consulta.dados.empresas.ConsultaEmpresas;
import br.com.renlavio.ceo.lib.tipo.TiposComum;
import br.com.renlavio.ceo.lib.tipo.TiposComum.PeriodoConsulta;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import customcoachmarks.CoachBackgroundView;
import customcoachmarks.CoachMark;
import customcoachmarks.CoachMarksSequence;

import futura.android.mensage.br.MensagemView;

import java.util.ArrayList;
import java.util.List;

public class ContasSinteticoFragment extends ContasBaseFragment {

	/**
	 * Preferences key holding true once the tutorial sequence has been started; it stays false
	 * until then, so the coach marks run on the first visit only.
	 */
	private static final String SHARED_PREF_TUTORIAL_CONTA = "tutorial_contas";
	/**
	 * Single controller created with the fragment; every method reads and changes the same query
	 * and loaded data through it, so the UI always reflects one shared query state.
	 */
	private final ContasSinteticoConsultaController mConsultaController = new ContasSinteticoConsultaController();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view returned by super is not used; the layout below is inflated with no parent, so
		// it gets no layout params from the container.
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_contas_sintetico, null);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here: initViews needs the inflated view, initController must set the
        // callback before loadConsulta, or a finished load would never reach notifyDataSetChanged.
        super.onActivityCreated(savedInstanceState);
        initViews();
        initController();
        loadConsulta();

        //Tutorial Coach Mark
        if (!FuturaCeoUtils.getSharedPreferences().getBoolean(SHARED_PREF_TUTORIAL_CONTA, false)) {
            // Each coach mark highlights one view found in this fragment's layout, except the
            // first, which has no target; they are shown one after another in the order added.
            CoachMarksSequence coachSequentially = new CoachMarksSequence(getActivity());
            coachSequentially.addToSequence(
                    new CoachMark(getActivity(), getActivity().getWindow())
                            .configureContentTextAttr(
                                    getResources().getString(R.string.tutorial_conta_inicio),
                                    Color.WHITE,
                                    20,
                                    null,
                                    Gravity.NO_GRAVITY)
                            .configureMaskAttr(0, 180)
                            .setAllowSkipCoachMark(true)
                            .setAllowChangeOnBackgroundTouch(true),
                    null,
                    null  // no cutout shape, because there is no target view here
            ).addToSequence(
                    new CoachMark(getActivity(), getActivity().getWindow())
                            .configureContentTextAttr(
                                    getResources().getString(R.string.tutorial_conta_visu),
                                    Color.WHITE,
                                    20,
                                    null,
                                    Gravity.NO_GRAVITY)
                            .configureMaskAttr(0, 180)
                            .setAllowSkipCoachMark(false)
                            .addCutoutSpacing(0)
                            .setAllowChangeOnBackgroundTouch(true),
                    getView().findViewById(R.id.ContasSinteticoFrag_tabLayout),
                    CoachBackgroundView.CutoutShape.RECTANGLE
            ).addToSequence(
                    new CoachMark(getActivity(), getActivity().getWindow())
                            .configureContentTextAttr(
                                    getResources().getString(R.string.tutorial_conta_grafic),
                                    Color.WHITE,
                                    20,
                                    null,
                                    Gravity.NO_GRAVITY)
                            .configureMaskAttr(0, 180)
                            .setAllowSkipCoachMark(true)
                            .addCutoutSpacing(0)
                            .setAllowChangeOnBackgroundTouch(true),
                    getView().findViewById(R.id.ContasSinteticoFrag_chartContas),
                    CoachBackgroundView.CutoutShape.RECTANGLE
            ).addToSequence(
                    new CoachMark(getActivity(), getActivity().getWindow())
                            .configureContentTextAttr(
                                    getResources().getString(R.string.tutorial_conta_total),
                                    Color.WHITE,
                                    20,
                                    null,
                                    Gravity.NO_GRAVITY)
                            .configureMaskAttr(0, 180)
                            .setAllowSkipCoachMark(true)
                            .addCutoutSpacing(0)
                            .setAllowChangeOnBackgroundTouch(true),
                    getView().findViewById(R.id.frContasSintetico),
                    CoachBackgroundView.CutoutShape.RECTANGLE
            ).addToSequence(
                    new CoachMark(getActivity(), getActivity().getWindow())
                            .configureContentTextAttr(
                                    getResources().getString(R.string.tutorial_conta_ret),
                                    Color.WHITE,
                                    20,
                                    null,
                                    Gravity.NO_GRAVITY)
                            .configureMaskAttr(0, 180)
                            .setAllowSkipCoachMark(true)
                            .addCutoutSpacing(0)
                            .setAllowChangeOnBackgroundTouch(true),
                    getView().findViewById(R.id.ContasSinteticoFrag_tvVerPedidos),
                    CoachBackgroundView.CutoutShape.RECTANGLE
            ).addToSequence(
                    new CoachMark(getActivity(), getActivity().getWindow())
                            .configureContentTextAttr(
                                    getResources().getString(R.string.tutorial_conta_receber),
                                    Color.WHITE,
                                    20,
                                    null,
                                    Gravity.NO_GRAVITY)
                            .configureMaskAttr(0, 180)
                            .setAllowSkipCoachMark(true)
                            .addCutoutSpacing(0)
                            .setAllowChangeOnBackgroundTouch(true),
                    getView().findViewById(R.id.ContasSinteticoFrag_llTtReceber),
                    CoachBackgroundView.CutoutShape.RECTANGLE
            ).addToSequence(
                    new CoachMark(getActivity(), getActivity().getWindow())
                            .configureContentTextAttr(
                                    getResources().getString(R.string.tutorial_conta_pagar),
                                    Color.WHITE,
                                    20,
                                    null,
                                    Gravity.NO_GRAVITY)
                            .configureMaskAttr(0, 180)
                            .setAllowSkipCoachMark(true)
                            .addCutoutSpacing(0)
                            .setAllowChangeOnBackgroundTouch(true),
                    getView().findViewById(R.id.ContasSinteticoFrag_llTtPagar),
                    CoachBackgroundView.CutoutShape.RECTANGLE
            ).start();

            // The flag is written right after start(), not when the user finishes the sequence, so
            // leaving midway still counts as seen.
            FuturaCeoUtils.getSharedPreferences().edit().putBoolean(SHARED_PREF_TUTORIAL_CONTA, true).apply();
        }
	}

    @Override
	public ContasSinteticoConsultaController getConsultaController() {
		// Exposes the fragment's own controller so shared base code works on the same query and
		// data as this class.
		return mConsultaController;
	}

	/**
	 * Wires every view once per view creation: totals card, collapsing header, list, and period
	 * tabs. Requires getView() to be non-null, which holds when called from onActivityCreated.
	 */
	private void initViews() {
        getView().findViewById(R.id.ContasSinteticoFrag_cvTotal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    exibirContas();
                } catch (Exception e) {
                    // Any failure while building or opening the analytic screen is shown as a
                    // short toast instead of propagating out of the click.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });


        final ViewGroup totalContainer = getView().findViewById(R.id.ContasSinteticoFrag_lyTotalContainer);
        final AppBarLayout appBarLayout = getView().findViewById(R.id.app_bar);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // The app bar may have no behavior set in the layout; one is created so the drag callback
        // below has something to attach to.
        if (lp.getBehavior() == null) {
            lp.setBehavior(new AppBarLayout.Behavior());
        }
        ((AppBarLayout.Behavior) lp.getBehavior()).setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                // The header can be dragged only in the all-companies view (company id 0); once a
                // single company is chosen, dragging is turned off. The check runs on every drag,
                // so it follows later company changes.
                return mConsultaController.getConsulta().getEmpresaId() == 0;
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // i is the app bar's offset, zero when expanded and negative when collapsing. With
                // a total scroll range of 200 the threshold is 160: at i = -160 or beyond, the
                // totals container is hidden.
                if (Math.abs(i) >= (appBarLayout.getTotalScrollRange() * 0.8F)) {
                    totalContainer.setVisibility(View.INVISIBLE);
                } else {
                    totalContainer.setVisibility(View.VISIBLE);
                }
                // The chart fades in step with collapse over the same 80% range: range 200, i =
                // -80 gives alpha 1 - 80/160 = 0.5; i = -160 gives 0.
                float alpha = 1.0F - Math.abs(i / (appBarLayout.getTotalScrollRange() * 0.8F));
                getView().findViewById(R.id.ContasSinteticoFrag_chartContas).setAlpha(alpha);
            }
        });

        RecyclerView recyclerView = getView().findViewById(R.id.ContasSinteticoFrag_rvItens);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off so the list does not scroll on its own inside the
        // scrolling layout.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no records, so it shows no rows until updateContent supplies
        // them.
        recyclerView.setAdapter(new RegistrosAdapter());

        final TabLayout tabLayout = getView().findViewById(R.id.ContasSinteticoFrag_tabLayout);
        // Tabs are added in enum order, so a tab's position equals its PeriodoConsulta ordinal;
        // updateTabs and the tab listener both rely on this mapping.
        for (TiposComum.PeriodoConsulta periodo : TiposComum.PeriodoConsulta.values()) {
            tabLayout.addTab(tabLayout.newTab().setText(periodo.toString()));
        }
        tabLayout.addOnTabSelectedListener(getOnTabSelectedListener());

        // Syncs the tab selection with the query's current period before any data has loaded.
        updateTabs();
    }

    /**
     * Connects controller events to the UI: progress indicator, a full refresh on success, a toast
     * on error, and filter requests forwarded to the listener when one is set.
     */
    private void initController() {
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
                if (getListener() != null) {
                    getListener().onAbrirFiltros(ContasSinteticoFragment.this, filtro);
                }
            }

            @Override
            public void onUpdateFiltro(Filtro filtro) {
                if (getListener() != null) {
                    getListener().onUpdateFiltros(ContasSinteticoFragment.this, filtro);
                }
            }
        });
    }

	public void loadConsulta() {
        // Starts a full reload through the controller; results come back through the callback set
        // in initController.
        mConsultaController.loadConsultaCompleta();
	}

    /**
     * Rebuilds every part of the screen from the controller's current query and data. The first
     * exception stops the remaining steps and is shown as a toast.
     */
    private void notifyDataSetChanged() {
        try {
            updateTitle();
            updateTabs();
            updateChart();
            updateContent();
            updateFiltrosMenuItem();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes the tabs match the query's period. There is one tab per PeriodoConsulta value plus an
     * optional last "custom" tab, present only while the query has a custom period; a null period
     * means the custom tab.
     */
    private void updateTabs() {
        if (getView() == null)
            return;

        TabLayout tabLayout = getView().findViewById(R.id.ContasSinteticoFrag_tabLayout);
        final PeriodoConsulta periodoConsulta = mConsultaController.getConsulta().getPeriodoConsulta();
        // With N period values, a custom tab is added when exactly N tabs exist and a custom
        // period is set, and removed when more than N exist and none is set, so at most one extra
        // tab is ever present.
        boolean adicionarPersonalizado = tabLayout.getTabCount() == PeriodoConsulta.values().length && mConsultaController.getConsulta().hasPeriodoPersonalizado();
        boolean removerPersonalizado = tabLayout.getTabCount() > PeriodoConsulta.values().length && !mConsultaController.getConsulta().hasPeriodoPersonalizado();
        int tabPosition = tabLayout.getSelectedTabPosition();
        // Listeners are detached while the tab is selected from code; otherwise the selection
        // would fire onTabSelected and trigger refreshConsulta again, causing a reload loop.
        tabLayout.clearOnTabSelectedListeners();
        try {
            if (adicionarPersonalizado) {
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.personalizado).toUpperCase()));
                // Scrollable mode lets the extra tab fit; fixed mode is restored once it is
                // removed.
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
            if (removerPersonalizado) {
                tabLayout.removeTab(tabLayout.getTabAt(tabLayout.getTabCount() - 1));
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }

            // Null period selects the last tab (the custom one); otherwise the tab at the period's
            // ordinal. Example: with N values, a custom period selects tab N.
            final int newTabPosition = periodoConsulta == null ? (tabLayout.getTabCount() - 1) : periodoConsulta.ordinal();
            if (tabPosition != newTabPosition) {
                tabLayout.getTabAt(newTabPosition).select();
                tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs once after the next layout pass, scrolling the strip toward its end
                        // so the trailing custom tab is visible; the listener removes itself so it
                        // does not run on every layout.
                        tabLayout.setScrollX(tabLayout.getWidth());
                        tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
                tabLayout.invalidate();
            }
        } finally {
            // Reattached in finally so the tabs respond to the user even if selection above
            // throws.
            tabLayout.addOnTabSelectedListener(getOnTabSelectedListener());
        }
    }

    private void updateChart() {
        if (getView() == null)
            return;

        ConsultaContasSintetico consulta = mConsultaController.getConsulta();
        PeriodoConsulta periodoConsulta = consulta.getPeriodoConsulta();
        // The chart uses the period grouped by date, while the subtitle uses the period grouped by
        // company.
        PeriodoData periodoData = consulta.getPeriodo(ConsultaContasSintetico.TipoAgrupamentoContas.CONTAS_DATA);

        BaseLineChart lineChart = getView().findViewById(R.id.ContasSinteticoFrag_chartContas);
        lineChart.setData(
                mConsultaController.getDadosConta().getRegistrosDetalhe(),
                periodoData,
                periodoConsulta == null ? PeriodoConsulta.DIA : periodoConsulta);

        // Scrolls the chart to its most recent end.
        lineChart.moveViewToEnd();
    }

    /**
     * Fills totals, filter text, company list and company spinner from the loaded data. Requires
     * getDadosConta() to hold results from a finished load.
     */
    private void updateContent() {
        if (getView() == null)
            return;

        DadosConta dadosConta = mConsultaController.getDadosConta();
        ConsultaContasSintetico consulta = mConsultaController.getConsulta();
        Registros registrosGeral = dadosConta.getRegistrosGeral();
        // In the all-companies view (company id 0) the header totals come from the last record,
        // which the list adapter leaves out; with a single company selected, the first record is
        // used.
        final Registro registro = registrosGeral.get(consulta.getEmpresaId() == 0 ? (registrosGeral.size() - 1)
                : 0);

        ConsultaViewUtils.createRegistroViewBinder(registro, getView())
                .updateTextView(
                        "receber_valor",
                        R.id.ContasSinteticoFrag_tvReceberTotal,
                        new ConsultaViewUtils.FormatSettings("R$ %s", ConsultaViewUtils.Format.FLOAT)
                )
                .updateTextView(
                        "pagar_valor",
                        R.id.ContasSinteticoFrag_tvPagarTotal,
                        new ConsultaViewUtils.FormatSettings("R$ %s", ConsultaViewUtils.Format.FLOAT)
                )
                .updateTextView(
                        "receber_em_aberto",
                        R.id.ContasSinteticoFrag_tvReceberEmAberto,
                        new ConsultaViewUtils.FormatSettings("R$ %s", ConsultaViewUtils.Format.FLOAT)
                )
                .updateTextView(
                        "receber_vencido",
                        R.id.ContasSinteticoFrag_tvReceberVencido,
                        new ConsultaViewUtils.FormatSettings("R$ %s", ConsultaViewUtils.Format.FLOAT)
                )
                .updateTextView(
                        "receber_liquidado",
                        R.id.ContasSinteticoFrag_tvReceberLiquidado,
                        new ConsultaViewUtils.FormatSettings("R$ %s", ConsultaViewUtils.Format.FLOAT)
                )
                .updateTextView(
                        "pagar_em_aberto",
                        R.id.ContasSinteticoFrag_tvPagarEmAberto,
                        new ConsultaViewUtils.FormatSettings("R$ %s", ConsultaViewUtils.Format.FLOAT)
                )
                .updateTextView(
                        "pagar_vencido",
                        R.id.ContasSinteticoFrag_tvPagarVencido,
                        new ConsultaViewUtils.FormatSettings("R$ %s", ConsultaViewUtils.Format.FLOAT)
                )
                .updateTextView(
                        "pagar_liquidado",
                        R.id.ContasSinteticoFrag_tvPagarLiquidado,
                        new ConsultaViewUtils.FormatSettings("R$ %s", ConsultaViewUtils.Format.FLOAT)
                );

        setTextFiltroInfo((TextView) getView().findViewById(R.id.ContasSinteticoFrag_tvFiltroInfo), consulta);

        final View empresas = getView().findViewById(R.id.ContasSinteticoFrag_lyEmpresas);
        // The per-company section is shown only in the all-companies view.
        empresas.setVisibility(consulta.getEmpresaId() != 0 ? View.GONE : View.VISIBLE);

        final RecyclerView recyclerView = getView().findViewById(R.id.ContasSinteticoFrag_rvItens);
        final RegistrosAdapter adapter = (RegistrosAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            // The adapter reads this list directly; notifyDataSetChanged makes the RecyclerView
            // rebind against the new records.
            adapter.mRegistros = registrosGeral;
            adapter.notifyDataSetChanged();
        }

        // Company names are loaded off the UI thread on each content update; the result fills the
        // spinner in onPostExecute on the UI thread.
        FuturaCeoAsyncTask.execute(new FuturaCeoAsyncTask.Listener() {
            @Override
            public Object doInBackground() throws Exception {
                return loadEmpresas();
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onPostExecute(Object result) {
                // The view may have been destroyed while the load ran; nothing is touched then.
                if (getView() == null)
                    return;
                final List<EmpresaFiltroLayoutBuilder.Empresa> empresas = (ArrayList<EmpresaFiltroLayoutBuilder.Empresa>) result;

                final ArrayAdapter<EmpresaFiltroLayoutBuilder.Empresa> adapter = new ArrayAdapter<EmpresaFiltroLayoutBuilder.Empresa>(getActivity(), android.R.layout.simple_spinner_item, empresas) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextSize(18);
                        return v;
                    }
                };
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                final Spinner spEmpresas = getView().findViewById(R.id.ContasSinteticoFrag_spEmpresa);
                spEmpresas.setAdapter(adapter);
                // Position 0 is the "Geral" entry added by loadEmpresas, so company id 0 maps to
                // it; any other id selects the entry whose id matches.
                if ((Integer) registro.get("empresa_id") == 0) {
                    spEmpresas.setSelection(0);
                } else {
                    for (int i = 0; i < empresas.size(); i++) {
                        if (empresas.get(i).getId() == ((Integer) registro.get("empresa_id")).intValue()) {
                            spEmpresas.setSelection(i);
                        }
                    }
                }
                // The listener is attached after the initial selection and compares against the
                // record captured by this update, so reselecting the company already shown does
                // not reload.
                spEmpresas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // Selecting "Geral" while already in the all-companies view does nothing.
                        if ((Integer) registro.get("empresa_id") == 0 && adapterView.getSelectedItemPosition() == 0) {
                            return;
                        }
                        if (empresas.get(adapterView.getSelectedItemPosition()).getId() != ((Integer) registro.get("empresa_id")).intValue()) {
                            // A different company reloads the whole query filtered to it; choosing
                            // "Geral" from a single company gives id 0 and returns to all
                            // companies.
                            loadEmpresa(empresas.get(adapterView.getSelectedItemPosition()).getId());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
            }
        });
    }

    /**
     * Runs on a background thread. Builds the spinner's list with a "Geral" entry of id 0 first,
     * followed by every company from the companies query, keyed by id and trade name.
     */
    private List<EmpresaFiltroLayoutBuilder.Empresa> loadEmpresas() throws Exception {
        List<EmpresaFiltroLayoutBuilder.Empresa> empresas = new ArrayList<>();
        empresas.add(new EmpresaFiltroLayoutBuilder.Empresa(0, "Geral"));

        for (Registro registro : ConsultaLoader.getInstance().loadConsulta(new ConsultaEmpresas()).getDados().getRegistros()) {
            empresas.add(new EmpresaFiltroLayoutBuilder.Empresa((Integer) registro.get("id"), (String) registro.get("fantasia")));
        }
        return empresas;
    }

    /**
     * Writes a line such as "Contas em aberto, por " followed by the lowercased period type. A
     * null situation means both open and settled accounts.
     */
    private void setTextFiltroInfo(TextView filtroInfo, ConsultaContasSintetico consultaCtsSint) {
        String periodo = consultaCtsSint.getPeriodoTipo().toString().toLowerCase();
        ConsultaContasBase.ContaSituacao cs = consultaCtsSint.getContaSituacao();
        final String contaSituacao;
        if (cs == null) {
            contaSituacao = "em aberto e liquidadas";
        } else {
            switch (cs) {
                case LIQUIDADAS:
                    contaSituacao = "liquidadas";
                    break;
                case ABERTAS:
                    contaSituacao = "em aberto";
                    break;
                default:
                    // Only the two situations handled above are supported; any other throws, and
                    // the caller's catch in notifyDataSetChanged shows the message as a toast.
                    throw new RuntimeException("Situação da conta não implementado.");
            }
        }
        filtroInfo.setText(String.format("Contas %s, por %s", contaSituacao, periodo));
    }

    /**
     * Opens the detailed accounts view with a copy of the current query turned into the analytic
     * query type, so filters carry over without sharing the same object.
     */
    private void exibirContas() throws Exception {
		ConsultaContasAnalitico consultaCtsAn = ConsultaUtils.cloneConsulta(mConsultaController.getConsulta(), ConsultaContasAnalitico.class);
        ContasAnaliticoFragment fragment = new ContasAnaliticoFragment();
        // The child gets this fragment as parent, so later query changes can be passed on through
        // updateChildrenConsulta.
        fragment.setParent(this);
		Bundle bundle = new Bundle();
		bundle.putSerializable("consulta", consultaCtsAn);
		fragment.setArguments(bundle);
		setFragment(fragment);
	}

    @NonNull
    private TabLayout.BaseOnTabSelectedListener getOnTabSelectedListener() {
        // Returns a new listener on each call; updateTabs removes all listeners and adds a fresh
        // one after each programmatic change.
        return new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                PeriodoConsulta[] periodos = PeriodoConsulta.values();
                // Positions past the last enum value belong to the custom tab and set a null
                // period. Example: with N values, tab N gives null.
                PeriodoConsulta periodSelecionado = index >= periodos.length ? null : periodos[index];

                mConsultaController.getConsulta().setPeriodoConsulta(periodSelecionado);
                // Reloads with the chosen period; the finished load reaches updateTabs through the
                // callback, which then leaves the selection as it is.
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
        // The cast requires the synthetic accounts query type; any other type throws
        // ClassCastException.
        mConsultaController.updateFiltroConsulta((ConsultaContasSintetico) consulta);
        // Passes the updated query on to child screens, then expands the header so the new totals
        // are visible.
        updateChildrenConsulta(mConsultaController.getConsulta());
        expandeHeader();
    }

    @Override
	public String getTitle() {
		return "Relatório de Contas";
	}

    @Override
    public String getSubTitle() {
        return getPeriodo();
    }

    private String getPeriodo() {
        // Before the first load there is no data, so the subtitle is empty.
        if (mConsultaController.getDadosConta() == null)
            return "";

        PeriodoData periodoData = mConsultaController.getConsulta().getPeriodo(ConsultaContasSintetico.TipoAgrupamentoContas.CONTAS_EMPRESA);
        return ConsultaUtils.getPeriodoStr(periodoData.getDataIni(), periodoData.getDataFim());
    }

    @Override
    public boolean onBackPressed() {
        if (mConsultaController.getConsulta().getEmpresaId() == 0) {
            return super.onBackPressed();
        }
        mConsultaController.getConsulta().setEmpresaId(0);
        mConsultaController.loadConsultaCompleta();
        return true;
    }

    private void expandeHeader() {
        if (getView() != null) {
            ((AppBarLayout) getView().findViewById(R.id.app_bar)).setExpanded(true);
        }
    }

    private void loadEmpresa(Integer empresaId) {
        // Expands the header first, since dragging it is disabled once a company is chosen and the
        // totals would otherwise stay hidden.
        expandeHeader();
        mConsultaController.getConsulta().setEmpresaId(empresaId);
        mConsultaController.loadConsultaCompleta();
    }

    @Override
    public boolean shouldCreateFiltrosMenu() {
        return true;
    }

    private static class RegistrosViewHolder extends RecyclerView.ViewHolder {

        private RegistrosViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Lists one row per company from the records set by updateContent; until then the list is null
     * and no rows are shown.
     */
    private class RegistrosAdapter extends RecyclerView.Adapter<RegistrosViewHolder> {

        private Registros mRegistros;

        @Override
        public RegistrosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against parent without attaching, so the row gets the RecyclerView's layout
            // params while the RecyclerView handles adding it.
            View itemView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_contas, parent, false);
            return new RegistrosViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RegistrosViewHolder holder, int position) {
            final Registro registro = mRegistros.get(position);

            // Only the first row shows the top divider, so the list has a single line above it.
            holder.itemView.findViewById(R.id.ContasItem_topDivider).setVisibility(
                    position == 0 ? View.VISIBLE : View.GONE);

            ConsultaViewUtils.createRegistroViewBinder(registro, holder.itemView)
                    .updateTextView(
                            "empresa_id",
                            R.id.ContasItem_tvEmpresaId,
                            new ConsultaViewUtils.FormatSettings("#%s", null)
                    )
                    .updateTextView(
                            "empresa_fantasia",
                            R.id.ContasItem_tvEmpresaFantasia
                    )
                    .updateTextView(
                            "receber_valor",
                            R.id.ContasItem_tvTotalReceber,
                            new ConsultaViewUtils.FormatSettings("A receber R$ %s", ConsultaViewUtils.Format.FLOAT)
                    )
                    .updateTextView(
                            "pagar_valor",
                            R.id.ContasItem_tvTotalPagar,
                            new ConsultaViewUtils.FormatSettings("A pagar R$ %s", ConsultaViewUtils.Format.FLOAT)
                    );

            holder.itemView.findViewById(R.id.ContasItem_lyContent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row narrows the whole screen to that row's company and reloads.
                    loadEmpresa((Integer) registro.get("empresa_id"));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mRegistros != null ? (mRegistros.size() - 1) : 0; //Não contabiliza o total geral
        }
    }
}
