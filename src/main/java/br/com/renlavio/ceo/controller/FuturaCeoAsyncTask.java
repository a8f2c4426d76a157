package br.com.renlavio.ceo.controller;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread, then onPostExecute with its result, or onError with
 * what it threw, on the main thread. Tasks run one at a time, in the order given.
 */
public class FuturaCeoAsyncTask {

    public interface Listener {
        Object doInBackground() throws Exception;

        void onPostExecute(Object result);

        void onError(Exception e);
    }

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void execute(final Listener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = listener.doInBackground();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPostExecute(result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        });
    }
}
