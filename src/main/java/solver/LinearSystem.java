package solver;

import java.util.ArrayList;
import java.util.List;

import app.layout.Widget;

/**
 * The system a layout is solved in; widgets are added in the order the layout gives them.
 */
public class LinearSystem {
    private final List<Widget> widgets = new ArrayList<>();

    public void addWidget(Widget widget) {
        widgets.add(widget);
    }

    public List<Widget> getWidgets() {
        return widgets;
    }
}
