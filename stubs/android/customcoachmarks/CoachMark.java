// Stand-in for the coach-marks library customcoachmarks (not served by any registry): one mark of a tutorial, a text
// shown on a dimmed overlay over the window; the target view gets a frame. Only the members the app calls.
package customcoachmarks;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CoachMark {

    final Activity mActivity;
    String mTexto;
    int mCorTexto = Color.WHITE;
    int mTamanhoTexto = 20;
    Typeface mFonte;
    int mAlfa = 180;
    int mEspaco;
    boolean mToqueMuda = true;

    public CoachMark(Activity activity, Window window) {
        mActivity = activity;
    }

    public CoachMark configureContentTextAttr(String texto, int cor, int tamanho, Typeface fonte, int gravidade) {
        mTexto = texto;
        mCorTexto = cor;
        mTamanhoTexto = tamanho;
        mFonte = fonte;
        return this;
    }

    public CoachMark configureMaskAttr(int padding, int alfa) {
        mAlfa = alfa;
        return this;
    }

    /** Each mark of this stand-in can be passed with a touch. */
    public CoachMark setAllowSkipCoachMark(boolean permitido) {
        return this;
    }

    public CoachMark setAllowChangeOnBackgroundTouch(boolean muda) {
        mToqueMuda = muda;
        return this;
    }

    public CoachMark addCutoutSpacing(int espaco) {
        mEspaco = espaco;
        return this;
    }

    TextView criarTexto() {
        TextView tv = new TextView(mActivity);
        tv.setText(mTexto);
        tv.setTextColor(mCorTexto);
        tv.setTextSize(mTamanhoTexto);
        tv.setTypeface(mFonte);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(48, 48, 48, 48);
        tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return tv;
    }
}
