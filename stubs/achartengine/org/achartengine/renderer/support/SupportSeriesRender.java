// Stand-in for the renderer.support extension of AChartEngine the project uses (the library is not
// served here): a per-series slot the chart utilities add beside each series renderer. The project
// sets nothing on it, so it carries no settings; XYMultipleSeriesRenderer only keeps the list.
package org.achartengine.renderer.support;

public class SupportSeriesRender {
}
