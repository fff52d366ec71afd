package measure;

import app.layout.Widget;

public class Measure {

    /**
     * What to measure (behaviours and sizes) and, after a measure, what it gave.
     */
    public static class MeasureResult {
        public Widget.DimensionBehaviour horizontalBehavior;
        public Widget.DimensionBehaviour verticalBehavior;
        public int width;
        public int height;
        public int measuredWidth;
        public int measuredHeight;
        public int measuredBaseline;
        public boolean measuredHasBaseline;
    }

    /**
     * Measures one widget: reads the request from result and writes the measured values into it.
     */
    public interface Measurer {
        void measure(Widget widget, MeasureResult result);
    }
}
