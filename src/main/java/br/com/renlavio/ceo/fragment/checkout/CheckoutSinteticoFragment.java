/*
 * Shows a checkout summary screen with a payment-type pie chart, total sales, counts of all, open
 * and closed cash registers, a per-company list and a company spinner, all filled from one
 * CheckoutSinteticoConsultaController. onActivityCreated wires the views, installs the controller
 * callback and starts a load; when a load completes, notifyDataSetChanged refreshes the title,
 * period tabs, chart, content and filter menu. Choosing a period tab, picking a company in the
 * spinner or list, or pressing back edits the controller's shared query and reloads it. Tapping
 * the totals or a register count opens CheckoutAnaliticoFragment on a copy of that query, and a
 * coach-mark tutorial runs once, tracked by a shared-preference flag.
 */
package br.com.renlavio.ceo.fragment.checkout;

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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.chart.CheckoutPieChart;
import br.com.renlavio.ceo.controller.FuturaCeoAsyncTask;
import br.com.renlavio.ceo.controller.dados.BaseConsultaController;
import br.com.renlavio.ceo.controller.dados.checkout.CheckoutSinteticoConsultaController;
import br.com.renlavio.ceo.filtro.model.Filtro;
import br.com.renlavio.ceo.filtro.ui.EmpresaFiltroLayoutBuilder;
import br.com.renlavio.ceo.geral.ConsultaViewUtils;
import br.com.renlavio.ceo.geral.FuturaCeoUtils;
import br.com.renlavio.ceo.lib.core.ConsultaLoader;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.PeriodoData;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.dados.checkout.ConsultaCheckoutAnalitico;
import br.com.renlavio.ceo.lib.model.consulta.dados.checkout.ConsultaCheckoutBase;
import br.com.renlavio.ceo.lib.model.consulta.dados.checkout.ConsultaCheckoutSintetico;
import br.com.renlavio.ceo.lib.model.consulta.dados.empresas.ConsultaEmpresas;
import br.com.renlavio.ceo.lib.tipo.TiposComum;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import customcoachmarks.CoachBackgroundView;
import customcoachmarks.CoachMark;
import customcoachmarks.CoachMarksSequence;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import java.util.ArrayList;
import java.util.List;

public class CheckoutSinteticoFragment extends CheckoutBaseFragment {
   /**
    * Shared-preference key whose boolean is set to true once the tutorial has been started, so
    * later visits skip it.
    */
   private static final String SHARED_PREF_TUTORIAL_CHECKOUT  = "tutorial_checkout";
   /**
    * Holds the current query and its loaded data; every view update and every tab, company or back
    * action reads or edits this one instance.
    */
   private CheckoutSinteticoConsultaController mConsultaController;


   /**
    * The controller is created here rather than in a lifecycle method, so it exists before any
    * callback or getter can reach it.
    */
   public CheckoutSinteticoFragment() {
      mConsultaController = new CheckoutSinteticoConsultaController();
   }

   /**
    * The base class's onCreateView still runs for its side effects, but its return value is
    * discarded in favour of this fragment's own layout.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      return inflater.inflate(R.layout.fragment_checkout_sintetico, null);
   }

   /**
    * Steps run in a fixed order: views must be wired before the callback can update them, and the
    * callback must be set before loadConsulta starts a load. The tutorial looks up views by id
    * through getView(), so it can only run after the view exists.
    */
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      initViews();
      initController();
      loadConsulta();

      /**********TUTORIAL******************/

      if(!FuturaCeoUtils.getSharedPreferences().getBoolean(SHARED_PREF_TUTORIAL_CHECKOUT,false)){
         // Shared appearance settings for every coach mark below: white text at size 20, no mask
         // padding, and the mask value 180.
         int contentColor = Color.WHITE;
         int background = 180;
         int padding = 0;
         int textSize = 20;
         // Each added mark shows one tutorial string; marks given a view cut that view out of the
         // mask as a rectangle or circle, and the first mark has no target. Only the last mark in
         // the chain calls start().
         CoachMarksSequence coachMarksSequence = new CoachMarksSequence(getActivity());
         coachMarksSequence.addToSequence(new CoachMark(getActivity(),getActivity().getWindow())
                 .configureContentTextAttr(getResources().getString(R.string.tutorial_check_inicio),contentColor,textSize,null,Gravity.NO_GRAVITY)
                 .configureMaskAttr(padding,background)
                 .setAllowSkipCoachMark(true)
                 .setAllowChangeOnBackgroundTouch(true),null,null);

         coachMarksSequence.addToSequence(new CoachMark(getActivity(),getActivity().getWindow())
                         .configureContentTextAttr(getResources().getString(R.string.tutorial_check_visu),contentColor,textSize,null,Gravity.NO_GRAVITY)
                         .configureMaskAttr(padding,background)
                         .setAllowSkipCoachMark(true)
                         .addCutoutSpacing(0)
                         .setAllowChangeOnBackgroundTouch(true)
                 ,getView().findViewById(R.id.CheckoutSinteticoFrag_tabLayout), CoachBackgroundView.CutoutShape.RECTANGLE);

         coachMarksSequence.addToSequence(new CoachMark(getActivity(),getActivity().getWindow())
                         .configureContentTextAttr(getResources().getString(R.string.tutorial_check_grafic),contentColor,textSize,null,Gravity.NO_GRAVITY)
                         .configureMaskAttr(padding,background)
                         .setAllowSkipCoachMark(true)
                         .addCutoutSpacing(0)
                         .setAllowChangeOnBackgroundTouch(true)
                 ,getView().findViewById(R.id.CheckoutSinteticoFrag_chartPagamentos), CoachBackgroundView.CutoutShape.RECTANGLE);

         coachMarksSequence.addToSequence(new CoachMark(getActivity(),getActivity().getWindow())
                         .configureContentTextAttr(getResources().getString(R.string.tutorial_check_total),contentColor,textSize,null,Gravity.NO_GRAVITY)
                         .configureMaskAttr(padding,background)
                         .setAllowSkipCoachMark(true)
                         .addCutoutSpacing(0)
                         .setAllowChangeOnBackgroundTouch(true)
                 ,getView().findViewById(R.id.flcheckoutsintetico), CoachBackgroundView.CutoutShape.RECTANGLE);

         coachMarksSequence.addToSequence(new CoachMark(getActivity(),getActivity().getWindow())
                         .configureContentTextAttr(getResources().getString(R.string.tutorial_check_ret),contentColor,textSize,null,Gravity.NO_GRAVITY)
                         .configureMaskAttr(padding,background)
                         .setAllowSkipCoachMark(true)
                         .addCutoutSpacing(0)
                         .setAllowChangeOnBackgroundTouch(true)
                 ,getView().findViewById(R.id.VendasSinteticoFrag_tvVerCaixas), CoachBackgroundView.CutoutShape.RECTANGLE);

         coachMarksSequence.addToSequence(new CoachMark(getActivity(),getActivity().getWindow())
                         .configureContentTextAttr(getResources().getString(R.string.tutorial_check_caix),contentColor,textSize,null,Gravity.NO_GRAVITY)
                         .configureMaskAttr(padding,background)
                         .setAllowSkipCoachMark(true)
                         .addCutoutSpacing(0)
                         .setAllowChangeOnBackgroundTouch(true)
                 ,getView().findViewById(R.id.CheckoutSinteticoFrag_lyQuantidadeCaixas), CoachBackgroundView.CutoutShape.CIRCLE);

         coachMarksSequence.addToSequence(new CoachMark(getActivity(),getActivity().getWindow())
                         .configureContentTextAttr(getResources().getString(R.string.tutorial_check_valor),contentColor,textSize,null,Gravity.NO_GRAVITY)
                         .configureMaskAttr(padding,background)
                         .setAllowSkipCoachMark(true)
                         .addCutoutSpacing(0)
                         .setAllowChangeOnBackgroundTouch(true)
                 ,getView().findViewById(R.id.CheckoutSinteticoFrag_tvVerQuantidadeCaixas), CoachBackgroundView.CutoutShape.RECTANGLE);


         coachMarksSequence.addToSequence(new CoachMark(getActivity(),getActivity().getWindow())
                         .configureContentTextAttr(getResources().getString(R.string.tutorial_check_aberto),contentColor,textSize,null,Gravity.NO_GRAVITY)
                         .configureMaskAttr(padding,background)
                         .setAllowSkipCoachMark(true)
                         .addCutoutSpacing(0)
                         .setAllowChangeOnBackgroundTouch(true)
                 ,getView().findViewById(R.id.CheckoutSinteticoFrag_lyQuantidadeCaixasAbertos), CoachBackgroundView.CutoutShape.CIRCLE);

         coachMarksSequence.addToSequence(new CoachMark(getActivity(),getActivity().getWindow())
                         .configureContentTextAttr(getResources().getString(R.string.tutorial_check_valaberto),contentColor,textSize,null,Gravity.NO_GRAVITY)
                         .configureMaskAttr(padding,background)
                         .setAllowSkipCoachMark(true)
                         .addCutoutSpacing(0)
                         .setAllowChangeOnBackgroundTouch(true)
                 ,getView().findViewById(R.id.CheckoutSinteticoFrag_tvVerQuantidadeCaixasAbertos), CoachBackgroundView.CutoutShape.RECTANGLE);


         coachMarksSequence.addToSequence(new CoachMark(getActivity(),getActivity().getWindow())
                         .configureContentTextAttr(getResources().getString(R.string.tutorial_check_fechado),contentColor,textSize,null,Gravity.NO_GRAVITY)
                         .configureMaskAttr(padding,background)
                         .setAllowSkipCoachMark(true)
                         .addCutoutSpacing(0)
                         .setAllowChangeOnBackgroundTouch(true)
                 ,getView().findViewById(R.id.CheckoutSinteticoFrag_lyQuantidadeCaixasFechados), CoachBackgroundView.CutoutShape.CIRCLE);

         coachMarksSequence.addToSequence(new CoachMark(getActivity(),getActivity().getWindow())
                         .configureContentTextAttr(getResources().getString(R.string.tutorial_check_valfechado),contentColor,textSize,null,Gravity.NO_GRAVITY)
                         .configureMaskAttr(padding,background)
                         .setAllowSkipCoachMark(true)
                         .addCutoutSpacing(0)
                         .setAllowChangeOnBackgroundTouch(true)
                 ,getView().findViewById(R.id.CheckoutSinteticoFrag_tvVerQuantidadeCaixasFechados), CoachBackgroundView.CutoutShape.RECTANGLE)
                 .start();

         // The flag is written right after start(), not when the sequence ends, so a skipped or
         // interrupted tutorial is still not shown again.
         FuturaCeoUtils.getSharedPreferences().edit().putBoolean(SHARED_PREF_TUTORIAL_CHECKOUT,true).apply();


      }

   }

   @Override
   public BaseConsultaController getConsultaController() {
      return mConsultaController;
   }

   /**
    * Receives a query from outside (the filter screen via the listener), casts it to
    * ConsultaCheckoutSintetico, so any other subtype throws ClassCastException, and merges its
    * filters into the controller. The updated query is then passed on to child fragments and the
    * header is expanded.
    */
   @Override
   public void setConsulta(ConsultaBase consulta) {
      mConsultaController.updateFiltroConsulta((ConsultaCheckoutSintetico)consulta);
      updateChildrenConsulta(mConsultaController.getConsulta());
      expandeHeader();
   }

   private void loadConsulta() {
      mConsultaController.loadConsultaCompleta();
   }

   /**
    * Connects controller load events to this screen. A load shows the progress indicator;
    * completion hides it and redraws everything; an error hides it and toasts the message. Filter
    * open and update requests are forwarded to the listener only when one is attached, otherwise
    * they are dropped.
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
               getListener().onAbrirFiltros(CheckoutSinteticoFragment.this, filtro);
            }
         }

         @Override
         public void onUpdateFiltro(Filtro filtro) {
            if (getListener() != null) {
               getListener().onUpdateFiltros(CheckoutSinteticoFragment.this, filtro);
            }
         }
      });
   }

   @Override
   public String getTitle() {
      return "Relatório de Checkout";
   }

   @Override
   public String getSubTitle() {
      return getPeriodo();
   }

   /**
    * Before any data has loaded, getDadosCaixa() is null and the subtitle is an empty string;
    * afterwards the query's start and end dates are formatted by ConsultaUtils.
    */
   private String getPeriodo() {

      if (mConsultaController.getDadosCaixa() == null) {
         return "";
      }

      PeriodoData periodo = mConsultaController.getConsulta().getPeriodo();
      return ConsultaUtils.getPeriodoStr(periodo.getDataIni(), periodo.getDataFim());
   }

   /**
    * Redraw steps run in order inside one try block, so an exception in one step skips the later
    * ones; the error is both toasted and logged with its stack trace.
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
         Log.e(getClass().getSimpleName(), "notifyDataSetChanged", e);
      }
   }

   /**
    * Fills the totals, the company list and the company spinner from the loaded data. It returns
    * at once when the fragment has no view, because the async load can finish after the view is
    * gone.
    */
   private void updateContent() {
      if (getView() == null) {
         return;
      }

      CheckoutSinteticoConsultaController.DadosCaixa dados = mConsultaController.getDadosCaixa();
      ConsultaCheckoutSintetico consulta = mConsultaController.getConsulta();


      // The last record holds the overall totals and the ones before it hold one company each.
      // With no company selected (id 0) the totals record is shown; otherwise the first record is
      // used, e.g. three companies plus totals gives four records and id 0 reads index 3.
      ConsultaResult.Registros registros = dados.getRegistroCheckoutEmpresa();
      ConsultaResult.Registro registro = registros.get(consulta.getEmpresaId() == 0 ? registros.size() - 1 : 0);
      ConsultaViewUtils.createRegistroViewBinder(registro, getView())
              .updateTextView("TOTAL_EMPRESAS"
                      , R.id.CheckoutSinteticoFrag_tvTotalVendas
                      , new ConsultaViewUtils.FormatSettings("R$ %s", ConsultaViewUtils.Format.FLOAT))
              .updateTextView("QTD_CAIXAS"
                      , R.id.CheckoutSinteticoFrag_tvQuantidadeCaixas)
              .updateTextView("QTD_CAIXA_ABERTOS"
                      , R.id.CheckoutSinteticoFrag_tvQuantidadeCaixasAbertos)
              .updateTextView("QTD_CAIXA_FECHADOS"
                      , R.id.CheckoutSinteticoFrag_tvQuantidadeCaixasFechados);

      // Two records means one company plus the totals row, so the company list is hidden;
      // otherwise the adapter gets the records and redraws, listing every record except the last.
      if (registros.size() == 2) {
         getView().findViewById(R.id.CheckoutSinteticoFrag_lyEmpresas).setVisibility(View.GONE);
      } else {
         getView().findViewById(R.id.CheckoutSinteticoFrag_lyEmpresas).setVisibility(View.VISIBLE);
         RecyclerView recyclerView = getView().findViewById(R.id.CheckoutSinteticoFrag_rvItens);
         RegistrosAdapter adapter = (RegistrosAdapter) recyclerView.getAdapter();
         if (adapter != null) {
            adapter.mRegistros = registros;
            adapter.notifyDataSetChanged();
         }
      }

      // The company spinner is rebuilt on every content update: the list is fetched off the main
      // thread and the spinner is filled in onPostExecute. Errors from the fetch are reported
      // through MensagemView.
      FuturaCeoAsyncTask.execute(new FuturaCeoAsyncTask.Listener() {
         @Override
         public Object doInBackground() throws Exception {
            return loadEmpresas();
         }

         @Override
         public void onPostExecute(Object result) {
            // The fragment may have lost its view while the list was loading, in which case
            // nothing is bound.
            if (getView() == null) {
               return;
            }
            final List<EmpresaFiltroLayoutBuilder.Empresa> empresas = (List<EmpresaFiltroLayoutBuilder.Empresa>) result;

            // The adapter only overrides the closed spinner's row to enlarge its text to 18;
            // drop-down rows use the standard layout set just below.
            ArrayAdapter<EmpresaFiltroLayoutBuilder.Empresa> empresaAdapter = new ArrayAdapter<EmpresaFiltroLayoutBuilder.Empresa>(getActivity()
                    , android.R.layout.simple_spinner_item
                    , empresas) {
               @Override
               public View getView(int position, View convertView, ViewGroup parent) {
                  View view = super.getView(position, convertView, parent);
                  ((TextView) view).setTextSize(18f);
                  return view;
               }
            };

            empresaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            Spinner spEmpresas = CheckoutSinteticoFragment.this.getView().findViewById(R.id.CheckoutSinteticoFrag_spEmpresa);
            spEmpresas.setAdapter(empresaAdapter);

            // The spinner starts on the company of the shown record: position 0 ("Geral", id 0)
            // for the totals, or the entry whose id matches. If no entry matches, the spinner
            // keeps its default position.
            if ((int) registro.get("empresa_id") == 0) {
               spEmpresas.setSelection(0);
            } else {
               for (int i = 0; i < empresas.size(); i++) {
                  if (empresas.get(i).getId() == (int) registro.get("empresa_id")) {
                     spEmpresas.setSelection(i);
                  }
               }
            }


            // The listener is attached after the initial selection. Spinner still reports that
            // selection once laid out, so both checks keep it from reloading: nothing happens when
            // the general entry stays selected over the totals, or when the chosen id equals the
            // displayed record's company.
            spEmpresas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
               @Override
               public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                  if ((int) registro.get("empresa_id") == 0 && adapterView.getSelectedItemPosition() == 0) {
                     return;
                  }

                  if (empresas.get(adapterView.getSelectedItemPosition()).getId() != (int) registro.get("empresa_id")) {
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
    * Runs on the background thread and blocks on ConsultaLoader. Entry 0 is always "Geral" with id
    * 0, meaning all companies, followed by one entry per returned record built from its "id" and
    * "fantasia" fields. Any loader exception reaches the task's onError.
    */
   private List<EmpresaFiltroLayoutBuilder.Empresa> loadEmpresas() throws Exception {

      final List<EmpresaFiltroLayoutBuilder.Empresa> empresas = new ArrayList<EmpresaFiltroLayoutBuilder.Empresa>();

      empresas.add(new EmpresaFiltroLayoutBuilder.Empresa(0, "Geral"));

      ConsultaResult.Registros registros
              = ConsultaLoader.getInstance()
              .loadConsulta(new ConsultaEmpresas())
              .getDados().getRegistros();

      for (ConsultaResult.Registro registro : registros) {
         empresas.add(new EmpresaFiltroLayoutBuilder.Empresa((int) registro.get("id"), (String) registro.get("fantasia")));
      }

      return empresas;
   }

   /**
    * Clears the pie chart before giving it the payment-type records, so slices from the previous
    * load do not remain.
    */
   private void updateChart() {
      if (getView() == null) {
         return;
      }

      ConsultaCheckoutSintetico consulta = mConsultaController.getConsulta();
      CheckoutPieChart chart = getView().findViewById(R.id.CheckoutSinteticoFrag_chartPagamentos);
      chart.clearPieChart();
      chart.setValues(mConsultaController.getDadosCaixa().getRegistroTipoPagamento());
   }

   /**
    * Runs once from onActivityCreated. It sets click handlers, app-bar behaviour, the company list
    * and the period tabs, and then syncs the tabs to the query's period.
    */
   private void initViews() {
      getView().findViewById(R.id.CheckoutSinteticoFrag_cvTotal).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            try {
               exibirCheckout();
            } catch (Exception e) {
               Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
         }
      });


      // The totals container is hidden as the app bar collapses, from the offset listener below.
      final ViewGroup viewGroup = getView().findViewById(R.id.CheckoutSinteticoFrag_lyTotalContainer);


      final AppBarLayout appBarLayout = getView().findViewById(R.id.app_bar);
      CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

      // A behavior is created when the layout params have none, so the drag callback can always be
      // attached to it.
      if (params.getBehavior() == null) {
         params.setBehavior(new AppBarLayout.Behavior());
      }

      ((AppBarLayout.Behavior) params.getBehavior()).setDragCallback(new AppBarLayout.Behavior.DragCallback() {
         @Override
         public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
            return mConsultaController.getConsulta().getEmpresaId() == 0;
         }
      });

      appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
         public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            // The threshold is 80% of the total scroll range. With a range of 500, an offset of
            // -400 or beyond hides the totals container, while -200 keeps it visible and gives the
            // chart alpha 1 - 200/400 = 0.5; at offset 0 the alpha is 1.
            if (Math.abs(offset) >= appBarLayout.getTotalScrollRange() * 0.8f) {
               viewGroup.setVisibility(View.INVISIBLE);
            } else {
               viewGroup.setVisibility(View.VISIBLE);
            }

            float alpha = Math.abs(offset / (appBarLayout.getTotalScrollRange() * 0.8f));
            alpha = 1f - alpha;


            getView().findViewById(R.id.CheckoutSinteticoFrag_chartPagamentos).setAlpha(alpha);

         }
      });


      // The list sits inside the scrolling layout, so its own nested scrolling is turned off and
      // it takes no focus; rows are bound by RegistrosAdapter once data arrives.
      RecyclerView recyclerView = getView().findViewById(R.id.CheckoutSinteticoFrag_rvItens);
      recyclerView.setHasFixedSize(true);
      recyclerView.setNestedScrollingEnabled(false);
      recyclerView.setFocusable(false);
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      recyclerView.setAdapter(new RegistrosAdapter());

      // One tab is added for each PeriodoConsulta value in declaration order, so a tab's position
      // equals its period's ordinal; a custom-period tab may later be appended after them by
      // updateTabs.
      TabLayout tabLayout = getView().findViewById(R.id.CheckoutSinteticoFrag_tabLayout);
      for (TiposComum.PeriodoConsulta periodoConsulta : TiposComum.PeriodoConsulta.values()) {
         tabLayout.addTab(tabLayout.newTab().setText(periodoConsulta.toString()));
      }

      // The selection listener is attached only after the tabs exist, so the automatic selection
      // of the first added tab does not trigger a query refresh.
      tabLayout.addOnTabSelectedListener(getOnTabSelectedListener());

      // The total-register tile opens the detail without a status filter, while the open and
      // closed tiles pass ABERTO or FECHADO; failures are shown through MensagemView.
      View.OnClickListener onClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            try {

               switch (view.getId()) {
                  case R.id.CheckoutSinteticoFrag_lyQuantidadeCaixas:
                     exibirCheckout();
                     break;
                  case R.id.CheckoutSinteticoFrag_lyQuantidadeCaixasAbertos:
                     exibirCheckout(ConsultaCheckoutBase.CaixaStatus.ABERTO);
                     break;
                  case R.id.CheckoutSinteticoFrag_lyQuantidadeCaixasFechados:
                     exibirCheckout(ConsultaCheckoutBase.CaixaStatus.FECHADO);
                     break;
               }

            } catch (Exception e) {
               MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }
         }
      };

      getView().findViewById(R.id.CheckoutSinteticoFrag_lyQuantidadeCaixas).setOnClickListener(onClickListener);
      getView().findViewById(R.id.CheckoutSinteticoFrag_lyQuantidadeCaixasAbertos).setOnClickListener(onClickListener);
      getView().findViewById(R.id.CheckoutSinteticoFrag_lyQuantidadeCaixasFechados).setOnClickListener(onClickListener);

      updateTabs();
   }

   /**
    * Copies the current summary query into a ConsultaCheckoutAnalitico so the detail screen can
    * change its copy without touching this screen's query. A null status means no register-status
    * filter. The copy travels under the "consulta" key, and this fragment is set as the child's
    * parent before it is shown.
    */
   private void exibirCheckout(ConsultaCheckoutBase.CaixaStatus caixaStatus) throws Exception {
      ConsultaCheckoutAnalitico consulta = ConsultaUtils.cloneConsulta(mConsultaController.getConsulta(), ConsultaCheckoutAnalitico.class);
      consulta.setCaixaStatus(caixaStatus);

      CheckoutAnaliticoFragment checkoutAnaliticoFragment = new CheckoutAnaliticoFragment();
      checkoutAnaliticoFragment.setParent(this);
      Bundle bundle = new Bundle();
      bundle.putSerializable("consulta", consulta);

      checkoutAnaliticoFragment.setArguments(bundle);
      setFragment(checkoutAnaliticoFragment);
   }

   /**
    * Opens the detail screen for registers of every status.
    */
   private void exibirCheckout() throws Exception {
      exibirCheckout(null);
   }

   /**
    * Maps a selected tab to a period: positions within the enum give that value, and any later
    * position (the custom tab) gives null. The period is stored on the shared query and the query
    * is refreshed.
    */
   private TabLayout.BaseOnTabSelectedListener getOnTabSelectedListener() {
      return new TabLayout.BaseOnTabSelectedListener() {
         @Override
         public void onTabSelected(TabLayout.Tab tab) {

            int position = tab.getPosition();
            TiposComum.PeriodoConsulta[] periodoConsultas = TiposComum.PeriodoConsulta.values();
            final TiposComum.PeriodoConsulta periodoConsulta = position >= periodoConsultas.length ? null : periodoConsultas[position];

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

   /**
    * Keeps the tab row in step with the query. The custom tab is appended when only the enum tabs
    * exist and the query has a custom period, and removed when it exists and the query has none;
    * the row scrolls when the extra tab is present and is fixed otherwise.
    */
   private void updateTabs() {
      if (getView() == null) {
         return;
      }

      final TabLayout tabLayout = getView().findViewById(R.id.CheckoutSinteticoFrag_tabLayout);

      final TiposComum.PeriodoConsulta periodoConsulta = mConsultaController.getConsulta().getPeriodoConsulta();

      boolean addPersonalizadoTab =
              tabLayout.getTabCount() == TiposComum.PeriodoConsulta.values().length
                      && mConsultaController.getConsulta().hasPeriodoPersonalizado();

      boolean removePersonalizadoTab =
              tabLayout.getTabCount() > TiposComum.PeriodoConsulta.values().length
                      && !mConsultaController.getConsulta().hasPeriodoPersonalizado();

      int index = tabLayout.getSelectedTabPosition();
      // Every selection listener is removed while tabs are added, removed or selected in code, so
      // these changes do not trigger refreshes; the finally block puts a fresh listener back even
      // after the early return below.
      tabLayout.clearOnTabSelectedListeners();

      try {
         if (addPersonalizadoTab) {
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.personalizado).toUpperCase()));
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
         }

         if (removePersonalizadoTab) {
            tabLayout.removeTab(tabLayout.getTabAt(tabLayout.getTabCount() - 1));
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
         }

         // A null period points at the last tab, which is the custom one; otherwise the ordinal
         // selects the tab, e.g. ordinal 2 picks the third tab.
         int newIndex = periodoConsulta == null ? tabLayout.getTabCount() - 1 : periodoConsulta.ordinal();

         if (index == newIndex) {
            return;
         }

         tabLayout.getTabAt(newIndex).select();
         // After the next layout the row is scrolled to its right end so the appended custom tab
         // is visible; the listener removes itself so this happens once.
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
    * While one company is selected, back returns to the all-companies totals, reloads and consumes
    * the event; only with company id 0 does back go to the base behaviour.
    */
   @Override
   public boolean onBackPressed() {
      if (mConsultaController.getConsulta().getEmpresaId() == 0) {
         return super.onBackPressed();
      }

      mConsultaController.getConsulta().setEmpresaId(0);
      mConsultaController.loadConsultaCompleta();

      return true;
   }

   /**
    * Does nothing when the fragment has no view, because it is also called from setConsulta and
    * company changes that can arrive at any time.
    */
   private void expandeHeader() {
      if (getView() != null) {
         ((AppBarLayout) getView().findViewById(R.id.app_bar)).setExpanded(true);
      }
   }

   /**
    * The header is expanded before the company id is set, since a non-zero id turns off app-bar
    * dragging. The full query is then reloaded for that company.
    */
   private void loadEmpresa(Integer id) {
      expandeHeader();
      mConsultaController.getConsulta().setEmpresaId(id);
      mConsultaController.loadConsultaCompleta();
   }

   @Override
   public boolean shouldCreateFiltrosMenu() {
      return true;
   }

   //****************************************************
   // Adapter
   //****************************************************

   private static class RegistrosViewHolder extends RecyclerView.ViewHolder {

      /**
       * Plain holder; the row's views are looked up by id on each bind instead of being cached.
       */
      private RegistrosViewHolder(View itemView) {
         super(itemView);
      }
   }

   /**
    * Lists the per-company records of the current load; mRegistros is replaced from updateContent
    * before each notifyDataSetChanged.
    */
   private class RegistrosAdapter extends RecyclerView.Adapter<RegistrosViewHolder> {

      private ConsultaResult.Registros mRegistros;

      @Override
      public RegistrosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         return new RegistrosViewHolder(inflater.inflate(R.layout.checkout_caixas, parent, false));
      }

      /**
       * Only the first row shows the top divider. The company id is printed with a leading "#" and
       * sales with a "Vendas R$" prefix, and tapping the row loads that company's data.
       */
      @Override
      public void onBindViewHolder(final RegistrosViewHolder holder, int position) {
         final ConsultaResult.Registro registro = mRegistros.get(position);

         holder.itemView.findViewById(R.id.CaixaItem_topDivider).setVisibility(position == 0 ? View.VISIBLE : View.GONE);

         ConsultaViewUtils.createRegistroViewBinder(registro, holder.itemView)
                 .updateTextView("empresa_id"
                         , R.id.CaixaItem_tvEmpresaId
                         , new ConsultaViewUtils.FormatSettings("#%s", null))
                 .updateTextView("empresa_fantasia"
                         , R.id.CaixaItem_tvEmpresaFantasia)
                 .updateTextView("total_empresas"
                         , R.id.CaixaItem_tvTotalVendas
                         , new ConsultaViewUtils.FormatSettings("Vendas R$ %s", ConsultaViewUtils.Format.FLOAT));

         holder.itemView.findViewById(R.id.CaixaItem_lyContent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               loadEmpresa((Integer) registro.get("empresa_id"));
            }
         });
      }

      /**
       * Before the first load mRegistros is null and the list is empty.
       */
      @Override
      public int getItemCount() {
         // The last record holds the overall totals and is not listed
         return mRegistros != null ? mRegistros.size() - 1 : 0;
      }
   }
}
