/*
 * Holds child widgets in a growable array plus a count and exposes them to measurement visitors.
 * Only the first childCount slots are live. addChild appends and grows the array, while clear,
 * copyFrom, applyToChildren and getFirstMargin read or reset that prefix.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import measure.MeasureVisitor;
import measure.WidgetMeasurer;

public class WidgetContainer extends Widget implements WidgetVisitor {

    public Widget[] children = new Widget[4];
    public int childCount = 0;

    @Override
    public void clear() {
        childCount = 0;
        // The array keeps its grown capacity; only the slots are nulled.
        Arrays.fill(children, null);
    }

    @Override
    public void applySystem(WidgetSystem system) {

    }

    @Override
    public void addChild(Widget widget) {
        // Self and null are ignored, but the same widget can be added more than once.
        if (widget == this) return;
        if (widget == null) return; // Do not add null widgets
        if (childCount + 1 > children.length) {
            // Capacity doubles when full, for example 4 slots become 8 on the fifth add.
            children = Arrays.copyOf(children, children.length * 2);
        }
        children[childCount] = widget;
        childCount++;
    }

    @Override
    public void copyFrom(Widget src, HashMap<Widget, Widget> map) {
        super.copyFrom(src, map);
        WidgetContainer container = (WidgetContainer) src;
        childCount = 0;
        int numChildren = container.childCount;
        for (int i = 0; i < numChildren; i++) {
            // Each source child is mapped to its copy; a child missing from the map gives null,
            // which addChild drops, so childCount can end up smaller than the source's.
            addChild(map.get(container.children[i]));
        }
    }

    public void applyToChildren(
            ArrayList<MeasureVisitor> constraintMeasureVisitors,
            int dimension,
            MeasureVisitor measureVisitor) {
        // Two passes: every child is visited first, and only then is each child's dimension
        // measured.
        for (int i = 0; i < childCount; i++) {
            Widget widget = children[i];
            measureVisitor.visit(widget);
        }
        for (int i = 0; i < childCount; i++) {
            Widget widget = children[i];
            WidgetMeasurer.measureChildDimension(widget, dimension, constraintMeasureVisitors, measureVisitor);
        }
    }

    /**
     * Returns the first child, in array order, whose margin for orientation 0 (X) or 1 (Y) is not
     * -1; otherwise, or for any other orientation, returns -1.
     */
    public int getFirstMargin(int orientation) {
        for (int i = 0; i < childCount; i++) {
            Widget child = children[i];
            if ((orientation == 0) && (child.firstMarginX != -1)) {
                return child.firstMarginX;
            }
            if ((orientation == 1) && (child.firstMarginY != -1)) {
                return child.firstMarginY;
            }
        }
        return -1;
    }
}
