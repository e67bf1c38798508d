/*
 * Holds the ordered points of one line and whether LineGraph draws a dot at each of them;
 * getPoints hands out the live list, so changes to it show up in the line.
 */
package com.rallador.rec.sdk.widget.line;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one line of a LineGraph, in drawing order.
 */
public class Line {

    private List<LinePoint> points = new ArrayList<LinePoint>();
    private boolean showingPoints = true;

    public void addPoint(LinePoint point) {
        points.add(point);
    }

    public List<LinePoint> getPoints() {
        return points;
    }

    public boolean isShowingPoints() {
        return showingPoints;
    }

    public void setShowingPoints(boolean showingPoints) {
        this.showingPoints = showingPoints;
    }
}
