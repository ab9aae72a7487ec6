/*
 * Layout widget that registers child widgets in a growable array, with childCount tracking how
 * many are in use. copyFrom rebuilds the children by mapping each source child through the given
 * map. addChildrenToSolver adds every child to a bucket before collecting their dependents.
 * getChildBarrier returns the first group id set on a child for the chosen orientation.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 一组小部件的表示，并提供了注册它们的方法
 */
public class WidgetGroup extends LayoutWidget implements WidgetHelper {

    public LayoutWidget[] children = new LayoutWidget[4];
    public int childCount = 0;

    @Override
    public void addChild(LayoutWidget widget) {
        // Self and null are skipped without error.
        if (widget == this) {
            return;
        }
        if (widget == null) {
            return;
        }
        if (childCount + 1 > children.length) {
            // Capacity doubles when full: 4, then 8, then 16.
            children = Arrays.copyOf(children, children.length * 2);
        }
        children[childCount] = widget;
        childCount += 1;
    }

    @Override
    public void removeAllChildren() {
        childCount = 0;
        // Clearing the array drops the child references; its capacity stays the same.
        Arrays.fill(children, null);
    }

    @Override
    public void layout(WidgetContainer container) {
    }

    @Override
    public void copyFrom(LayoutWidget src, HashMap map) {
        super.copyFrom(src, map);
        WidgetGroup srcGroup = (WidgetGroup) src;
        this.childCount = 0;
        int count = srcGroup.childCount;
        for (int i = 0; i < count; i++) {
            // Each child is looked up in map; a missing entry gives null, which addChild skips.
            this.addChild((LayoutWidget) map.get(srcGroup.children[i]));
        }
    }

    public void addChildrenToSolver(ArrayList elements, int level, WidgetBucket system) {
        for (int i = 0; i < childCount; i++) {
            system.add(children[i]);
        }
        for (int i = 0; i < childCount; i++) {
            WidgetGrouping.collectDependents(children[i], level, elements, system);
        }
    }

    public int getChildBarrier(int orientation) {
        for (int i = 0; i < childCount; i++) {
            LayoutWidget child = children[i];
            // Orientation 0 reads horizontalGroup and 1 reads verticalGroup; -1 means not grouped,
            // and -1 is also returned when no child has a group.
            if (orientation == 0 && child.horizontalGroup != -1) {
                return child.horizontalGroup;
            }
            if (orientation == 1 && child.verticalGroup != -1) {
                return child.verticalGroup;
            }
        }
        return -1;
    }

}
