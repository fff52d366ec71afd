/*
 * Keeps a widget's children in a public list and passes constraint-system building down the tree,
 * the parent's own variables first and then each child in list order. Adding a child first
 * detaches it from any previous parent, which is cast to ChildListContainer.
 */
package app.layout;

import java.util.ArrayList;

import solver.LinearSystem;

public class ChildListContainer extends Widget {
    public ArrayList<Widget> children = new ArrayList<Widget>();

    public void addChild(Widget widget) {
        // The child is appended before it leaves its old parent; if that parent is this container,
        // [a,b] plus a becomes [a,b,a] and removing the first a leaves [b,a].
        children.add(widget);
        if (widget.getParent() != null) {
            ChildListContainer container = (ChildListContainer) widget.getParent();
            container.removeChild(widget);
        }
        widget.setParent(this);
    }

    public void removeChild(Widget widget) {
        children.remove(widget);
        // The removed widget is reset, and a container's reset also clears its own child list.
        widget.reset();
    }

    @Override
    public void addToSystem(LinearSystem system) {
        super.addToSystem(system);
        final int size = children.size();
        for (int i = 0; i < size; i++) {
            Widget widget = children.get(i);
            widget.addToSystem(system);
        }
    }

    public ArrayList<Widget> getChildren() {
        return children;
    }

    @Override
    public void reset() {
        children.clear();
        super.reset();
    }

    public void updateAll() {
        // The recursion only descends into children that are themselves ChildListContainers; other
        // children are passed over.
        if (children == null) {
            return;
        }
        final int count = children.size();
        for (int i = 0; i < count; i++) {
            Widget child = children.get(i);
            if (child instanceof ChildListContainer) {
                ChildListContainer container = (ChildListContainer) child;
                container.updateAll();
            }
        }
    }

    public void clearChildren() {
        children.clear();
    }
}
