/*
 * Shows a timekeeping summary: counts of collaborators working, resting, not arrived, off, on
 * leave and on vacation, either for all companies together or for one selected company. A single
 * PontoSinteticoConsultaController holds the query (period and company id) and the loaded data.
 * Tab selection, the company spinner, list row clicks and the back button all change that query
 * and ask the controller to reload. The controller callback then runs notifyDataSetChanged, which
 * redraws title, tabs, totals, the company list and filters. Tapping a total card opens
 * PontoAnaliticoFragment with a copy of the current query narrowed to one collaborator group, and
 * a one-time coach-mark tutorial can run when the view is first set up.
 */
package br.com.renlavio.ceo.fragment.ponto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.controller.FuturaCeoAsyncTask;
import br.com.renlavio.ceo.controller.dados.BaseConsultaController;
import br.com.renlavio.ceo.controller.dados.ponto.PontoSinteticoConsultaController;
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
import br.com.renlavio.ceo.lib.model.consulta.dados.ponto.ConsultaPontoAnalitico;
import br.com.renlavio.ceo.lib.model.consulta.dados.ponto.ConsultaPontoSintetico;
import br.com.renlavio.ceo.lib.tipo.TiposComum;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import customcoachmarks.CoachBackgroundView;
import customcoachmarks.CoachMark;
import customcoachmarks.CoachMarksSequence;

import futura.android.mensage.br.MensagemView;

import java.util.ArrayList;
import java.util.List;

public class PontoSinteticoFragment extends PontoBaseFragment {
    /**
     * Holds the query and results for this screen; initController attaches the load callback to
     * this instance, and every other method reads or changes state through it.
     */
    private final PontoSinteticoConsultaController mConsultaController = new PontoSinteticoConsultaController();
    /**
     * Preference key whose true value marks the tutorial as already shown; it is written right
     * after the sequence starts.
     */
    private static final String SHARED_PREF_TUTORIAL_PONTO = "tutorial_ponto";

    /**
     * Set to true when the user taps the link in the empty-data view; while it is true,
     * onActivityCreated skips the tutorial.
     */
    private boolean ExecutaPropaganda = false;

    /**
     * The view returned by super is discarded; this fragment's own layout is inflated without a
     * parent and returned instead.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_ponto_sintetico, null);
    }

    /**
     * Order matters here. initViews wires the views and tabs, initController then installs the
     * load callbacks, and only after that does loadConsulta start a full load, so the callback is
     * in place before any result arrives. The tutorial runs only if ExecutaPropaganda is false,
     * the empty-data view is not currently visible and the preference flag is unset.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initController();
        loadConsulta();

        if (!ExecutaPropaganda)
            if (getView() != null && getView().findViewById(R.id.sintetico_empty_data).getVisibility() != View.VISIBLE) {

                if (!FuturaCeoUtils.getSharedPreferences().getBoolean(SHARED_PREF_TUTORIAL_PONTO, false)) {

                    // Each step highlights one view with a rectangular or circular cutout, except
                    // the first, which has no target and only shows the introduction text.
                    // Touching the background advances the sequence, and every step can be
                    // skipped.
                    new CoachMarksSequence(getActivity())
                            .addToSequence(new CoachMark(getActivity(), getActivity().getWindow())
                                    .configureContentTextAttr(getResources().getString(R.string.tutorial_ponto_inicio), Color.WHITE, 20, null, Gravity.NO_GRAVITY)
                                    .configureMaskAttr(Color.TRANSPARENT, 180)
                                    .setAllowSkipCoachMark(true)
                                    .setAllowChangeOnBackgroundTouch(true), null, null)
                            .addToSequence(new CoachMark(getActivity(), getActivity().getWindow())
                                    .configureContentTextAttr(getResources().getString(R.string.tutorial_ponto_visu), Color.WHITE, 20, null, Gravity.NO_GRAVITY)
                                    .configureMaskAttr(Color.TRANSPARENT, 180)
                                    .setAllowSkipCoachMark(true)
                                    .addCutoutSpacing(0)
                                    .setAllowChangeOnBackgroundTouch(true), getView().findViewById(R.id.PontoSinteticoFrag_tabLayout), CoachBackgroundView.CutoutShape.RECTANGLE)
                            .addToSequence(new CoachMark(getActivity(), getActivity().getWindow())
                                    .configureContentTextAttr(getResources().getString(R.string.tutorial_ponto_total), Color.WHITE, 20, null, Gravity.NO_GRAVITY)
                                    .configureMaskAttr(Color.TRANSPARENT, 180)
                                    .setAllowSkipCoachMark(true)
                                    .addCutoutSpacing(0)
                                    .setAllowChangeOnBackgroundTouch(true), getView().findViewById(R.id.frpontosintetico), CoachBackgroundView.CutoutShape.RECTANGLE)
                            .addToSequence(new CoachMark(getActivity(), getActivity().getWindow())
                                    .configureContentTextAttr(getResources().getString(R.string.tutorial_ponto_ret), Color.WHITE, 20, null, Gravity.NO_GRAVITY)
                                    .configureMaskAttr(Color.TRANSPARENT, 180)
                                    .setAllowSkipCoachMark(true)
                                    .addCutoutSpacing(0)
                                    .setAllowChangeOnBackgroundTouch(true), getView().findViewById(R.id.PontoSinteticoFrag_tvVerColaboradores), CoachBackgroundView.CutoutShape.RECTANGLE)
                            .addToSequence(new CoachMark(getActivity(), getActivity().getWindow())
                                    .configureContentTextAttr(getResources().getString(R.string.tutorial_ponto_tra), Color.WHITE, 20, null, Gravity.NO_GRAVITY)
                                    .configureMaskAttr(Color.TRANSPARENT, 180)
                                    .setAllowSkipCoachMark(true)
                                    .addCutoutSpacing(0)
                                    .setAllowChangeOnBackgroundTouch(true), getView().findViewById(R.id.PontoSinteticoFrag_TotalTrabalhando), CoachBackgroundView.CutoutShape.CIRCLE)
                            .addToSequence(new CoachMark(getActivity(), getActivity().getWindow())
                                    .configureContentTextAttr(getResources().getString(R.string.tutorial_ponto_des), Color.WHITE, 20, null, Gravity.NO_GRAVITY)
                                    .configureMaskAttr(Color.TRANSPARENT, 180)
                                    .setAllowSkipCoachMark(true)
                                    .addCutoutSpacing(0)
                                    .setAllowChangeOnBackgroundTouch(true), getView().findViewById(R.id.PontoSinteticoFrag_TotalDescanso), CoachBackgroundView.CutoutShape.CIRCLE)
                            .addToSequence(new CoachMark(getActivity(), getActivity().getWindow())
                                    .configureContentTextAttr(getResources().getString(R.string.tutorial_ponto_nche), Color.WHITE, 20, null, Gravity.NO_GRAVITY)
                                    .configureMaskAttr(Color.TRANSPARENT, 180)
                                    .setAllowSkipCoachMark(true)
                                    .addCutoutSpacing(0)
                                    .setAllowChangeOnBackgroundTouch(true), getView().findViewById(R.id.PontoSinteticoFrag_TotalNaoChegaram), CoachBackgroundView.CutoutShape.CIRCLE)
                            .addToSequence(new CoachMark(getActivity(), getActivity().getWindow())
                                    .configureContentTextAttr(getResources().getString(R.string.tutorial_ponto_folga), Color.WHITE, 20, null, Gravity.NO_GRAVITY)
                                    .configureMaskAttr(Color.TRANSPARENT, 180)
                                    .setAllowSkipCoachMark(true)
                                    .addCutoutSpacing(0)
                                    .setAllowChangeOnBackgroundTouch(true), getView().findViewById(R.id.PontoSinteticoFrag_TotalFolga), CoachBackgroundView.CutoutShape.CIRCLE)
                            .addToSequence(new CoachMark(getActivity(), getActivity().getWindow())
                                    .configureContentTextAttr(getResources().getString(R.string.tutorial_ponto_afa), Color.WHITE, 20, null, Gravity.NO_GRAVITY)
                                    .configureMaskAttr(Color.TRANSPARENT, 180)
                                    .setAllowSkipCoachMark(true)
                                    .addCutoutSpacing(0)
                                    .setAllowChangeOnBackgroundTouch(true), getView().findViewById(R.id.PontoSinteticoFrag_TotalAfastamento), CoachBackgroundView.CutoutShape.CIRCLE)
                            .addToSequence(new CoachMark(getActivity(), getActivity().getWindow())
                                    .configureContentTextAttr(getResources().getString(R.string.tutorial_ponto_feri), Color.WHITE, 20, null, Gravity.NO_GRAVITY)
                                    .configureMaskAttr(Color.TRANSPARENT, 180)
                                    .setAllowSkipCoachMark(true)
                                    .addCutoutSpacing(0)
                                    .setAllowChangeOnBackgroundTouch(true), getView().findViewById(R.id.PontoSinteticoFrag_TotalFerias), CoachBackgroundView.CutoutShape.CIRCLE)
                            .start();


                    // Stored as soon as the sequence starts rather than when it ends, so the
                    // tutorial is not shown again even if the user leaves it midway.
                    FuturaCeoUtils.getSharedPreferences().edit().putBoolean(SHARED_PREF_TUTORIAL_PONTO, true).apply();
                }

            }
    }

    /**
     * Returns the same controller instance used everywhere in this fragment.
     */
    @Override
    public PontoSinteticoConsultaController getConsultaController() {
        return mConsultaController;
    }

    /**
     * Does nothing when the view does not exist yet. Otherwise it wires the total cards, the
     * collapsing app bar, the company list and the period tabs.
     */
    private void initViews() {
        if (getView() == null)
            return;

        // The overall total card opens the detail screen with no group filter; any exception is
        // shown as a toast instead of propagating out of the click.
        getView().findViewById(R.id.PontoSinteticoFrag_cvTotal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    exibirColaboradores();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Each remaining total card opens the detail screen filtered to its own collaborator
        // group, with the same toast on failure.
        getView().findViewById(R.id.PontoSinteticoFrag_TotalTrabalhando).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    exibirColaboradoresByGrupo(TiposComum.GrupoColaboradorTipo.TRABALHANDO);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        getView().findViewById(R.id.PontoSinteticoFrag_TotalDescanso).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    exibirColaboradoresByGrupo(TiposComum.GrupoColaboradorTipo.EM_DESCANSO);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        getView().findViewById(R.id.PontoSinteticoFrag_TotalNaoChegaram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    exibirColaboradoresByGrupo(TiposComum.GrupoColaboradorTipo.NAO_CHEGOU);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        getView().findViewById(R.id.PontoSinteticoFrag_TotalFolga).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    exibirColaboradoresByGrupo(TiposComum.GrupoColaboradorTipo.FOLGA);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        getView().findViewById(R.id.PontoSinteticoFrag_TotalAfastamento).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    exibirColaboradoresByGrupo(TiposComum.GrupoColaboradorTipo.AFASTAMENTO);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        getView().findViewById(R.id.PontoSinteticoFrag_TotalFerias).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    exibirColaboradoresByGrupo(TiposComum.GrupoColaboradorTipo.FERIAS);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        final ViewGroup lyTotalContainer = getView().findViewById(R.id.PontoSinteticoFrag_lyTotalContainer);
        AppBarLayout appBar = getView().findViewById(R.id.app_bar);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();

        // A behavior is created when the layout did not set one, so the cast below never receives
        // null.
        if (params.getBehavior() == null)
            params.setBehavior(new AppBarLayout.Behavior());

        ((AppBarLayout.Behavior)params.getBehavior()).setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            // The app bar can be dragged only in the general view (company id 0); with a company
            // selected, dragging the header is refused.
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return mConsultaController.getConsulta().getEmpresaId() == 0;
            }
        });

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Hides the totals once the bar has collapsed by at least 80% of its scroll range.
                // For example, with a range of 500 px the threshold is 400, so an offset of -420
                // hides them and -300 shows them.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() * 0.80f) {
                    lyTotalContainer.setVisibility(View.INVISIBLE);
                } else {
                    lyTotalContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        // Company rows. Nested scrolling is off so the list does not drive scrolling on its own
        // inside the coordinated layout.
        RecyclerView rvItens = getView().findViewById(R.id.PontoSinteticoFrag_rvItens);
        rvItens.setHasFixedSize(true);
        rvItens.setNestedScrollingEnabled(false);
        rvItens.setFocusable(false);
        rvItens.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter starts with no records and shows zero rows until updateContent fills it.
        RegistrosAdapter registrosAdapter = new RegistrosAdapter();
        rvItens.setAdapter(registrosAdapter);

        TabLayout tabLayout = getView().findViewById(R.id.PontoSinteticoFrag_tabLayout);
        // One tab per enum value in declaration order, so each tab index equals the value's
        // ordinal; onTabSelected and updateTabs both rely on this mapping. A custom-period tab may
        // later be appended after them.
        for (TiposComum.PeriodoConsultaPonto periodo : TiposComum.PeriodoConsultaPonto.values()) {
            tabLayout.addTab(tabLayout.newTab().setText(periodo.toString()));
        }
        // updateTabs removes this listener and adds a fresh one while it adjusts the tabs.
        tabLayout.addOnTabSelectedListener(getOnTabSelectedListener());
        updateTabs();
    }

    /**
     * Opens a fixed web page in whichever app handles ACTION_VIEW; it is reached only from the
     * link in the empty-data view.
     */
    private void openFuturaPonto() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sistemas-ponto.example/pag/produto-ponto/"));
        startActivity(intent);
    }

    private void initController() {
        // Bridges controller events to the UI. A load toggles the progress indicator and, on
        // success, redraws everything. An error only hides progress and shows a toast, leaving the
        // previous content. Filter requests are forwarded to the listener and dropped when none is
        // set.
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
                if (getListener() != null)
                    getListener().onAbrirFiltros(PontoSinteticoFragment.this, filtro);
            }

            @Override
            public void onUpdateFiltro(Filtro filtro) {
                if (getListener() != null)
                    getListener().onUpdateFiltros(PontoSinteticoFragment.this, filtro);
            }
        });
    }


    /**
     * Shows the empty-data view when empty is true and hides it with GONE otherwise. When empty,
     * the link inside it opens the web page and sets ExecutaPropaganda.
     */
    private void setEmptyDataView(boolean empty) {
        if (getView() != null)
            getView().findViewById(R.id.sintetico_empty_data).setVisibility(empty ? View.VISIBLE : View.GONE);

        if (empty) {
            getView().findViewById(R.id.pontoPropaganda_tvLinkOrcamento).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFuturaPonto();
                    ExecutaPropaganda = true;
                }
            });
        }
    }

    /**
     * Starts a full reload through the controller; results come back through the callback set in
     * initController.
     */
    public void loadConsulta() {
        mConsultaController.loadConsultaCompleta();
    }

    /**
     * The redraw steps run in this order inside one try, so an exception in any step skips the
     * remaining ones and is shown as a toast.
     */
    private void notifyDataSetChanged() {
        try {
            updateTitle();
            updateTabs();
            updateContent();
            updateFiltrosMenuItem();
            updateFiltros();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plain holder; onBindViewHolder looks up the row's views by id on each bind.
     */
    private static class RegistrosViewHolder extends RecyclerView.ViewHolder {

        private RegistrosViewHolder(View view) {
            super(view);
        }
    }

    /**
     * One row per company. mRegistros is assigned directly by updateContent, which then calls
     * notifyDataSetChanged.
     */
    private class RegistrosAdapter extends RecyclerView.Adapter<RegistrosViewHolder> {
        private ConsultaResult.Registros mRegistros;

        @Override
        public RegistrosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated with the parent for its layout params but not attached, since
            // RecyclerView attaches it itself.
            return new RegistrosViewHolder(((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_ponto, parent, false));
        }

        @Override
        public void onBindViewHolder(RegistrosViewHolder holder, int position) {
            final ConsultaResult.Registro registro = mRegistros.get(position);
            // Only the first row shows its top divider.
            holder.itemView.findViewById(R.id.PontoItem_topDivider).setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            // Plural suffix chosen from the string form of the count: "1" gives "1 colaborador",
            // while any other value such as "5" gives "5 colaboradores".
            String colaborador = registro.get("total_funcionarios").toString().equals("1") ? "" : "es";

            ConsultaViewUtils.createRegistroViewBinder(registro, holder.itemView)
                    .updateTextView("empresa_id", R.id.PontoItem_tvEmpresaId, new ConsultaViewUtils.FormatSettings("#%s", null))
                    .updateTextView("empresa_fantasia", R.id.PontoItem_tvEmpresaFantasia)
                    .updateTextView("total_funcionarios", R.id.PontoItem_tvTotalColaboradores, new ConsultaViewUtils.FormatSettings("%s colaborador" + colaborador, null));


            // Tapping a row switches the screen to that company through loadEmpresa, using the id
            // from the record captured at bind time.
            holder.itemView.findViewById(R.id.PontoItem_lyContent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadEmpresa((Integer) registro.get("empresa_id"));
                }
            });
        }

        @Override
        public int getItemCount() {
            // Leaves out the last record, which updateContent reads as the totals row in the
            // general view, so a result with three records shows two rows. Before any data arrives
            // it shows zero rows.
            return mRegistros != null ? mRegistros.size() - 1 : 0;
        }
    }

    /**
     * Keeps the tabs in line with the query. A custom-period tab is appended when the query has a
     * custom period and only the enum tabs exist, and removed when the query no longer has one.
     * Then the tab for the current period is selected.
     */
    private void updateTabs() {
        if (getView() == null)
            return;

        final TabLayout tabLayout = getView().findViewById(R.id.PontoSinteticoFrag_tabLayout);

        TiposComum.PeriodoConsultaPonto periodoConsulta = mConsultaController.getConsulta().getPeriodoConsulta();
        boolean addCustomTab = tabLayout.getTabCount() == TiposComum.PeriodoConsultaPonto.values().length
                && mConsultaController.getConsulta().hasPeriodoPersonalizado();

        boolean removeCustomTab = tabLayout.getTabCount() > TiposComum.PeriodoConsultaPonto.values().length
                && !mConsultaController.getConsulta().hasPeriodoPersonalizado();

        // Read before tabs are added or removed, so the selection can be skipped when the target
        // is already selected.
        final int prevPosition = tabLayout.getSelectedTabPosition();

        // Listeners are removed so the programmatic select below does not reach onTabSelected,
        // which would set the period and refresh the query again. The finally block restores one
        // listener, even on the early return.
        tabLayout.clearOnTabSelectedListeners();

        try {

            if (addCustomTab)
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.personalizado).toUpperCase()));

            if (removeCustomTab)
                tabLayout.removeTab(tabLayout.getTabAt(tabLayout.getTabCount() - 1));

            // A null period means the custom one, which is the last tab; otherwise the tab index
            // equals the enum ordinal, as set up in initViews.
            final int position =
                    periodoConsulta == null ? tabLayout.getTabCount() - 1 : periodoConsulta.ordinal();

            if (prevPosition == position)
                return;

            tabLayout.getTabAt(position).select();

            // After the next layout pass, scrolls the tab strip to its far end once, then
            // unregisters itself so it does not run on every layout.
            tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tabLayout.setScrollX(tabLayout.getWidth());
                    tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            tabLayout.invalidate();
        } finally {
            tabLayout.addOnTabSelectedListener(getOnTabSelectedListener());
        }
    }

    /**
     * Redraws the totals and the company list from the controller's data, then loads the company
     * names for the spinner off the main thread. Needs getDadosPonto to be non-null with at least
     * one record, because a record is read by index.
     */
    private void updateContent() {
        if (getView() == null)
            return;

        PontoSinteticoConsultaController.DadosPonto dadosPonto = mConsultaController.getDadosPonto();
        ConsultaPontoSintetico consulta = mConsultaController.getConsulta();

        ConsultaResult.Registros registros = dadosPonto.getRegistrosGeral();

        // The general view (company id 0) reads the last record as the totals; with a company
        // selected, the first record is used.
        final ConsultaResult.Registro registro = registros.
                get(mConsultaController.getConsulta().getEmpresaId() == 0 ? registros.size() - 1 : 0);

        // The empty-data view shows only when total_funcionarios equals the Integer 0; a missing
        // key counts as not empty.
        if (registro.containsKey("total_funcionarios"))
            setEmptyDataView(registro.get("total_funcionarios").equals(0));
        else
            setEmptyDataView(false);

        ConsultaViewUtils.createRegistroViewBinder(registro, getView())
                .updateTextView("total_funcionarios", R.id.PontoSinteticoFrag_tvTotalColaboradores)
                .updateTextView("total_trabalhando", R.id.PontoSinteticoFrag_tvQuantidadeTrabalhando)
                .updateTextView("total_descanso", R.id.PontoSinteticoFrag_tvQuantidadeDescanso)
                .updateTextView("total_nao_chegaram", R.id.PontoSinteticoFrag_tvQuantidadeNaoChegaram)
                .updateTextView("total_folga", R.id.PontoSinteticoFrag_tvQuantidadeFolga)
                .updateTextView("total_afastamento", R.id.PontoSinteticoFrag_tvQuantidadeAfastamento)
                .updateTextView("total_ferias", R.id.PontoSinteticoFrag_tvQuantidadeFerias);

        // The label follows the count: "1" gives "não chegou" and any other value "não chegaram".
        // When the key is missing, the label is left unchanged.
        if (registro.containsKey("total_nao_chegaram")) {
            String naoChegaram = registro.get("total_nao_chegaram").toString().equals("1") ? "não chegou" : "não chegaram";
            ((TextView) getView().findViewById(R.id.PontoSinteticoFrag_tvNaoChegaram)).setText(naoChegaram);
        }

        if (registro.containsKey("total_funcionarios")) {
            String colaboradores = registro.get("total_funcionarios").toString().equals("1") ? "colaborador" : "colaboradores";
            ((TextView) getView().findViewById(R.id.PontoSinteticoFrag_tvColaboradores)).setText(colaboradores);
        }

        // The company list appears only in the general view; with a company selected, only its
        // totals are shown.
        getView().findViewById(R.id.PontoSinteticoFrag_lyEmpresas).setVisibility(consulta.getEmpresaId() == 0 ? View.VISIBLE : View.GONE);
        // The adapter receives the full record list, and its getItemCount then leaves out the last
        // record.
        RegistrosAdapter registrosAdapter = (RegistrosAdapter) ((RecyclerView) getView().findViewById(R.id.PontoSinteticoFrag_rvItens)).getAdapter();
        if (registrosAdapter != null) {
            registrosAdapter.mRegistros = registros;
            registrosAdapter.notifyDataSetChanged();
        }


        // Company names are loaded in the background on every content update and feed the spinner.
        // The callback returns early if the view is gone by the time the load finishes.
        FuturaCeoAsyncTask.execute(new FuturaCeoAsyncTask.Listener() {

            @Override
            public Object doInBackground() throws Exception {
                return loadEmpresas();
            }

            @Override
            public void onPostExecute(Object result) {
                if (getView() == null)
                    return;

                final List<EmpresaFiltroLayoutBuilder.Empresa> empresas = (List<EmpresaFiltroLayoutBuilder.Empresa>) result;

                // Uses the standard spinner layouts, with the text of the closed view enlarged to
                // 18.
                ArrayAdapter<EmpresaFiltroLayoutBuilder.Empresa> spinnerAdapter = new ArrayAdapter<EmpresaFiltroLayoutBuilder.Empresa>(getActivity(), android.R.layout.simple_spinner_item, empresas) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        ((TextView) view).setTextSize(18);
                        return view;
                    }
                };

                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner spinner = getView().findViewById(R.id.PontoSinteticoFrag_spEmpresa);
                spinner.setAdapter(spinnerAdapter);

                // Preselects the entry whose id matches the shown record: position 0 (Geral) in
                // the general view, otherwise the matching company. If no company matches, the
                // spinner keeps its default selection.
                if (((Integer) registro.get("empresa_id")) == 0)
                    spinner.setSelection(0);
                else
                    for (int i = 0; i < empresas.size(); i++)
                        if (empresas.get(i).getId() == (Integer) registro.get("empresa_id"))
                            spinner.setSelection(i);

                // Set after preselection. In the general view, choosing Geral does nothing.
                // Otherwise a load runs only when the chosen id differs from the shown record, so
                // a report of the item already shown does not reload. Choosing Geral while a
                // company is shown loads id 0, the general view.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        if (((Integer) registro.get("empresa_id")) == 0)
                            if (parent.getSelectedItemPosition() == 0) return;

                        if (empresas.get(parent.getSelectedItemPosition()).getId() != (Integer) registro.get("empresa_id"))
                            loadEmpresa(empresas.get(parent.getSelectedItemPosition()).getId());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // A failure loading companies shows an error message and leaves the spinner as it
                // was.
                MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
            }
        });
    }

    /**
     * Runs on the background thread. The list always starts with Geral (id 0), followed by one
     * entry per record of the companies query, taking id and fantasia from each. Loader failures
     * propagate to onError.
     */
    private List<EmpresaFiltroLayoutBuilder.Empresa> loadEmpresas() throws Exception {
        List<EmpresaFiltroLayoutBuilder.Empresa> result = new ArrayList<>();
        result.add(new EmpresaFiltroLayoutBuilder.Empresa(0, "Geral"));

        ConsultaResult resultEmpresa = ConsultaLoader.getInstance().loadConsulta(new ConsultaEmpresas());

        for (ConsultaResult.Registro registroEmpresa : resultEmpresa.getDados().getRegistros())
            result.add(new EmpresaFiltroLayoutBuilder.Empresa(((Integer) registroEmpresa.get("id")), (String) registroEmpresa.get("fantasia")));
        return result;
    }


    /**
     * Copies the current query into an analytic one and clears its group so all collaborators are
     * listed. The child fragment gets the copy under the "consulta" argument key and has this
     * fragment as its parent.
     */
    private void exibirColaboradores() throws Exception {
        ConsultaPontoAnalitico consulta = ConsultaUtils.cloneConsulta(mConsultaController.getConsulta(), ConsultaPontoAnalitico.class);
        consulta.setGrupoColaborador(null);
        PontoAnaliticoFragment fragment = new PontoAnaliticoFragment();
        fragment.setParent(this);
        Bundle args = new Bundle();
        args.putSerializable("consulta", consulta);
        fragment.setArguments(args);
        setFragment(fragment);
    }


    /**
     * Works like exibirColaboradores but keeps only the given group; for example, FERIAS lists
     * only collaborators on vacation.
     */
    private void exibirColaboradoresByGrupo(TiposComum.GrupoColaboradorTipo grupoColaborador) throws Exception {
        ConsultaPontoAnalitico consulta = ConsultaUtils.cloneConsulta(mConsultaController.getConsulta(), ConsultaPontoAnalitico.class);
        consulta.setGrupoColaborador(grupoColaborador);

        PontoAnaliticoFragment fragment = new PontoAnaliticoFragment();
        fragment.setParent(this);
        Bundle args = new Bundle();
        args.putSerializable("consulta", consulta);
        fragment.setArguments(args);
        setFragment(fragment);
    }


    /**
     * Returns a new listener on each call; initViews adds one, and updateTabs adds another after
     * it clears them.
     */
    @NonNull
    private TabLayout.BaseOnTabSelectedListener getOnTabSelectedListener() {
        return new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                // A position past the enum values is the custom tab and maps to a null period, the
                // same null that updateTabs turns back into the last tab.
                TiposComum.PeriodoConsultaPonto periodo = position >= TiposComum.PeriodoConsultaPonto.values().length ? null : TiposComum.PeriodoConsultaPonto.values()[position];
                mConsultaController.getConsulta().setPeriodoConsulta(periodo);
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


    /**
     * Applies an external filter. The controller updates its query, the updated query is passed
     * down to child fragments, and the header expands so the totals are visible.
     */
    @Override
    public void setConsulta(ConsultaBase consulta) {
        mConsultaController.updateFiltroConsulta((ConsultaPontoSintetico) consulta);
        updateChildrenConsulta(mConsultaController.getConsulta());
        expandeHeader();
    }


    @Override
    public String getTitle() {
        return "Relatório de Ponto";
    }


    @Override
    public String getSubTitle() {
        return getPeriodo();
    }

    /**
     * Returns an empty string until data has loaded; afterwards it formats the query's period
     * range for company grouping.
     */
    private String getPeriodo() {
        if (mConsultaController.getDadosPonto() == null) return "";
        PeriodoData periodo = mConsultaController.getConsulta().getPeriodoData(ConsultaPontoSintetico.TipoAgrupamentoPonto.EMPRESA);
        return ConsultaUtils.getPeriodoStr(periodo.getDataIni(), periodo.getDataFim());
    }


    /**
     * With a company selected, back returns to the general view by clearing the company id and
     * reloading, and reports the event as handled. Only in the general view does the base class
     * handle it.
     */
    @Override
    public boolean onBackPressed() {
        if (mConsultaController.getConsulta().getEmpresaId() == 0) {
            return super.onBackPressed();
        } else {
            mConsultaController.getConsulta().setEmpresaId(0);
            mConsultaController.loadConsulta();
            return true;
        }
    }


    /**
     * Does nothing when the view does not exist.
     */
    private void expandeHeader() {
        if (getView() != null)
            ((AppBarLayout) getView().findViewById(R.id.app_bar)).setExpanded(true);
    }

    /**
     * Expands the header first so the new company's totals are visible, then sets the id and runs
     * a full reload; the callback redraws the screen when the load is done.
     */
    private void loadEmpresa(Integer id) {
        expandeHeader();
        mConsultaController.getConsulta().setEmpresaId(id);
        mConsultaController.loadConsultaCompleta();
    }

    /**
     * Always requests the filters menu for this screen.
     */
    @Override
    public boolean shouldCreateFiltrosMenu() {
        return true;
    }

}
