// Stand-in for the chart library (not served by any registry here): a y axis's settings.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
