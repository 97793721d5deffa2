// Stand-in for MPAndroidChart (not served here): called members only, drawing its entries simply — one bar per
// entry in the visible x range, its bar label above it and the x-axis label below; a tap selects the bar under it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import java.util.List;

public class CombinedChart extends View {
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CombinedData data;
    private OnChartValueSelectedListener listener;
    private float visibleRange = Float.MAX_VALUE;
    private float lowestVisibleX = 0f;

    public CombinedChart(Context context) {
        super(context);
        paint.setTextSize(18f);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(CombinedData data) {
        this.data = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleRange = maxXRange;
    }

    public void moveViewToX(float xValue) {
        lowestVisibleX = xValue;
        invalidate();
    }

    public void fitScreen() {
        visibleRange = Float.MAX_VALUE;
        lowestVisibleX = 0f;
        invalidate();
    }

    /** The entries now on screen, in x order. */
    public List<BarEntry> getVisibleEntries() {
        List<BarEntry> all = data == null ? java.util.Collections.emptyList() : data.barEntries();
        java.util.ArrayList<BarEntry> out = new java.util.ArrayList<>();
        for (BarEntry e : all) {
            if (e.getX() >= lowestVisibleX - 0.5f && e.getX() < lowestVisibleX + visibleRange - 0.5f) out.add(e);
        }
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<BarEntry> entries = getVisibleEntries();
        BarDataSet set = data == null ? null : data.barDataSet();
        if (entries.isEmpty() || set == null) return;
        float max = 1f;
        for (BarEntry e : entries) max = Math.max(max, e.getY());
        float slot = getWidth() / (float) entries.size();
        float chartHeight = getHeight() - 48f;
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float top = 24f + chartHeight * (1f - e.getY() / max);
            paint.setColor(set.getColor());
            canvas.drawRect(i * slot + slot * 0.15f, top, (i + 1) * slot - slot * 0.15f, 24f + chartHeight, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(set.getValueFormatter().getBarLabel(e), (i + 0.5f) * slot, top - 4f, paint);
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX()), (i + 0.5f) * slot, getHeight() - 4f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finished touch is handled, with no dragging or zooming, and each tap reports the
        // bar under it even if it is already selected. MPAndroidChart also drags and scales, and a
        // tap on the highlighted value clears it through onNothingSelected.
        if (event.getAction() != MotionEvent.ACTION_UP || listener == null) return true;
        List<BarEntry> entries = getVisibleEntries();
        if (entries.isEmpty() || getWidth() == 0) {
            listener.onNothingSelected();
            return true;
        }
        int index = (int) Math.min(entries.size() - 1, Math.max(0, event.getX() / (getWidth() / (float) entries.size())));
        BarEntry e = entries.get(index);
        listener.onValueSelected(e, new Highlight(e.getX()));
        return true;
    }
}
