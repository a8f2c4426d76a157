/*
 * Robolectric tests for the accounts report: the summary of amounts to receive and to pay, how a
 * changed query reshapes it, and the detail of one account with its parcels. Each test opens a
 * fresh activity through abrirContas. The query test takes the ConsultaContasSintetico held by the
 * current fragment, edits it and hands it back with setConsulta before reading the summary. The
 * same object is edited twice, so its dates and period type carry over into the second check.
 * Amounts come from seed data placed relative to today.
 */
package br.com.renlavio.ceo.fragment;

import static br.com.renlavio.ceo.TestUtils.abrirMain;
import static br.com.renlavio.ceo.TestUtils.abrirRelatorio;
import static br.com.renlavio.ceo.TestUtils.esperarTarefas;
import static br.com.renlavio.ceo.TestUtils.linha;
import static br.com.renlavio.ceo.TestUtils.texto;
import static br.com.renlavio.ceo.TestUtils.tocar;
import static br.com.renlavio.ceo.TestUtils.tocarLinha;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.renlavio.ceo.MainActivity;
import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.fragment.contas.ContasDetalheFragment;
import br.com.renlavio.ceo.lib.model.consulta.dados.contas.ConsultaContasBase.ContaSituacao;
import br.com.renlavio.ceo.lib.model.consulta.dados.contas.ConsultaContasBase.PeriodoTipo;
import br.com.renlavio.ceo.lib.model.consulta.dados.contas.ConsultaContasSintetico;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The receivables and payables report on the seed data of the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContasTest {

    /**
     * Opens the main activity, then the accounts report through its menu id.
     */
    private static MainActivity abrirContas() throws Exception {
        MainActivity activity = abrirMain();
        abrirRelatorio(activity, R.id.Main_menuContas);
        return activity;
    }

    @Test
    public void resumoPorStatusDeTodasAsEmpresasEDeUma() throws Exception {
        MainActivity activity = abrirContas();
        View v = activity.getWindow().getDecorView();
        assertEquals("Relatório de Contas", activity.getSupportActionBar().getTitle());
        // due today: parcel 2 of account 1 (to receive) and account 4 (to pay)
        assertEquals("R$ 100.00", texto(v, R.id.ContasSinteticoFrag_tvReceberTotal));
        // Nothing due today has been paid, so the whole amount to receive is open: total 100 =
        // open 100 + settled 0.
        assertEquals("R$ 100.00", texto(v, R.id.ContasSinteticoFrag_tvReceberEmAberto));
        assertEquals("R$ 0.00", texto(v, R.id.ContasSinteticoFrag_tvReceberLiquidado));
        assertEquals("R$ 250.00", texto(v, R.id.ContasSinteticoFrag_tvPagarTotal));
        // The filter line spells out both defaults: open and settled accounts, by due date.
        assertEquals("Contas em aberto e liquidadas, por data de vencimento", texto(v, R.id.ContasSinteticoFrag_tvFiltroInfo));

        RecyclerView empresas = activity.findViewById(R.id.ContasSinteticoFrag_rvItens);
        // Picking the company at position 1 keeps the 100 to receive but drops the amount to pay
        // to 0, so the 250 payable belongs to the other company.
        tocar(empresas.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ContasItem_lyContent));
        assertEquals("R$ 100.00", texto(v, R.id.ContasSinteticoFrag_tvReceberTotal));
        assertEquals("R$ 0.00", texto(v, R.id.ContasSinteticoFrag_tvPagarTotal));
    }

    @Test
    public void pagamentosDaSemanaPorSituacao() throws Exception {
        MainActivity activity = abrirContas();
        View v = activity.getWindow().getDecorView();
        // The query is taken from the live fragment rather than built anew, so every field not set
        // below keeps its current value.
        ConsultaContasSintetico consulta = (ConsultaContasSintetico) activity.getFragment().getConsulta();
        Calendar semana = Calendar.getInstance();
        semana.add(Calendar.DAY_OF_MONTH, -7);
        consulta.setDataIniPersonalizado(semana.getTime());
        consulta.setDataFimPersonalizado(new Date());
        // The range is the last seven days up to now, and the preset period is set to null
        // alongside it.
        consulta.setPeriodoConsulta(null);
        consulta.setPeriodoTipo(PeriodoTipo.DATA_PAGAMENTO);
        consulta.setContaSituacao(ContaSituacao.LIQUIDADAS);
        // The summary is read only after esperarTarefas has run.
        activity.getFragment().setConsulta(consulta);
        esperarTarefas();
        // paid 5 days ago (account 1) and yesterday (account 3)
        assertEquals("R$ 180.00", texto(v, R.id.ContasSinteticoFrag_tvReceberLiquidado));
        assertEquals("Contas liquidadas, por data de pagamento", texto(v, R.id.ContasSinteticoFrag_tvFiltroInfo));

        // Only the situation changes. The same seven-day range by payment date now asks for open
        // accounts, which total 0, and the filter line changes to match.
        consulta.setContaSituacao(ContaSituacao.ABERTAS);
        activity.getFragment().setConsulta(consulta);
        esperarTarefas();
        assertEquals("R$ 0.00", texto(v, R.id.ContasSinteticoFrag_tvReceberTotal));
        assertEquals("Contas em aberto, por data de pagamento", texto(v, R.id.ContasSinteticoFrag_tvFiltroInfo));
    }

    @Test
    public void contaAbreSeuDetalheComAsParcelas() throws Exception {
        MainActivity activity = abrirContas();
        View v = activity.getWindow().getDecorView();
        // Touching the total card opens the account list; its row 1 opens the first account, whose
        // detail shows document NF-1001.
        tocar(activity.findViewById(R.id.ContasSinteticoFrag_cvTotal));
        tocarLinha(v, R.id.Analitico_rvItens, 1);
        assertTrue(activity.getFragment() instanceof ContasDetalheFragment);
        assertEquals("NF-1001", texto(activity.findViewById(R.id.ContasDetalhe_documento), R.id.GenericRegistroItem_tvValor));
        assertEquals("Em aberto", texto(activity.findViewById(R.id.ContasDetalhe_status), R.id.GenericRegistroItem_tvValor));
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.ContasDetalhe_rvParcelas)).getAdapter().getItemCount());
        // parcel 2 is due today
        TextView vencimento = (TextView) linha(v, R.id.ContasDetalhe_rvParcelas, 2).getChildAt(1);
        // Child 1 of that row holds the due date, which must equal today in the dd/MM/yyyy pattern
        // the screen shows.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), vencimento.getText().toString());
    }
}
