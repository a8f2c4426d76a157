/*
 * Robolectric tests for the time clock report: employee counts per situation, the list behind one
 * situation, and the empty state of a company with no employees. Each test opens a fresh activity
 * through abrirPonto. assertContagens holds the counts expected from the seed data. It is checked
 * both for all companies and for the company at row 1, which holds only because every employee in
 * the seed belongs to that company.
 */
package br.com.renlavio.ceo.fragment;

import static br.com.renlavio.ceo.TestUtils.abrirMain;
import static br.com.renlavio.ceo.TestUtils.abrirRelatorio;
import static br.com.renlavio.ceo.TestUtils.texto;
import static br.com.renlavio.ceo.TestUtils.tocar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.renlavio.ceo.MainActivity;
import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.fragment.ponto.PontoAnaliticoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The time clock report on the seed data of the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PontoTest {

    /**
     * Opens the main activity, then the time clock report through its menu id.
     */
    private static MainActivity abrirPonto() throws Exception {
        MainActivity activity = abrirMain();
        abrirRelatorio(activity, R.id.Main_menuPonto);
        return activity;
    }

    /**
     * The situation counts add up to the total: Trabalhando 2 + Descanso 1 + NaoChegaram 1 + Folga
     * 1 + Afastamento 1 + Ferias 1 = 7.
     */
    private static void assertContagens(View v) {
        assertEquals("7", texto(v, R.id.PontoSinteticoFrag_tvTotalColaboradores));
        assertEquals("2", texto(v, R.id.PontoSinteticoFrag_tvQuantidadeTrabalhando));
        assertEquals("1", texto(v, R.id.PontoSinteticoFrag_tvQuantidadeDescanso));
        assertEquals("1", texto(v, R.id.PontoSinteticoFrag_tvQuantidadeNaoChegaram));
        assertEquals("não chegou", texto(v, R.id.PontoSinteticoFrag_tvNaoChegaram));
        assertEquals("1", texto(v, R.id.PontoSinteticoFrag_tvQuantidadeFolga));
        assertEquals("1", texto(v, R.id.PontoSinteticoFrag_tvQuantidadeAfastamento));
        assertEquals("1", texto(v, R.id.PontoSinteticoFrag_tvQuantidadeFerias));
    }

    @Test
    public void contagensPorSituacaoDeTodasAsEmpresasEDeUma() throws Exception {
        MainActivity activity = abrirPonto();
        View v = activity.getWindow().getDecorView();
        assertEquals("Relatório de Ponto", activity.getSupportActionBar().getTitle());
        assertContagens(v);
        RecyclerView empresas = activity.findViewById(R.id.PontoSinteticoFrag_rvItens);
        // Row 1 narrows the report to one company, yet every count stays the same; only the
        // company list becomes hidden.
        tocar(empresas.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.PontoItem_lyContent));
        assertContagens(v);
        assertEquals(View.GONE, activity.findViewById(R.id.PontoSinteticoFrag_lyEmpresas).getVisibility());
    }

    @Test
    public void situacaoAbreSoSeusColaboradores() throws Exception {
        MainActivity activity = abrirPonto();
        // Touching the Trabalhando block opens the list filtered to that situation: 2 employees,
        // with Alice first.
        tocar(activity.findViewById(R.id.PontoSinteticoFrag_TotalTrabalhando));
        PontoAnaliticoFragment lista = (PontoAnaliticoFragment) activity.getFragment();
        assertEquals(2, lista.getRegistros().size());
        assertEquals("Alice", lista.getRegistros().get(0).get("nome"));
        assertEquals("Trabalhando", lista.getRegistros().get(1).get("situacao"));
    }

    @Test
    public void semColaboradoresMostraOVazioEOLinkAbreAPagina() throws Exception {
        MainActivity activity = abrirPonto();
        RecyclerView empresas = activity.findViewById(R.id.PontoSinteticoFrag_rvItens);
        // Loja Norte, the first row, has no employees
        tocar(empresas.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.PontoItem_lyContent));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sintetico_empty_data).getVisibility());
        // With no employees the summary shows the empty view. Its link starts an ACTION_VIEW
        // intent, which is read through the shadow's getNextStartedActivity.
        activity.findViewById(R.id.pontoPropaganda_tvLinkOrcamento).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
    }
}
