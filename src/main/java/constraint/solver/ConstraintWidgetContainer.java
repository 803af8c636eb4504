/*
 * Places helper widgets either as chains of ChainRow rows or as a grid of row and column reference
 * widgets with cells pinned to them. addChainConstraints dispatches on layoutType: types 1 and 3
 * apply every ChainRow, type 0 applies only the first, and type 2 builds the grid. In the grid,
 * row widgets are chained horizontally and column widgets vertically between this container's
 * edges, and each cell is then bound to its row and column widget. computeWidth and computeHeight
 * derive a size from a widget's match mode and may remeasure it through measureChild. measureChild
 * needs a measure callback, which is taken from the parent container and cached in constraintSet.
 */
package constraint.solver;

import androidx.constraintlayout.widget.e_2;

import equations.EquationSystem;

import java.util.ArrayList;

import measure.Measurement;

public final class ConstraintWidgetContainer extends HelperLayout {
    /**
     * Number of leading gridCells entries that get resetAnchors in grid layout.
     */
    public int cellCount;
    /**
     * Index 0, read as columnCount, bounds the horizontal pass over rowDimensions. Index 1, read
     * as rowCount, bounds the vertical pass over columnDimensions.
     */
    public int[] gridDimensions;
    /**
     * Cells in linear order. Entries may be null, and indices at or past the array's length are
     * skipped when binding.
     */
    public LayoutWidget[] gridCells;
    public int optimizationLevel;
    public e_2 constraintSet;
    /**
     * A single request and result object reused by every measureChild call; it must be non-null
     * before measuring.
     */
    public Measurement measurer;
    public LayoutWidget[] rowDimensions;
    public LayoutWidget[] columnDimensions;

    /**
     * Marks every non-null child among the first widgetsCount slots for remeasurement.
     */
    @Override
    public final void invalidateChildren() {
        for (int i = 0; i < widgetsCount; i++) {
            LayoutWidget child = widgets[i];
            if (child != null) {
                child.measureDirty = true;
            }
        }
    }

    /**
     * Unless dimensionBehaviors[1] is 3, the current height is returned unchanged. Otherwise
     * verticalMatchMode decides: 0 gives 0, 1 gives the current height, 2 scales percentHeight by
     * the second argument, and 3 gives the ratio times width, rounded.
     */
    public final int computeWidth(LayoutWidget dimensionWidget, int orientation) {
        if (dimensionWidget == null) return 0;
        int[] sizeBehaviors = dimensionWidget.dimensionBehaviors;
        if (sizeBehaviors[1] != 3) return dimensionWidget.getHeight();

        switch (dimensionWidget.verticalMatchMode) {
            case 0:
                return 0;
            case 1:
                return dimensionWidget.getHeight();
            // The widget is remeasured only when the scaled value differs from its height. For
            // example, percentHeight 0.5 with 300 gives 150, so a widget of height 120 is
            // remeasured at vertical behavior 1 and size 150, keeping its width and horizontal
            // behavior.
            case 2:
                int calculatedWidth = (int) (dimensionWidget.percentHeight * orientation);
                int widgetWidths = dimensionWidget.getHeight();
                if (calculatedWidth != widgetWidths) {
                    dimensionWidget.measureRequested = true;
                    measureChild(sizeBehaviors[0], dimensionWidget.getWidth(), 1, calculatedWidth, dimensionWidget);
                }
                return calculatedWidth;
            case 3:
                // Adding 0.5 before the int cast rounds the result: ratio 1.5 and width 101 give
                // 151.5 + 0.5, which becomes 152.
                return (int) (dimensionWidget.dimensionRatio * dimensionWidget.getWidth() + 0.5f);
            default:
                return dimensionWidget.getHeight();
        }
    }

    /**
     * Same scheme on the other axis: behavior index 0 and horizontalMatchMode pick the case,
     * percentWidth scales the second argument, and any behavior other than 3 returns the current
     * width.
     */
    public final int computeHeight(LayoutWidget dimensionWidget, int availableHeight) {
        if (dimensionWidget == null) return 0;
        int[] sizeBehaviors = dimensionWidget.dimensionBehaviors;
        if (sizeBehaviors[0] != 3) return dimensionWidget.getWidth();

        switch (dimensionWidget.horizontalMatchMode) {
            case 0:
                return 0;
            case 1:
                return dimensionWidget.getWidth();
            // Remeasuring fixes the horizontal behavior to 1 at the computed size and keeps the
            // vertical behavior and height; for example, percentWidth 0.25 of 400 gives 100.
            case 2:
                int calculatedHeight = (int) (dimensionWidget.percentWidth * availableHeight);
                int widgetHeight = dimensionWidget.getWidth();
                if (calculatedHeight != widgetHeight) {
                    dimensionWidget.measureRequested = true;
                    measureChild(1, calculatedHeight, sizeBehaviors[1], dimensionWidget.getHeight(), dimensionWidget);
                }
                return calculatedHeight;
            case 3:
                return (int) (dimensionWidget.dimensionRatio * dimensionWidget.getHeight() + 0.5f);
            default:
                return dimensionWidget.getWidth();
        }
    }

    public final void measureChild(int horizontalBehavior, int width, int verticalBehavior, int height, LayoutWidget dimensionWidget) {
        // Falls back to the parent's measure callback and caches it
        e_2 currentConstraintSet = constraintSet;
        // The parent is cast to LayoutContainer, so a parent of any other type throws
        // ClassCastException.
        if (currentConstraintSet == null) {
            LayoutWidget parentContainer = parent;
            if (parentContainer != null) {
                constraintSet = ((LayoutContainer) parentContainer).measureCallback;
                currentConstraintSet = constraintSet;
            }
        }
        // With no callback on this container or its parent, the call does nothing and the widget
        // keeps its size.
        if (currentConstraintSet == null) return;

        // All four request fields are set before b runs. Afterwards the measured width, height,
        // baseline flag and baseline distance are copied onto the widget, so the widget takes
        // whatever the shared measurer holds at that point.
        measurer.horizontalBehavior = horizontalBehavior;
        measurer.verticalBehavior = verticalBehavior;
        measurer.horizontalSize = width;
        measurer.verticalSize = height;
        currentConstraintSet.b(dimensionWidget, measurer);
        dimensionWidget.setWidth(measurer.measuredWidth);
        dimensionWidget.setHeight(measurer.measuredHeight);
        dimensionWidget.hasBaseline = measurer.measuredHasBaseline;
        dimensionWidget.setBaselineDistance(measurer.measuredBaseline);
    }

    /**
     * Superclass constraints go first. The RTL flag used below comes from the parent container,
     * not from the isRTL argument, and is false when there is no parent.
     */
    @Override
    public final void addChainConstraints(EquationSystem linearSystem, boolean isRTL) {
        super.addChainConstraints(linearSystem, isRTL);
        LayoutWidget parentContainer = parent;
        boolean isContainerModern = parentContainer != null && ((LayoutContainer) parentContainer).isRtl;

        switch (layoutType) {
            // Every ChainRow gets its index and a flag marking the last one; helperWidgets must
            // contain only ChainRow instances or the cast throws.
            case 1:
                for (int size = helperWidgets.size(), i = 0; i < size; i++) {
                    ((ChainRow) helperWidgets.get(i)).applyConstraints(i, isContainerModern, i == size - 1);
                }
                break;
            case 2:
                // Grid layout needs all three arrays; if any one is null, nothing is added.
                if (gridDimensions == null || rowDimensions == null || columnDimensions == null) break;

                // Only the first cellCount cells are reset, and this happens before any new
                // connection is made.
                for (int i = 0; i < cellCount; i++) {
                    if (gridCells[i] != null) gridCells[i].resetAnchors();
                }

                int columnCount = gridDimensions[0];
                int rowCount = gridDimensions[1];
                float adjustedHorizontalBias = horizontalBias;
                LayoutWidget previousWidget = null;

                // Chains row widgets between this container's left and right anchors. Under RTL
                // the array is read from its end, so the widget at index columnCount - 1 comes
                // first, and the bias becomes 1 - horizontalBias, so 0.3 turns into 0.7.
                for (int rowIndex = 0; rowIndex < columnCount; rowIndex++) {
                    int actualRowIndex = rowIndex;
                    int effectiveHorizontalBias = columnCount - rowIndex - 1;
                    float bias = isContainerModern ? 1.0f - horizontalBias : adjustedHorizontalBias;
                    LayoutWidget currentWidget = rowDimensions[isContainerModern ? effectiveHorizontalBias : actualRowIndex];

                    // Null widgets and widgets with visibility 8 are skipped. The edge connections
                    // depend on the loop index, not on the first or last visible widget.
                    if (currentWidget != null && currentWidget.visibility != 8) {
                        ConstraintAnchor leftAnchor = currentWidget.left;
                        if (rowIndex == 0) {
                            currentWidget.connect(leftAnchor, left, marginLeft);
                            currentWidget.chainStyleHorizontal = horizontalChainStyle;
                            currentWidget.biasHorizontal = bias;
                        }
                        if (rowIndex == columnCount - 1) {
                            currentWidget.connect(currentWidget.right, right, marginRight);
                        }
                        // Each pair of neighbours is linked both ways, forward with
                        // horizontalSpacing and back with 0, which forms the chain. previousWidget
                        // is the last widget that was not skipped, so skipped ones are bridged
                        // over.
                        if (rowIndex > 0 && previousWidget != null) {
                            currentWidget.connect(leftAnchor, previousWidget.right, horizontalSpacing);
                            previousWidget.connect(previousWidget.right, leftAnchor, 0);
                        }
                        previousWidget = currentWidget;
                    }
                }

                // The vertical pass follows the same pattern top to bottom over columnDimensions,
                // using verticalSpacing and no RTL reordering.
                previousWidget = null;
                for (int colIndex = 0; colIndex < rowCount; colIndex++) {
                    LayoutWidget currentWidget = columnDimensions[colIndex];
                    if (currentWidget == null || currentWidget.visibility == 8) continue;

                    ConstraintAnchor topAnchor = currentWidget.top;
                    if (colIndex == 0) {
                        currentWidget.connect(topAnchor, top, marginTop);
                        currentWidget.chainStyleVertical = verticalChainStyle;
                        currentWidget.biasVertical = verticalBias;
                    }
                    if (colIndex == rowCount - 1) {
                        currentWidget.connect(currentWidget.bottom, bottom, marginBottom);
                    }
                    if (colIndex > 0 && previousWidget != null) {
                        currentWidget.connect(topAnchor, previousWidget.bottom, verticalSpacing);
                        previousWidget.connect(previousWidget.bottom, topAnchor, 0);
                    }
                    previousWidget = currentWidget;
                }

                // Binds each shown cell to the left and right anchors of its row widget and the
                // top and bottom of its column widget. A cell that is itself that widget is not
                // bound to it.
                for(int rowIndex = 0; rowIndex < columnCount; ++rowIndex) {
                    for(int colIndex = 0; colIndex < rowCount; ++colIndex) {
                        // With columnCount 3 and rowCount 2, rowIndex 1 and colIndex 0 give the
                        // default index 0*3 + 1 = 1, while gridOrder 1 gives 1*2 + 0 = 2.
                        int linearIndex = colIndex * columnCount + rowIndex;
                        if (gridOrder == 1) {
                            linearIndex = rowIndex * rowCount + colIndex;
                        }

                        if (linearIndex < gridCells.length) {
                            LayoutWidget cell = gridCells[linearIndex];
                            if (cell != null && cell.visibility != 8) {
                                LayoutWidget rowWidget = rowDimensions[rowIndex];
                                LayoutWidget columnWidget = columnDimensions[colIndex];
                                if (rowWidget != null && cell != rowWidget) {
                                    cell.connect(cell.left, rowWidget.left, 0);
                                    cell.connect(cell.right, rowWidget.right, 0);
                                }

                                if (columnWidget != null && cell != columnWidget) {
                                    cell.connect(cell.top, columnWidget.top, 0);
                                    cell.connect(cell.bottom, columnWidget.bottom, 0);
                                }
                            }
                        }
                    }
                }
                break;

            // Applies only the first ChainRow, flagged as last. Any other helpers are ignored, and
            // an empty list adds nothing.
            case 0:
                if (helperWidgets.size() > 0) {
                    ((ChainRow) helperWidgets.get(0)).applyConstraints(0, isContainerModern, true);
                }
                break;
            // Behaves the same as type 1.
            case 3:
                for(int widgetCount = helperWidgets.size(), widgetIndex = 0; widgetIndex < widgetCount; ++widgetIndex) {
                    ((ChainRow)helperWidgets.get(widgetIndex)).applyConstraints(widgetIndex, isContainerModern, widgetIndex == widgetCount - 1);
                }
        }

        // Cleared for every layout type, including values the switch does not match.
        needsLayout = false;
    }

    public int marginStart;
    public int marginEnd;
    public int maxWidth;
    public int maxHeight;
    /**
     * The four side margins apply where the first and last grid widgets connect to this
     * container's edges.
     */
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;
    /**
     * 1 switches cell indexing to rowIndex * rowCount + colIndex; any other value uses colIndex *
     * columnCount + rowIndex.
     */
    public int gridOrder;
    public float horizontalAspect;
    public float verticalAspect;
    /**
     * Cast to ChainRow by layout types 0, 1 and 3.
     */
    public ArrayList helperWidgets;
    public int verticalChainStyle;
    public float verticalBias;
    public float dimensionRatioValue;
    public float dimensionRatioBias;
    /**
     * Selects the addChainConstraints branch: 0 applies the first chain only, 1 and 3 apply all
     * chains, and 2 builds the grid. Other values add only the superclass constraints.
     */
    public int layoutType;
    public int horizontalChainStyle;
    public float horizontalBias;
    public int spacing;
    /**
     * Gap between consecutive row widgets in the horizontal grid pass; verticalSpacing plays the
     * same role for column widgets.
     */
    public int horizontalSpacing;
    public int verticalSpacing;
    public int secondaryHorizontalChainStyle;
    public int secondaryVerticalChainStyle;
    public int horizontalAlignment;
    public int verticalAlignment;
    public int maxElementsPerLine;
    public boolean needsLayout;
}
