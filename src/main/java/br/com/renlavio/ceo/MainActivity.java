/*
 * Shows one report fragment at a time in Main_container, chosen from the options menu, and lets
 * that fragment stack child screens on the back stack. Fragments call back through
 * BaseFragment.Listener to set the action bar title and subtitle, toggle progress, open the filter
 * dialog and report how many filters differ from the defaults. That count becomes the Filtros menu
 * title. Opening a report clears the back stack and resets the count, and every back stack change
 * refreshes title and menu from the fragment now shown.
 */
package br.com.renlavio.ceo;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.renlavio.ceo.filtro.model.Filtro;
import br.com.renlavio.ceo.filtro.ui.FiltroDialog;
import br.com.renlavio.ceo.fragment.BaseFragment;
import br.com.renlavio.ceo.fragment.checkout.CheckoutSinteticoFragment;
import br.com.renlavio.ceo.fragment.contas.ContasSinteticoFragment;
import br.com.renlavio.ceo.fragment.ponto.PontoSinteticoFragment;
import br.com.renlavio.ceo.fragment.produtos.ProdutoGrupoSinteticoFragment;
import br.com.renlavio.ceo.fragment.vendas.VendasSinteticoFragment;

/**
 * The main screen: the report chosen in the menu, with its title, progress and filters menu item;
 * a report's child screens stack over it.
 */
public class MainActivity extends AppCompatActivity implements BaseFragment.Listener {

    /**
     * The reports: each menu item and the summary screen it opens; the first opens at start.
     */
    private static final int[] MENU_RELATORIOS = {R.id.Main_menuVendas, R.id.Main_menuCheckout, R.id.Main_menuContas, R.id.Main_menuPonto, R.id.Main_menuProdutos};
    /**
     * Parallel to MENU_RELATORIOS: index i of one belongs to index i of the other, so both arrays
     * must change together and keep the same length.
     */
    private static final Class<?>[] RELATORIOS = {VendasSinteticoFragment.class, CheckoutSinteticoFragment.class, ContasSinteticoFragment.class, PontoSinteticoFragment.class, ProdutoGrupoSinteticoFragment.class};

    /**
     * The number of filters the current report has changed from their defaults; 0 shows the plain
     * Filtros title.
     */
    private int mFiltrosAlteradosCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // After a child screen is popped, a different fragment is shown, so title and menu
                // are read from it again.
                BaseFragment fragment = getFragment();
                if (fragment != null) {
                    onUpdateTitle(fragment);
                    onUpdateFiltrosMenu(fragment);
                }
            }
        });
        // Only on a fresh start; after recreation, the fragment manager restores the fragment that
        // was shown.
        if (savedInstanceState == null) {
            abrirRelatorio(0);
        }
    }

    private void abrirRelatorio(int index) {
        try {
            // Each report class needs a public no-argument constructor; any failure here is
            // rethrown as an unchecked exception.
            abrirRelatorio((BaseFragment) RELATORIOS[index].newInstance());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public BaseFragment getFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.Main_container);
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    /**
     * Shows a report in place of whatever is shown.
     */
    public void abrirRelatorio(BaseFragment fragment) {
        // Child screens are dropped first, so back from the new report leaves the activity instead
        // of returning to an older child screen.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commitNow, so getFragment already returns the new report when its title is set below;
        // onUpdateTitle ignores any fragment other than the one shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.Main_container, fragment).commitNow();
        // The new report starts with no changed filters until it reports its own through
        // onUpdateFiltros.
        mFiltrosAlteradosCount = 0;
        onUpdateTitle(fragment);
        onUpdateFiltrosMenu(fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        BaseFragment fragment = getFragment();
        MenuItem filtros = menu.findItem(R.id.Main_menuFiltros);
        // Hidden when no report is shown or the report declines a filters menu.
        filtros.setVisible(fragment != null && fragment.shouldCreateFiltrosMenu());
        filtros.setTitle(mFiltrosAlteradosCount > 0
                ? getString(R.string.filtros_alterados, mFiltrosAlteradosCount) : getString(R.string.filtros));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.Main_menuFiltros) {
            try {
                // Any exception raised while opening filters is shown as a short toast.
                getFragment().abrirFiltros();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        // Finds the item's index, so the item MENU_RELATORIOS[i] opens the report RELATORIOS[i].
        for (int i = 0; i < MENU_RELATORIOS.length; i++) {
            if (item.getItemId() == MENU_RELATORIOS[i]) {
                abrirRelatorio(i);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = getFragment();
        // The fragment gets the back press first; only when it returns false does the activity pop
        // its back stack or close.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onAbrirFiltros(BaseFragment fragment, Filtro filtro) {
        try {
            FiltroDialog.show(this, fragment, filtro);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUpdateFiltros(BaseFragment fragment, Filtro filtro) {
        // Updates from a fragment that is no longer shown are ignored, so they cannot overwrite
        // the current report's count.
        if (fragment == getFragment()) {
            mFiltrosAlteradosCount = filtro.getFiltrosAlteradosCount();
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onProgressVisible(boolean visible) {
        findViewById(R.id.Main_progress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUpdateTitle(BaseFragment fragment) {
        // Same check as in onUpdateFiltros, so a fragment that is not shown cannot retitle the
        // screen.
        if (fragment == getFragment() && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(fragment.getTitle());
            getSupportActionBar().setSubtitle(fragment.getSubTitle());
        }
    }

    @Override
    public void onUpdateFiltrosMenu(BaseFragment fragment) {
        // Rebuilds the menu, which runs onCreateOptionsMenu again and so re-reads visibility and
        // count.
        invalidateOptionsMenu();
    }

    @Override
    public void onShowFragment(BaseFragment fragment) {
        // Added to the back stack, so back returns to the report; commit runs later, and the back
        // stack listener then updates title and menu.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.Main_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
