package br.com.renlavio.ceo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.renlavio.ceo.controller.FuturaCeoAsyncTask;
import br.com.renlavio.ceo.lib.core.ConsultaLoader;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * Helpers of the app's Robolectric tests.
 */
public class TestUtils {

    /** The main screen, logged in with the demo account, once its report's first load has shown. */
    public static MainActivity abrirMain() throws Exception {
        ConsultaLoader.getInstance().setConta("http://127.0.0.1:8095", "1000", "admin", "1234");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperarTarefas();
        return activity;
    }

    /** Opens the report of the menu item menuId and waits for its load. */
    public static void abrirRelatorio(MainActivity activity, int menuId) throws Exception {
        shadowOf(activity).clickMenuItem(menuId);
        esperarTarefas();
    }

    /** Taps a view, then waits until the app's background tasks have ended and their results are shown. */
    public static void tocar(final View view) throws Exception {
        view.performClick();
        esperarTarefas();
    }

    /** The executor that runs the app's background tasks, one at a time. */
    public static ExecutorService executor() throws Exception {
        Field campo = FuturaCeoAsyncTask.class.getDeclaredField("sExecutor");
        campo.setAccessible(true);
        return (ExecutorService) campo.get(null);
    }

    public static void esperarTarefas() throws Exception {
        ExecutorService executor = executor();
        // the tasks run one at a time: an empty one ends after them; their results may start more
        for (int vezes = 0; vezes < 5; vezes++) {
            shadowOf(Looper.getMainLooper()).idle();
            executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Row position of a RecyclerView, laid out 480 px wide. */
    public static ViewGroup linha(View activityView, int recyclerId, int position) {
        RecyclerView rv = activityView.getRootView().findViewById(recyclerId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        return (ViewGroup) rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps row position of a RecyclerView. */
    public static void tocarLinha(View activityView, int recyclerId, int position) throws Exception {
        tocar(linha(activityView, recyclerId, position));
    }

    public static String texto(View activityView, int id) {
        return ((TextView) activityView.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until condicao holds (the app loads off the main thread), for 15 s at most. */
    public static void esperar(Callable<Boolean> condicao) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Saves what view shows as target/screenshots/nome.png (needs @GraphicsMode(NATIVE)). */
    public static void salvarTela(View view, String nome) throws Exception {
        View root = view.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File arquivo = new File("target/screenshots/" + nome + ".png");
        arquivo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(arquivo)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
