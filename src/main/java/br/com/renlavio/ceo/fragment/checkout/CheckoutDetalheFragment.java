/*
 * Fragment that shows the detail of one checkout consultation: it inflates its layout, hides the
 * content, installs a callback on its own controller and starts the load. When the controller
 * reports completion, notifyDataSetChanged fills the header and then each section from the
 * controller's getters, either through small RecyclerView lists or through total rows formatted by
 * a Mask. The field mStatus is written while the header is filled and read when the difference
 * text is chosen, so the header must be filled first. Load errors only hide the progress indicator
 * and show a toast, and filter events are passed to the listener when there is one.
 */
package br.com.renlavio.ceo.fragment.checkout;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.controller.dados.BaseConsultaController;
import br.com.renlavio.ceo.controller.dados.contas.CheckoutDetalheConsultaController;
import br.com.renlavio.ceo.filtro.model.Filtro;
import br.com.renlavio.ceo.geral.ConsultaViewUtils;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.dados.checkout.ConsultaCheckoutBase;
import br.com.renlavio.ceo.lib.model.consulta.dados.checkout.ConsultaCheckoutDetalhe;
import br.com.renlavio.ceo.ui.RegistrosAdapter;

public class CheckoutDetalheFragment extends CheckoutBaseFragment {
    /**
     * Chooses how setValor turns a float into text: INTEGER truncates through an int cast, FLOAT
     * uses ConsultaViewUtils.formatFloat, and CURRENCY is the same text with "R$ " in front.
     */
    private enum Mask {INTEGER, FLOAT, CURRENCY}

    /**
     * Created together with the fragment and returned by getConsultaController. It receives its
     * consulta and callback in initController.
     */
    private final CheckoutDetalheConsultaController mConsultaController = new CheckoutDetalheConsultaController();
    /**
     * Header status, set by setCabecalho from the header's "status" value and read by setDiferenca
     * to pick the message for an open register.
     */
    private ConsultaCheckoutBase.CaixaStatus mStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_checkout_detalhe, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: the content is hidden before anything loads, and the callback is
        // installed before loadConsulta, so that onLoadStarted and onLoadCompleted reach this
        // fragment.
        initViews();
        initController();
        loadConsulta();
    }

    @Override
    public BaseConsultaController getConsultaController() {
        return mConsultaController;
    }

    @Override
    public String getTitle() {
        return "Movimentação de Caixa";
    }

    @Override
    public String getSubTitle() {
        return "";
    }

    private void initViews() {
        setContentVisible(false);
    }

    private void initController() {
        // Assigns the inherited consulta only when the controller has none, so a consulta the
        // controller already holds is kept. The cast fails if getConsulta() returns another
        // consulta type.
        if (mConsultaController.getConsulta() == null)
            mConsultaController.setConsulta((ConsultaCheckoutDetalhe) getConsulta());

        mConsultaController.setCallback(new BaseConsultaController.ConsultaControllerCallback() {
            @Override
            public void onLoadStarted() {
                setProgressVisible(true);
            }

            @Override
            public void onLoadCompleted() {
                // The views are filled before the progress indicator is hidden, so the spinner
                // does not disappear over empty content.
                notifyDataSetChanged();
                setProgressVisible(false);
            }

            @Override
            public void onError(Exception e) {
                // On error the content keeps its current visibility, which stays hidden if no load
                // has completed yet. The exception message is shown as a short toast.
                setProgressVisible(false);
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAbrirFiltro(Filtro filtro) {
                // Without a listener the filter request is dropped. The same guard applies to
                // onUpdateFiltro below.
                if (getListener() != null) {
                    getListener().onAbrirFiltros(CheckoutDetalheFragment.this, filtro);
                }
            }

            @Override
            public void onUpdateFiltro(Filtro filtro) {
                if (getListener() != null) {
                    getListener().onUpdateFiltros(CheckoutDetalheFragment.this, filtro);
                }
            }
        });
    }

    private void loadConsulta() {
        // Delegates to the inherited overload with the fragment's own consulta.
        loadConsulta(getConsulta());
    }

    private void notifyDataSetChanged() {
        // The load can complete after the view is gone. Every setter below dereferences getView(),
        // so the whole refresh is skipped when it is null.
        if (getView() == null)
            return;

        //Marca que o conteúdo já está visível
        setContentVisible(true);

        // setCabecalho has to run before setDiferenca, because it sets mStatus, which setDiferenca
        // reads.
        setCabecalho();
        setValoresCalculados();
        setVendas();
        setDevolucoes();
        setSuprimentos();
        setSangrias();
        setCancelamentos();
        setDiferenca();
    }

    private void setContentVisible(boolean visible) {
        if (getView() != null)
            getView().findViewById(R.id.CheckoutDetalheFrag_lyContent)
                    .setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setCabecalho() {
        ConsultaResult.Registro oRegistro = mConsultaController.getCabecalho();
        // The stored value is used as an ordinal into CaixaStatus.values(); for example, 0 selects
        // the first constant. It must be an Integer within the number of constants.
        mStatus = ConsultaCheckoutBase.CaixaStatus.values()[(int) mConsultaController.getCabecalho().get("status")];

        //Preenche a view com os dados do cabeçalho
        ConsultaViewUtils.createRegistroViewBinder(oRegistro, getView())
                .updateTextView(
                        new String[]{"empresa_id", "empresa_fantasia"},
                        R.id.CheckoutDetalheCabecalho_tvEmpresa,
                        new ConsultaViewUtils.FormatSettings("#%s %s"))

                .updateTextView(
                        "total_caixa",
                        R.id.CheckoutDetalheCabecalho_tvTotalVendas,
                        new ConsultaViewUtils.FormatSettings("R$ %s", ConsultaViewUtils.Format.FLOAT))

                .updateTextView(
                        "cod_terminal",
                        R.id.CheckoutDetalheCabecalho_tvNroCaixa,
                        new ConsultaViewUtils.FormatSettings("#%s"))

                .updateTextViewWithEnum(
                        "status",
                        R.id.CheckoutDetalheCabecalho_tvStatus,
                        ConsultaCheckoutBase.CaixaStatus.class);

        //Layout abertura
        setLayoutOperacao(oRegistro, "abertura", R.id.CheckoutDetalheCabecalho_lyAbertura, R.id.CheckoutDetalheCabecalho_tvAbertura);

        //Layout fechamento
        setLayoutOperacao(oRegistro, "fechamento", R.id.CheckoutDetalheCabecalho_lyFechamento, R.id.CheckoutDetalheCabecalho_tvFechamento);
    }

    /**
     * Builds three column names from the operation prefix. For example, "abertura" gives
     * "fk_abertura_usuario", "abertura_usuario" and "abertura_data_hora". The row is shown as
     * "#code name — formatted date" only when all three fields pass
     * ConsultaUtils.isAllFieldsValid.
     */
    private void setLayoutOperacao(ConsultaResult.Registro oRegistro, String operacao, int idLayoutOperacao, int idTextView) {
        try {
            final View lyOperacao = getView().findViewById(idLayoutOperacao);
            final TextView tvData = getView().findViewById(idTextView);
            final String fkCodigo = String.format("fk_%s_usuario", operacao);
            final String nomeOperador = String.format("%s_usuario", operacao);
            final String dataHora = String.format("%s_data_hora", operacao);

            //Verifica se o layout deve ficar ou não visível
            if (!ConsultaUtils.isAllFieldsValid(oRegistro, new String[]{fkCodigo, nomeOperador, dataHora})) {
                // If any of the three fields is invalid, the whole operation row is hidden instead
                // of showing partial data.
                lyOperacao.setVisibility(View.GONE);
                return;
            }

            //Torna o layer visível
            lyOperacao.setVisibility(View.VISIBLE);

            //Recupera os valores
            String oCodigo = oRegistro.get(fkCodigo).toString();
            String oNome = oRegistro.get(nomeOperador).toString();
            String oData = oRegistro.get(dataHora).toString();

            //Seta o textView
            tvData.setText("#" + oCodigo + " " + oNome + " — " + ConsultaViewUtils.formatDateTime(oData));
        } catch (Exception e) {
            // The exception is logged and swallowed, so a failure in the opening row does not
            // prevent the closing row from being filled.
            Log.e(getClass().getSimpleName(), "setLayoutOperacao", e);
        }
    }

    private void setValoresCalculados() {
        // Computed once and used only to show or hide the total row. setItems makes its own null
        // and size check for the list itself.
        final boolean registrosEmpty = ConsultaUtils.isRegistrosEmpty(mConsultaController.getValoresCalculados());

        setItems(R.id.CheckoutDetalheValoresCalculados_rvItems,
                R.id.CheckoutDetalheValoresCalculados_tvSemRegistro,
                mConsultaController.getValoresCalculados(),
                "tipo_pagamento",
                "valor"
        );

        // The total row is shown only when there are calculated rows, and it is formatted as
        // currency.
        setValorTotal(
                R.id.CheckoutDetalheValoresCalculados_lyTotal,
                R.string.Total,
                mConsultaController.getTotalCalculado(),
                !registrosEmpty, Mask.CURRENCY);
    }

    /**
     * Fills the sales list through a RegistrosAdapter with four columns. The hour uses "%02d:00",
     * so 9 shows as "09:00". Items and value use two decimals with grouping, and the value gets
     * the "R$ " prefix. The first three columns have fixed weights. The list, the empty message
     * and both totals are switched by the same registrosEmpty flag.
     */
    private void setVendas() {
        final boolean registrosEmpty = ConsultaUtils.isRegistrosEmpty(mConsultaController.getVendas());

        //Transforma a lista de vendas em um adapter
        RegistrosAdapter adapter = new RegistrosAdapter.Builder()
                .setRegistros(mConsultaController.getVendas())
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder()
                        .setName("hora")
                        .setTitle("Hora")
                        .setFormat("%02d:00")
                        .setGravity(Gravity.START)
                        .setWeight(.175f))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder()
                        .setName("qtd_produtos")
                        .setTitle("Itens")
                        .setFormat("%1$,.2f")
                        .setGravity(Gravity.END)
                        .setWeight(.2f))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder()
                        .setName("qtd_clientes")
                        .setTitle("Clientes")
                        .setWeight(.375f))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder()
                        .setName("valor_pedidos")
                        .setTitle("Valor")
                        .setFormat("R$ %1$,.2f")
                        .setGravity(Gravity.END))
                .build();

        //Recupera a recyclerView
        RecyclerView rvItems = getView().findViewById(R.id.CheckoutDetalheVendas_rvItems);

        //Vincula ao adapter
        rvItems.setAdapter(adapter);

        //Seta o layoutManager
        rvItems.setLayoutManager(new LinearLayoutManager(getContext()));

        //Marca se deve ficar visível ou não
        rvItems.setVisibility(registrosEmpty ? View.GONE : View.VISIBLE);

        //Marca se a mensagem de sem registros deve ficar visível ou não
        getView().findViewById(R.id.CheckoutDetalheVendas_tvSemRegistro)
                .setVisibility(registrosEmpty ? View.VISIBLE : View.GONE);

        //Seta os valores de todo o período
        setValorTotal(R.id.CheckoutDetalheVendas_lyTotalClientes,
                R.string.total_de_clientes,
                mConsultaController.getTotalVendasClientes(),
                !registrosEmpty, Mask.INTEGER);

        // The orders total uses CURRENCY, while the customers total above uses INTEGER, which
        // truncates any fraction.
        setValorTotal(R.id.CheckoutDetalheVendas_lyTotalPedidos,
                R.string.total_em_pedidos,
                mConsultaController.getTotalVendasPedidos(),
                !registrosEmpty, Mask.CURRENCY);
    }

    private void setDevolucoes() {
        // The section counts as having data whenever the sum of the item and order totals is not
        // zero. For example, 3 items and 0.0 in orders still shows both totals, and both at zero
        // shows only the empty message.
        final float total = mConsultaController.getTotalDevolucoesItens() + mConsultaController.getTotalDevolucoesPedidos();
        final boolean hasData = (total != 0);

        setValorTotal(R.id.CheckoutDetalheDevolucoes_lyTotalItens,
                R.string.total_de_itens,
                mConsultaController.getTotalDevolucoesItens(),
                hasData, Mask.FLOAT);

        setValorTotal(R.id.CheckoutDetalheDevolucoes_lyTotalPedidos,
                R.string.total_em_pedidos,
                mConsultaController.getTotalDevolucoesPedidos(),
                hasData, Mask.CURRENCY);

        //Marca se a mensagem de sem registros deve ficar visível ou não
        getView().findViewById(R.id.CheckoutDetalheDevolucoes_tvSemRegistro)
                .setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    private void setSuprimentos() {
        // Each row takes its text from "historico" and its amount from "valor". The layout is the
        // same as in setSangrias.
        setItems(R.id.CheckoutDetalheSuprimentos_rvItems,
                R.id.CheckoutDetalheSuprimentos_tvSemRegistro,
                mConsultaController.getSuprimentos(),
                "historico",
                "valor"
        );
    }

    private void setSangrias() {
        setItems(R.id.CheckoutDetalheSangrias_rvItems,
                R.id.CheckoutDetalheSangrias_tvSemRegistro,
                mConsultaController.getSangrias(),
                "historico",
                "valor"
        );
    }

    private void setCancelamentos() {
        // Cancellations read their text from "descricao" and their amount from "valor_total",
        // unlike the other lists.
        setItems(R.id.CheckoutDetalheCancelamentos_rvItems,
                R.id.CheckoutDetalheCancelamentos_tvSemRegistro,
                mConsultaController.getCancelamentos(),
                "descricao",
                "valor_total"
        );
    }

    private void setDiferenca() {
        //Recupera os campos
        final TextView tvDescricao = getView().findViewById(R.id.CheckoutDetalheDiferenca_tvDescricao);
        final float valor = mConsultaController.getTotalDiferenca();

        //Seleciona o id da string
        int idString;
        // An open register always gets the no-balance message, whatever the value. Otherwise the
        // sign picks the message: 0 means zeroed, positive means surplus, negative means shortage.
        // Only the absolute value is formatted into it, so -12.5 shows 12.5 in the shortage text.
        // The resource text is parsed as HTML.
        if (mStatus == ConsultaCheckoutBase.CaixaStatus.ABERTO)
            idString = R.string.checkout_diferenca_sem_saldo; //Sem saldo
        else if (valor == 0)
            idString = R.string.checkout_diferenca_zerada; //Caixa zerado
        else if (valor > 0)
            idString = R.string.checkout_diferenca_saldo; //Sobra no caixa
        else
            idString = R.string.checkout_diferenca_falta; //Falta no caixa

        //Texto formatado
        final String texto = String.format(getResources().getString(idString), Math.abs(valor));

        //Aplica o texto na view
        tvDescricao.setText(Html.fromHtml(texto));
    }

    /**
     * Fills one list row, always through the item layout's description and value ids. It is used
     * by ItemAdapter for every bound row.
     */
    private void setValorItem(View container, String descricao, float valor, boolean hasData, Mask mask) {
        //Seta os dados do itemLayout
        setValor(R.id.CheckoutDetalheItem_tvDescricao,
                R.id.CheckoutDetalheItem_tvValor,
                container,
                descricao,
                valor,
                hasData, mask);
    }

    /**
     * The container is hidden when hasData is false, but its texts are still written, so they are
     * current if it is shown later.
     */
    private void setValorTotal(int idLayout, int idTextDescricao, float valor, boolean hasData, Mask mask) {
        final View container = getView().findViewById(idLayout);
        container.setVisibility(hasData ? View.VISIBLE : View.GONE);

        //Seta os valores
        setValor(R.id.CheckoutDetalheTotal_tvDescricao,
                R.id.CheckoutDetalheTotal_tvValor,
                container,
                getResources().getString(idTextDescricao),
                valor, hasData, mask);
    }

    /**
     * Looks up both TextViews inside the given container, so the same ids can repeat across
     * several included layouts. Any Mask constant without a case reaches the RuntimeException.
     */
    private void setValor(int idDescricao, int idValor, View container, String descricao, float valor, boolean hasData, Mask mask) {
        //Recupera as views
        final TextView tvDescricao = container.findViewById(idDescricao);
        final TextView tvValor = container.findViewById(idValor);

        //Prepara o texto
        String texto;
        switch (mask) {
            case INTEGER:
                // The cast truncates toward zero: 7.9 gives "7" and -2.5 gives "-2".
                texto = String.valueOf((int) valor);
                break;

            case FLOAT:
                texto = ConsultaViewUtils.formatFloat(valor);
                break;

            case CURRENCY:
                texto = "R$ " + ConsultaViewUtils.formatFloat(valor);
                break;

            default:
                throw new RuntimeException("Formatação não implementada.");
        }

        //Aplica nos itemLayout
        tvDescricao.setText(descricao);
        tvValor.setText(texto);
    }

    private void setItems(int idRecycle, int idMessage, ConsultaResult.Registros registros, String colDescr, String colValor) {
        // A null or empty Registros hides the list and shows the section's no-records message.
        // Otherwise the list is filled and shown, and the message is hidden.
        final boolean hasData = (registros != null && registros.size() > 0);

        //Recupera a lista
        final RecyclerView rvItems = getView().findViewById(idRecycle);
        final View tvMessage = getView().findViewById(idMessage);

        if (hasData) {
            //Preenche a lista
            setItems(idRecycle, registros, colDescr, colValor);

            //Mostra a lista
            rvItems.setVisibility(View.VISIBLE);

            //Esconde a mensagem
            tvMessage.setVisibility(View.GONE);
        } else {
            //Esconde o recycler view
            rvItems.setVisibility(View.GONE);

            //Mostra a mensagem
            tvMessage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A new ItemAdapter and LinearLayoutManager are set on each refresh, replacing whatever the
     * list held before.
     */
    private void setItems(int idRecycle, ConsultaResult.Registros registros, final String cpDescr, final String colValor) {
        //Recupera a lista
        RecyclerView rvItems = getView().findViewById(idRecycle);

        //Vincula ao adapter
        rvItems.setAdapter(new ItemAdapter(registros, cpDescr, colValor));

        //Seta o layoutManager
        rvItems.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * The parent is told not to build a filters menu for this screen.
     */
    @Override
    public boolean shouldCreateFiltrosMenu() {
        //Não possui filtros
        return false;
    }


    /***
     * Views
     ***/

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds only itemView. Binding looks up the row's TextViews through setValorItem on each
         * bind.
         */
        private ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter for the simple description and amount lists. The column names given in the
     * constructor select which fields of each registro are shown.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private final ConsultaResult.Registros mRegistros;
        private final String mCampoDescricao;
        private final String mCampoValor;

        /**
         * The registros are kept by reference. A null list is allowed and yields zero rows.
         */
        private ItemAdapter(ConsultaResult.Registros registros, final String cpDescr, final String cpValor) {
            this.mRegistros = registros;
            this.mCampoDescricao = cpDescr;
            this.mCampoValor = cpValor;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //Infla o layout
            final View itemView = LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.layout_checkout_detalhe_item, parent, false);

            //Cria a viewHolder
            return new ItemViewHolder(itemView);
        }

        /**
         * The description field's toString() becomes the label, and ConsultaUtils.parseFloat reads
         * the amount. Rows are always passed hasData true and CURRENCY, so every amount shows as
         * "R$ " plus formatFloat.
         */
        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            //Recupera o registro
            ConsultaResult.Registro registro = mRegistros.get(position);

            //Prepara os dados
            final String key = registro.get(mCampoDescricao).toString();
            final float valor = ConsultaUtils.parseFloat(registro, mCampoValor);

            //Seta o valor do item
            setValorItem(holder.itemView, key, valor, true, Mask.CURRENCY);
        }

        @Override
        public int getItemCount() {
            // A null registros list reports zero items, so the RecyclerView renders nothing
            // instead of failing.
            return mRegistros == null ? 0 : mRegistros.size();
        }
    }

}
