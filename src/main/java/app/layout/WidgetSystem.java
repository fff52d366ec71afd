package app.layout;

import measure.Measure;

/**
 * The root of a layout: holds the top widgets and the measurer that sizes them.
 */
public class WidgetSystem extends ChildListContainer {
    private Measure.Measurer measurer;

    public Measure.Measurer getMeasurer() {
        return measurer;
    }

    public void setMeasurer(Measure.Measurer measurer) {
        this.measurer = measurer;
    }
}
