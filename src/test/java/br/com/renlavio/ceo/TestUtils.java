package br.com.renlavio.ceo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * Helpers of the app's Robolectric tests.
 */
public class TestUtils {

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
