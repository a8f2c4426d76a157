// Stand-in for the coach-marks library customcoachmarks (not served by any registry): shows its marks one after the
// other on an overlay of the window; a touch advances to the next mark and the last one closes the overlay.
package customcoachmarks;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CoachMarksSequence {

    private final Activity mActivity;
    private final List<CoachMark> mMarks = new ArrayList<>();
    private final List<View> mAlvos = new ArrayList<>();
    private final List<CoachBackgroundView.CutoutShape> mFormas = new ArrayList<>();
    private FrameLayout mOverlay;
    private int mAtual = -1;

    public CoachMarksSequence(Activity activity) {
        mActivity = activity;
    }

    public CoachMarksSequence addToSequence(CoachMark mark, View alvo, CoachBackgroundView.CutoutShape forma) {
        mMarks.add(mark);
        mAlvos.add(alvo);
        mFormas.add(forma);
        return this;
    }

    public void start() {
        mOverlay = new FrameLayout(mActivity);
        mOverlay.setClickable(true);
        mOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMarks.get(mAtual).mToqueMuda) {
                    proxima();
                }
            }
        });
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mOverlay,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        proxima();
    }

    private void proxima() {
        mOverlay.removeAllViews();
        if (++mAtual >= mMarks.size()) {
            ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
            return;
        }
        CoachMark mark = mMarks.get(mAtual);
        mOverlay.setBackgroundColor(Color.argb(mark.mAlfa, 0, 0, 0));
        View alvo = mAlvos.get(mAtual);
        if (alvo != null && alvo.getWidth() > 0) {
            int[] xy = new int[2];
            alvo.getLocationInWindow(xy);
            View moldura = new View(mActivity);
            GradientDrawable borda = new GradientDrawable();
            borda.setShape(mFormas.get(mAtual) == CoachBackgroundView.CutoutShape.CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            borda.setStroke(6, Color.YELLOW);
            moldura.setBackground(borda);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(alvo.getWidth() + 2 * mark.mEspaco, alvo.getHeight() + 2 * mark.mEspaco);
            lp.leftMargin = xy[0] - mark.mEspaco;
            lp.topMargin = xy[1] - mark.mEspaco;
            mOverlay.addView(moldura, lp);
        }
        mOverlay.addView(mark.criarTexto());
    }
}
