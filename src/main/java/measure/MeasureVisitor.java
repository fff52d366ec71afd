package measure;

import java.util.ArrayList;
import java.util.List;

import app.layout.Widget;

/**
 * A group of widgets that are measured together in one dimension.
 */
public class MeasureVisitor {
    private final List<Widget> widgets = new ArrayList<>();

    public void visit(Widget widget) {
        if (!widgets.contains(widget)) {
            widgets.add(widget);
        }
    }

    public List<Widget> getWidgets() {
        return widgets;
    }
}
