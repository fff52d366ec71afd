/*
 * Measures a container's children through a Measurer supplied by the parent, which is cast to
 * WidgetSystem, and holds the container's margins, offsets and resolved start and end values.
 * measureChild measures one widget with caller-given behaviours. measureChildren walks the child
 * array and writes each measured size and baseline back onto the child. Both reuse the single
 * measureSpec record, so each result is copied onto the widget before the next measurement
 * overwrites it. resolveMargins turns start and end into resolved values according to layout
 * direction.
 */
package app.layout;

import java.util.HashSet;

import measure.Measure;

public class ResizableContainer extends WidgetContainer {

    private int startMargin = 0;
    private int endMargin = 0;
    private int topMargin = 0;
    private int bottomMargin = 0;
    /**
     * Raw start and end values read by resolveMargins; setAllMargins and setStart/setEnd write
     * them.
     */
    private int start = 0;
    private int end = 0;
    /**
     * Written by setTopMargin, setBottomMargin, setStart and resolveMargins; whichever of these
     * runs last decides the value.
     */
    private int resolvedStart = 0;
    private int resolvedEnd = 0;
    private boolean measured = false;

    private int offsetX = 0;
    private int offsetY = 0;

    protected Measure.MeasureResult measureSpec = new Measure.MeasureResult();
    /**
     * Cached on the first measureChild call that has a parent; measureChildren does not use this
     * field.
     */
    Measure.Measurer measurer = null;

    protected void measureChild(Widget widget,
                                DimensionBehaviour horizontalBehavior,
                                int horizontalDimension,
                                DimensionBehaviour verticalBehavior,
                                int verticalDimension) {
        // The measurer is fetched from the parent once and cached in the field; the cast requires
        // the parent to be a WidgetSystem. Without a measurer nothing is measured.
        if (measurer == null && getParent() != null) {
            measurer = ((WidgetSystem) getParent()).getMeasurer();
        }
        if (measurer == null) {
            return;
        }

        // Inputs go into the shared record; the measurer fills in the measured fields of the same
        // object.
        measureSpec.horizontalBehavior = horizontalBehavior;
        measureSpec.verticalBehavior = verticalBehavior;
        measureSpec.width = horizontalDimension;
        measureSpec.height = verticalDimension;

        measurer.measure(widget, measureSpec);

        // The width, height and baseline results are copied onto the widget right away, because
        // the next measurement reuses measureSpec.
        widget.setMeasuredWidth(measureSpec.measuredWidth);
        widget.setMeasuredHeight(measureSpec.measuredHeight);
        widget.setBaselineDistance(measureSpec.measuredBaseline);
        widget.setHasBaseline(measureSpec.measuredHasBaseline);

    }

    protected boolean measureChildren() {
        // Looked up again on every call rather than taken from the cached field.
        Measure.Measurer measurer = null;
        Widget p = parent;
        if (p != null) {
            measurer = ((WidgetSystem) p).getMeasurer();
        }
        if (measurer == null) {
            // False means no parent, or a parent without a measurer; no child is measured then.
            return false;
        }

        for (int i = 0; i < childCount; i++) {
            Widget child = children[i];
            if (child == null) {
                continue;
            }

            if (child instanceof Guideline) {
                continue;
            }

            // Index 0 is the horizontal dimension and 1 the vertical.
            DimensionBehaviour widthBehavior = child.getDimensionBehaviour(0);
            DimensionBehaviour heightBehavior = child.getDimensionBehaviour(1);

            // A child is skipped only when both dimensions are MATCH_CONSTRAINT and neither match
            // mode is 1. For example, width MATCH_CONSTRAINT with mode 0 and height WRAP_CONTENT
            // is still measured.
            boolean skip = widthBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                    && child.matchWidthMode != 1
                    && heightBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                    && child.matchHeightMode != 1;

            if (!skip) {
                // We reset the measure for this child
                if (widthBehavior == DimensionBehaviour.MATCH_CONSTRAINT) {
                    // A dimension left as MATCH_CONSTRAINT is measured as WRAP_CONTENT, with the
                    // child's current size passed as the dimension.
                    widthBehavior = DimensionBehaviour.WRAP_CONTENT;
                }
                if (heightBehavior == DimensionBehaviour.MATCH_CONSTRAINT) {
                    heightBehavior = DimensionBehaviour.WRAP_CONTENT;
                }

                measureSpec.horizontalBehavior = widthBehavior;
                measureSpec.verticalBehavior = heightBehavior;
                measureSpec.width = child.getWidth();
                measureSpec.height = child.getHeight();

                measurer.measure(child, measureSpec);

                child.setMeasuredWidth(measureSpec.measuredWidth);
                child.setMeasuredHeight(measureSpec.measuredHeight);
                child.setBaselineDistance(measureSpec.measuredBaseline);
                child.setHasBaseline(measureSpec.measuredHasBaseline);
            }
        }
        // True reports that a measurer was found, even if every child was skipped.
        return true;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    /**
     * Sets the four margins and the raw start and end, but leaves the resolved values alone until
     * resolveMargins or another setter runs.
     */
    public void setAllMargins(int margin) {
        topMargin = margin;
        startMargin = margin;
        bottomMargin = margin;
        endMargin = margin;
        start = margin;
        end = margin;
    }

    public void setTopMargin(int margin) {
        topMargin = margin;
        // Also overwrites resolvedStart, just as setBottomMargin overwrites resolvedEnd.
        resolvedStart = margin;
    }

    public void setBottomMargin(int margin) {
        bottomMargin = margin;
        resolvedEnd = margin;
    }

    public void setEndMargin(int margin) {
        endMargin = margin;
    }

    public void setStartMargin(int margin) {
        startMargin = margin;
    }

    public int getStartMargin() {
        return startMargin;
    }

    public int getEndMargin() {
        return endMargin;
    }

    public void setStart(int start) {
        this.start = start;
        // Both resolved values take the new start, replacing any earlier result from
        // resolveMargins.
        resolvedStart = start;
        resolvedEnd = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void onLayout(int left, int top, int right, int bottom) {

    }

    public boolean isMeasured() {
        return measured;
    }

    protected void setMeasured(boolean value) {
        measured = value;
    }

    @Override
    public void applySystem(WidgetSystem system) {
        // Applying a system only marks every child dirty.
        invalidateChildren();

    }
    public void invalidateChildren() {
        for (int i = 0; i < childCount; i++) {
            Widget m = children[i];
            if (m != null) {
                m.markDirty(true);
            }
        }
    }


    public void resolveMargins(boolean isRtl) {
        // Resolved values change only when start or end is positive. With start 8 and end 0, RTL
        // gives resolvedStart 0 and resolvedEnd 8, and LTR gives 8 and 0.
        if (start > 0 || end > 0) {
            if (isRtl) {
                resolvedStart = end;
                resolvedEnd = start;
            } else {
                resolvedStart = start;
                resolvedEnd = end;
            }
        }
    }

    public int getResolvedStart() {
        return resolvedStart;
    }

    public int getResolvedEnd() {
        return resolvedEnd;
    }

    public boolean containsAny(HashSet<Widget> widgets) {
        // Only slots below childCount are checked; a null slot matches only if the set holds null.
        for (int i = 0; i < childCount; i++) {
            if (widgets.contains(children[i])) {
                return true;
            }
        }
        return false;
    }

}
