/*
 * Layout guideline widget with a single active anchor, top for orientation 0 and left for
 * orientation 1, that fills the anchor list and every anchor slot. At most one of begin offset,
 * end offset or percent sets its position, and each setter resets the other two to -1. addToSolver
 * turns the chosen mode into a solver equality or percent row, or fixes a margin set through
 * setMargin, and adds bounds against the parent's edges when the parent wraps content.
 * updateSolver writes the solved position back as a zero-thickness frame that spans the parent.
 */
package unnamed;

import java.util.HashMap;

/**
 * 定义一个Guideline。
 */
public class GuidelineWidget extends LayoutWidget {

    /**
     * -1 is the unset sentinel for percent and both offsets.
     */
    protected float percent = -1f;
    protected int beginOffset = -1;
    protected int endOffset = -1;
    protected boolean visible = true;
    /**
     * Starts at topAnchor, matching the default orientation 0.
     */
    private WidgetAnchor anchor = this.topAnchor;
    private int orientation = 0;
    /**
     * Set by setMargin, and consumed and cleared in addToSolver.
     */
    private boolean dirty;
    private int spare = 0;

    public GuidelineWidget() {
        // Replaces the inherited anchors, so only the guideline anchor is exposed and every slot
        // points at it.
        this.anchors.clear();
        this.anchors.add(this.anchor);
        int len = this.anchorSlots.length;
        for (int x = 0; x < len; x++) {
            this.anchorSlots[x] = this.anchor;
        }
    }

    public float getPercent() {
        return this.percent;
    }

    public void setMargin(int margin) {
        this.anchor.setFinalValue(margin);
        this.dirty = true;
    }

    public void setGuidelineBegin(int margin) {
        // Negative margins are ignored and leave the current mode unchanged.
        if (margin > -1) {
            this.percent = -1;
            this.beginOffset = margin;
            this.endOffset = -1;
        }
    }

    public void setGuidelineEnd(int margin) {
        if (margin > -1) {
            this.percent = -1;
            this.beginOffset = -1;
            this.endOffset = margin;
        }
    }

    public void setGuidelinePercent(float ratio) {
        // Ratios above -1 are accepted; -1 itself is the unset sentinel and is ignored.
        if (ratio > -1) {
            this.percent = ratio;
            this.beginOffset = -1;
            this.endOffset = -1;
        }
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setOrientation(int orientation) {
        // An unchanged orientation returns early, keeping the current anchor setup.
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        this.anchors.clear();
        // 1 selects the left anchor; any other value selects top.
        if (this.orientation == 1) {
            this.anchor = this.leftAnchor;
        } else {
            this.anchor = this.topAnchor;
        }
        this.anchors.add(this.anchor);
        int len = this.anchorSlots.length;
        for (int x = 0; x < len; x++) {
            this.anchorSlots[x] = this.anchor;
        }
    }

    /**
     * 获取可以在指南线上设置的锚
     */
    public WidgetAnchor getAnchor() {
        return this.anchor;
    }

    @Override
    public void addToSolver(SolverSystem system, boolean optimize) {
        WidgetContainer parent = (WidgetContainer) this.getParent();
        if (parent == null) {
            return;
        }
        WidgetAnchor left = parent.getAnchor(WidgetAnchor.Type.LEFT);
        WidgetAnchor right = parent.getAnchor(WidgetAnchor.Type.RIGHT);
        LayoutWidget p = this.parentWidget;
        boolean parentWrapContent = true;
        // For a vertical guideline, the parent's behavior at index 0 decides whether it wraps
        // content.
        if (p != null && p.dimensionBehaviors[0] == LayoutWidget.DimensionBehavior.WRAP_CONTENT) {
            parentWrapContent = true;
        } else {
            parentWrapContent = false;
        }
        // Horizontal guideline: the bounds become the parent's top and bottom, and wrap detection
        // uses index 1.
        if (this.orientation == 0) {
            left = parent.getAnchor(WidgetAnchor.Type.TOP);
            right = parent.getAnchor(WidgetAnchor.Type.BOTTOM);
            p = this.parentWidget;
            if (p != null && p.dimensionBehaviors[1] == LayoutWidget.DimensionBehavior.WRAP_CONTENT) {
                parentWrapContent = true;
            } else {
                parentWrapContent = false;
            }
        }

        // A margin set through setMargin takes priority: the anchor is fixed to that value, and
        // only the wrap bounds for the current offset mode are added.
        if (this.dirty && this.anchor.hasFinalValue()) {
            LinearVariable guideline = system.createVariable(this.anchor);
            system.fixValue(guideline, this.anchor.getFinalValue());
            if (this.beginOffset != -1) {
                if (parentWrapContent) {
                    system.addGreaterThan(system.createVariable(right), guideline, 0, 5);
                }
            } else if (this.endOffset != -1) {
                if (parentWrapContent) {
                    LinearVariable parent_right = system.createVariable(right);
                    system.addGreaterThan(guideline, system.createVariable(left), 0, 5);
                    system.addGreaterThan(parent_right, guideline, 0, 5);
                }
            }

            // With dirty cleared, later passes use the offset or percent rules.
            this.dirty = false;
        } else if (this.beginOffset != -1) {
            LinearVariable guideline = system.createVariable(this.anchor);
            // The guideline equals the parent's start edge plus beginOffset, at strength 8; an
            // offset of 40 places it 40 after the left or top edge.
            system.addEquality(guideline, system.createVariable(left), this.beginOffset, 8);
            if (parentWrapContent) {
                // When the parent wraps content, its end edge must be at or beyond the guideline.
                system.addGreaterThan(system.createVariable(right), guideline, 0, 5);
            }
        } else if (this.endOffset != -1) {
            LinearVariable guideline = system.createVariable(this.anchor);
            LinearVariable parent_right = system.createVariable(right);
            // The offset is negated to measure from the end: an offset of 40 puts the guideline 40
            // before the parent's right or bottom edge.
            system.addEquality(guideline, parent_right, -this.endOffset, 8);
            if (parentWrapContent) {
                system.addGreaterThan(guideline, system.createVariable(left), 0, 5);
                system.addGreaterThan(parent_right, guideline, 0, 5);
            }
        } else if (this.percent != -1) {
            // 哨兵值意味着一个百分比是设置的
            system.addRow(SolverSystem.createPercentRow(system, system.createVariable(this.anchor),
                    system.createVariable(right), this.percent));
        }
    }

    @Override
    public boolean allowsSolver() {
        return true;
    }

    @Override
    public void copyFrom(LayoutWidget src, HashMap map) {
        super.copyFrom(src, map);
        GuidelineWidget srcGuideline = (GuidelineWidget) src;
        this.percent = srcGuideline.percent;
        this.beginOffset = srcGuideline.beginOffset;
        this.endOffset = srcGuideline.endOffset;
        this.visible = srcGuideline.visible;
        // setOrientation rebuilds the anchor and slots, but returns early when the orientations
        // already match.
        this.setOrientation(srcGuideline.orientation);
    }

    public int getBeginOffset() {
        return this.beginOffset;
    }

    public int getEndOffset() {
        return this.endOffset;
    }

    @Override
    public boolean hasPendingUpdate() {
        return this.dirty;
    }

    @Override
    public WidgetAnchor getAnchor(WidgetAnchor.Type anchorType) {
        // Only anchor types on the guideline's own axis return the anchor; all others return null.
        switch (anchorType) {
            case LEFT:
            case RIGHT:
                if (this.orientation == 1) {
                    return anchor;
                } else {
                    return null;
                }
            case TOP:
            case BOTTOM:
                if (this.orientation == 0) {
                    return anchor;
                } else {
                    return null;
                }
            default:
                return null;
        }
    }

    @Override
    public boolean isPendingUpdate() {
        return this.dirty;
    }

    @Override
    public void updateSolver(SolverSystem system, boolean prioritizeVisibility) {
        LayoutWidget parent = this.getParent();
        if (parent == null) {
            return;
        }
        // The solved anchor value becomes the x or y position.
        int pos = system.getValue(this.anchor);
        if (this.orientation == 1) {
            // Vertical guideline: x = pos, zero width and the full parent height.
            this.setX(pos);
            this.setY(0);
            this.setHeight(parent.getHeight());
            this.setWidth(0);
        } else {
            this.setX(0);
            this.setY(pos);
            this.setWidth(parent.getWidth());
            this.setHeight(0);
        }
    }
}
