// Stand-in for AChartEngine's XYSeries (the library is not served here): a titled list of (x, y)
// points in the order added, bound to a y scale, with optional text annotations at (x, y).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final String title;
    private final int scaleNumber;
    private final List<double[]> points = new ArrayList<>();
    private final List<String> annotations = new ArrayList<>();
    private final List<double[]> annotationPoints = new ArrayList<>();

    public XYSeries(String title) {
        this(title, 0);
    }

    public XYSeries(String title, int scaleNumber) {
        this.title = title;
        this.scaleNumber = scaleNumber;
    }

    /**
     * Points stay in the order they were added in this stub, unlike AChartEngine, which keeps a
     * series' points sorted by x.
     */
    public void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    public String getTitle() {
        return title;
    }

    public int getScaleNumber() {
        return scaleNumber;
    }

    public int getItemCount() {
        return points.size();
    }

    public double getX(int index) {
        return points.get(index)[0];
    }

    public double getY(int index) {
        return points.get(index)[1];
    }

    public void addAnnotation(String text, double x, double y) {
        annotations.add(text);
        annotationPoints.add(new double[]{x, y});
    }

    public void clearAnnotations() {
        annotations.clear();
        annotationPoints.clear();
    }

    public int getAnnotationCount() {
        return annotations.size();
    }

    public String getAnnotationAt(int index) {
        return annotations.get(index);
    }

    public double getAnnotationX(int index) {
        return annotationPoints.get(index)[0];
    }

    public double getAnnotationY(int index) {
        return annotationPoints.get(index)[1];
    }
}
