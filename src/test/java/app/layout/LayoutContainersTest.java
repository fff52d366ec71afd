/*
 * Exercises the layout containers on their own, without a screen. Child-list containers reparent
 * children and flatten into a LinearSystem. The array-backed WidgetContainer refuses bad children,
 * copies through a map and groups widgets for measuring. A ResizableContainer measures children
 * only through the measurer set on its WidgetSystem, and the last test checks how start and end
 * margins swap for right-to-left layouts.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import measure.MeasureVisitor;
import solver.LinearSystem;

/** Job 13: the layout containers. */
public class LayoutContainersTest {

    @Test
    public void childrenAreAddedMovedAndFilledIntoTheSystemInOrder() {
        WidgetSystem system = new WidgetSystem();
        ChildListContainer first = new ChildListContainer();
        ChildListContainer second = new ChildListContainer();
        Widget a = new Widget();
        Widget b = new Widget();
        system.addChild(first);
        system.addChild(second);
        first.addChild(a);
        first.addChild(b);
        // Adding a child that is already present moves it to the end rather than adding it twice,
        // so a, b becomes b, a.
        first.addChild(a);
        assertEquals(Arrays.asList(b, a), first.getChildren());

        // A widget has one parent: adding b to second takes it out of first's list and repoints
        // its parent.
        second.addChild(b);
        assertEquals(Arrays.asList(a), first.getChildren());
        assertSame(second, b.getParent());

        LinearSystem solver = new LinearSystem();
        // The solver is filled depth first, each container before its own children, which gives
        // system, first, a, second, b.
        system.addToSystem(solver);
        assertEquals(Arrays.asList(system, first, a, second, b), solver.getWidgets());
    }

    @Test
    public void widgetContainerGrowsCopiesAndFindsMargins() {
        WidgetContainer container = new WidgetContainer();
        // The container itself and null are both refused, so only the five widgets count, while
        // the backing array has grown to eight slots.
        container.addChild(container);
        container.addChild(null);
        Widget[] widgets = new Widget[5];
        for (int i = 0; i < widgets.length; i++) {
            widgets[i] = new Widget();
            container.addChild(widgets[i]);
        }
        assertEquals(5, container.childCount);
        assertEquals(8, container.children.length);
        // -1 means no child from that index on has a margin set; once the third child gets 7, the
        // lookup from index 1 finds it.
        assertEquals(-1, container.getFirstMargin(0));
        widgets[2].firstMarginY = 7;
        assertEquals(7, container.getFirstMargin(1));

        HashMap<Widget, Widget> map = new HashMap<>();
        Widget copyOfFirst = new Widget();
        map.put(widgets[0], copyOfFirst);
        WidgetContainer copy = new WidgetContainer();
        // Only children found as keys in the map are carried over, each replaced by its mapped
        // value, so the four unmapped widgets are dropped and the count is 1.
        copy.copyFrom(container, map);
        assertEquals(1, copy.childCount);
        assertSame(copyOfFirst, copy.children[0]);

        ArrayList<MeasureVisitor> groups = new ArrayList<>();
        MeasureVisitor group = new MeasureVisitor();
        WidgetContainer outer = new WidgetContainer();
        outer.addChild(copy);
        // The visitor collects the child container and then that container's own child, and the
        // visitor itself is added to groups once.
        outer.applyToChildren(groups, 0, group);
        assertEquals(Arrays.asList(copy, copyOfFirst), group.getWidgets());
        assertEquals(Arrays.asList(group), groups);

        container.clear();
        assertEquals(0, container.childCount);
        // clear empties the slots as well as resetting the count.
        assertNull(container.children[0]);
    }

    @Test(timeout = 10000)
    public void childrenAreMeasuredThroughTheSystemMeasurer() {
        WidgetSystem system = new WidgetSystem();
        ResizableContainer container = new ResizableContainer();
        Widget wrap = new Widget();
        wrap.setDimensionBehaviour(0, Widget.DimensionBehaviour.MATCH_CONSTRAINT);
        wrap.setSize(10, 20);
        Widget constrained = new Widget();
        constrained.setDimensionBehaviour(0, Widget.DimensionBehaviour.MATCH_CONSTRAINT);
        constrained.setDimensionBehaviour(1, Widget.DimensionBehaviour.MATCH_CONSTRAINT);
        Guideline guideline = new Guideline();
        container.addChild(wrap);
        container.addChild(constrained);
        container.addChild(guideline);

        // Nothing is measured before the container sits in a WidgetSystem, nor while that system
        // has no measurer.
        assertFalse(container.measureChildren());
        system.addChild(container);
        assertFalse(container.measureChildren());
        container.measureChild(wrap, Widget.DimensionBehaviour.FIXED, 30, Widget.DimensionBehaviour.FIXED, 4);
        // Without a measurer, measureChild leaves the measured width at its default of 0.
        assertEquals(0, wrap.getMeasuredWidth());

        ArrayList<Widget> measured = new ArrayList<>();
        system.setMeasurer((widget, result) -> {
            measured.add(widget);
            boolean wraps = result.horizontalBehavior == Widget.DimensionBehaviour.WRAP_CONTENT;
            result.measuredWidth = wraps ? 42 : result.width;
            result.measuredHeight = result.height * 2;
            result.measuredBaseline = 5;
            result.measuredHasBaseline = true;
        });
        // Only wrap reaches the measurer: constrained matches constraints on both axes and the
        // guideline is skipped. wrap gets width 42, which the measurer gives only for
        // WRAP_CONTENT, and its height of 20 is doubled to 40.
        assertTrue(container.measureChildren());
        assertEquals(Arrays.asList(wrap), measured);
        assertEquals(42, wrap.getMeasuredWidth());
        assertEquals(40, wrap.getMeasuredHeight());
        assertTrue(wrap.hasBaseline());
        assertEquals(5, wrap.getBaselineDistance());

        // Fixed sizes pass straight through: width 30, height 4 doubled to 8, and baseline 5 from
        // the measurer.
        container.measureChild(constrained, Widget.DimensionBehaviour.FIXED, 30,
                Widget.DimensionBehaviour.FIXED, 4);
        assertEquals(30, constrained.getMeasuredWidth());
        assertEquals(8, constrained.getMeasuredHeight());
        assertEquals(5, constrained.getBaselineDistance());

        container.applySystem(system);
        assertTrue(wrap.isDirty() && guideline.isDirty());
    }

    @Test
    public void marginsResolveForRightToLeft() {
        ResizableContainer container = new ResizableContainer();
        container.setStart(0);
        container.setEnd(0);
        // With both margins 0 the result is 0 either way. With start 8, right-to-left moves the 8
        // to the end, while left-to-right keeps it at the start.
        container.resolveMargins(true);
        assertEquals(0, container.getResolvedStart());

        container.setStart(8);
        container.resolveMargins(true);
        assertEquals(0, container.getResolvedStart());
        assertEquals(8, container.getResolvedEnd());
        container.resolveMargins(false);
        assertEquals(8, container.getResolvedStart());
        assertEquals(0, container.getResolvedEnd());
    }
}
