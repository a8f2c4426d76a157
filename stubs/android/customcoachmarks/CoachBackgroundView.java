// Stand-in for the coach-marks library customcoachmarks (not served by any registry): only the shapes the app names.
package customcoachmarks;

public class CoachBackgroundView {

    public enum CutoutShape {
        RECTANGLE, CIRCLE
    }
}
