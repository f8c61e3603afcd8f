// Stand-in for the chart library (not served by any registry here): the legend's settings.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
