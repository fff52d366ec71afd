package measure;

import java.util.ArrayList;

import app.layout.Widget;
import app.layout.WidgetContainer;

public class WidgetMeasurer {

    /**
     * Puts the group among the dimension's groups, and the children of a nested container into the
     * same group, so that they are measured together.
     */
    public static void measureChildDimension(Widget widget, int dimension,
                                             ArrayList<MeasureVisitor> visitors, MeasureVisitor visitor) {
        if (!visitors.contains(visitor)) {
            visitors.add(visitor);
        }
        if (widget instanceof WidgetContainer) {
            ((WidgetContainer) widget).applyToChildren(visitors, dimension, visitor);
        }
    }
}
