/*
 * Holds the state of one layout element: a parent link, a sizing behaviour per axis, a set size,
 * the results of the last measure, and baseline and dirty flags. A widget joins a LinearSystem
 * through addToSystem. A measure pass fills the measured values through the setters. reset clears
 * only the parent and those results and keeps the settings. copyFrom copies only the settings and
 * relinks the parent through an old-to-new map, so a tree is cloned by creating its widgets,
 * filling the map, then copying each one.
 */
package app.layout;

import java.util.HashMap;

import solver.LinearSystem;

/**
 * One element of a layout: its parent, how each dimension is sized, its size, and what the last
 * measure gave.
 */
public class Widget {

    public enum DimensionBehaviour {
        FIXED, WRAP_CONTENT, MATCH_CONSTRAINT, MATCH_PARENT
    }

    protected Widget parent;
    /**
     * Both axes start FIXED; an orientation other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException in the getter and in the setter.
     */
    private final DimensionBehaviour[] dimensionBehaviours = {DimensionBehaviour.FIXED, DimensionBehaviour.FIXED};
    private int width;
    private int height;
    private int measuredWidth;
    private int measuredHeight;
    private int baselineDistance;
    private boolean hasBaseline;
    private boolean dirty;
    public int matchWidthMode;
    public int matchHeightMode;
    // the first margin on x and on y, -1 when unset
    public int firstMarginX = -1;
    public int firstMarginY = -1;

    public Widget getParent() {
        return parent;
    }

    public void setParent(Widget parent) {
        this.parent = parent;
    }

    /**
     * Detaches the widget and forgets its measure.
     */
    public void reset() {
        // Width, height, behaviours, match modes and first margins are kept, so a reset widget can
        // be measured again with the same settings.
        parent = null;
        measuredWidth = 0;
        measuredHeight = 0;
        baselineDistance = 0;
        hasBaseline = false;
        dirty = false;
    }

    public void addToSystem(LinearSystem system) {
        system.addWidget(this);
    }

    /**
     * Takes the settings of src; its parent becomes the widget that map gives for src's parent.
     */
    public void copyFrom(Widget src, HashMap<Widget, Widget> map) {
        dimensionBehaviours[0] = src.dimensionBehaviours[0];
        dimensionBehaviours[1] = src.dimensionBehaviours[1];
        width = src.width;
        height = src.height;
        matchWidthMode = src.matchWidthMode;
        matchHeightMode = src.matchHeightMode;
        firstMarginX = src.firstMarginX;
        firstMarginY = src.firstMarginY;
        // A parent that is missing from map also ends up null, because HashMap.get returns null
        // for an absent key; measured sizes, baseline and dirty flag are not copied.
        parent = src.parent == null ? null : map.get(src.parent);
    }

    /**
     * Orientation 0 is the width, 1 the height.
     */
    public DimensionBehaviour getDimensionBehaviour(int orientation) {
        return dimensionBehaviours[orientation];
    }

    public void setDimensionBehaviour(int orientation, DimensionBehaviour behaviour) {
        dimensionBehaviours[orientation] = behaviour;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public void setMeasuredWidth(int measuredWidth) {
        this.measuredWidth = measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    public void setMeasuredHeight(int measuredHeight) {
        this.measuredHeight = measuredHeight;
    }

    public int getBaselineDistance() {
        return baselineDistance;
    }

    public void setBaselineDistance(int baselineDistance) {
        this.baselineDistance = baselineDistance;
    }

    public boolean hasBaseline() {
        return hasBaseline;
    }

    public void setHasBaseline(boolean hasBaseline) {
        this.hasBaseline = hasBaseline;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void markDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
