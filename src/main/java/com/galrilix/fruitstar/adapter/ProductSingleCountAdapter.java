/*
 * Renders each statistics entry as a titled card holding either a bar chart or a line chart of its
 * units, picked by row position. getView sets the shared isRed field from the row position before
 * it calls initChart or initLineChart, and both of those read isRed to pick the series colour, so
 * that field must be set before either chart is built. Each unit at list index i becomes one chart
 * point at x = i, with its amount as the height. showBarChart and showLineChart toggle which of
 * the two chart views inside the recycled row is visible, so one row layout serves both chart
 * kinds.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.model.StaCommonModel;
import com.galrilix.model.StaUnitModel;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品单品统计列表的适配器。
 */
public class ProductSingleCountAdapter extends FBaseAdapter<StaCommonModel> {
    /**
     * Colour flag shared between getView and the two chart builders; it is only meaningful for the
     * row currently being bound.
     */
    private boolean isRed;

    public ProductSingleCountAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //偶数位置的图表使用红色
        if ((position + 1) % 2 == 0) {
            isRed = false;
        } else {
            isRed = true;
        }
        ViewHolder holder;
        // Views are looked up only when a fresh row is inflated; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_product_single_count, parent, false);
            holder = new ViewHolder();
            holder.headImg = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.headTv = (TextView) convertView.findViewById(R.id.tv_rank_type);
            holder.chart = (BarChart) convertView.findViewById(R.id.chart);
            holder.lineChart = (LineChart) convertView.findViewById(R.id.line_chart);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final StaCommonModel model = itemList.get(position);
        holder.headTv.setText(model.getTitle());
        //根据位置区分图标、颜色和图表类型：0、1为柱形图，2、3为折线图
        switch (position) {
            case 0:
                holder.headImg.setImageResource(R.drawable.icon_top_redcrown);
                holder.headTv.setTextColor(Color.parseColor("#f03a3a"));
                showBarChart(holder);
                initChart(holder.chart, model.getStaUnits());
                break;
            case 1:
                holder.headImg.setImageResource(R.drawable.icon_top_bluecrown);
                holder.headTv.setTextColor(Color.parseColor("#35a6e7"));
                showBarChart(holder);
                initChart(holder.chart, model.getStaUnits());
                break;
            case 2:
                holder.headImg.setImageResource(R.drawable.icon_danpin_xl);
                holder.headTv.setTextColor(Color.parseColor("#f54444"));
                showLineChart(holder);
                initLineChart(holder.lineChart, model.getStaUnits());
                break;
            case 3:
                holder.headImg.setImageResource(R.drawable.icon_danpin_junjia);
                holder.headTv.setTextColor(Color.parseColor("#34a7ea"));
                showLineChart(holder);
                initLineChart(holder.lineChart, model.getStaUnits());
                break;

        }
        return convertView;
    }

    //显示折线图
    private void showLineChart(ViewHolder holder) {
        holder.chart.setVisibility(View.GONE);
        holder.lineChart.setVisibility(View.VISIBLE);
    }

    //显示柱形图
    private void showBarChart(ViewHolder holder) {
        holder.chart.setVisibility(View.VISIBLE);
        holder.lineChart.setVisibility(View.GONE);
    }

    //对柱形图进行初始化
    private void initChart(BarChart chart, final List<StaUnitModel> staUnits) {
        // The x value is the list index, and the x-axis formatter below turns it back into that
        // unit's name.
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < staUnits.size(); i++) {
            yVals1.add(new BarEntry(i, staUnits.get(i).getAmout()));
        }
        BarDataSet set1;

        set1 = new BarDataSet(yVals1, "竖形图");
        set1.setDrawValues(false);//是否开启显示柱状图上的值
        if (isRed) {
            set1.setColor(Color.parseColor("#ff9f9f"));
        } else {
            set1.setColor(Color.parseColor("#a7e3fe"));
        }
        BarData data = new BarData(set1);
        // Bar width is in x units, so each bar covers half the one-unit gap between neighbouring
        // indexes; setFitBars then pads the x range so the first and last bars are not cut off at
        // the edges.
        data.setBarWidth(0.5f); // 设置柱形宽度
        chart.setData(data);
        chart.setFitBars(true);
        chart.setTouchEnabled(false);//false表示设置该图不与触摸有任何交互
        chart.setDragEnabled(false);
        chart.setDescription("");//表格说明的文字


        chart.setNoDataTextDescription("没有获取到数据！");


        Legend mLegend = chart.getLegend();//表格的图例设定有无
        mLegend.setEnabled(false);

        chart.setDrawGridBackground(false);

        XAxis xAxis = chart.getXAxis();//获取x轴
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴标签显示的位置
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);//不画网格
        xAxis.setAxisLineColor(Color.parseColor("#959595"));
        // One label is requested per unit, and granularity 1 keeps labels on whole indexes so
        // every label lines up with a bar. The -50 degree rotation leaves room for long names.
        xAxis.setLabelCount(staUnits.size(), false);
        xAxis.setGranularity(1f);
        xAxis.setLabelRotationAngle(-50);
        xAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis can ask for values outside the data, such as -1 or size, when it pads
                // the range; those get null rather than an index error. For example, with 3 units,
                // value 2.0 maps to the third name and value 3.0 gets null.
                int valuePosition = (int) value;
                if (valuePosition < 0 || valuePosition >= staUnits.size()) {
                    return null;
                } else {
                    return staUnits.get(valuePosition).getName();
                }
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });


//Y轴设置
        YAxis leftAxis = chart.getAxisRight();//获取右边的轴线
        leftAxis.setEnabled(false); //设置图表右边的y轴禁用


        YAxis rightAxis = chart.getAxisLeft();//获取左边的轴线
        rightAxis.setTextSize(10f);
        rightAxis.setLabelCount(8, false);//Y轴坐标轴数
        rightAxis.setGridColor(Color.parseColor("#ededed"));
        rightAxis.setAxisLineColor(Color.parseColor("#959595"));
        // Pinning the minimum at 0 makes bar heights start from zero. SpaceTop adds 10 percent
        // headroom above the tallest bar.
        rightAxis.setAxisMinValue(0);
        rightAxis.setSpaceTop(10f);


    }

    //初始化折线图
    private void initLineChart(LineChart chart, List<StaUnitModel> list) {
        // Points are built the same way as the bars: index as x and amount as y. No x-axis value
        // formatter is set here, so the line chart's x labels show the raw numeric indexes rather
        // than the unit names.
        ArrayList<Entry> values = new ArrayList<Entry>();
        for (int i = 0; i < list.size(); i++) {
            values.add(new Entry(i, list.get(i).getAmout()));
        }
        LineDataSet set1;
        set1 = new LineDataSet(values, "lineChart");
        set1.setDrawCircleHole(false);
        set1.setDrawCircles(false);
        set1.setDrawValues(false);
        set1.setDrawFilled(true);
        set1.setLineWidth(1.5f);
        if (isRed) {
            set1.setColor(Color.parseColor("#ff9f9f"));
            set1.setFillColor(Color.parseColor("#ff9f9f"));
            // Fill alpha is on the 0 to 255 scale, so the area under the line stays nearly
            // transparent. The blue fill uses 20 and the pink fill uses 10.
            set1.setFillAlpha(10);
        } else {
            set1.setColor(Color.parseColor("#a7e3fe"));
            set1.setFillColor(Color.parseColor("#a7e3fe"));
            set1.setFillAlpha(20);
        }


        LineData lineData = new LineData(set1);

        chart.setData(lineData);//表格中一定要注意的代码，就是有了数据对象放入图表中
        chart.setDescription("");//表格说明的文字
        chart.setNoDataTextDescription("暂时没有获取到数据！");

        //禁止触摸与交互
        chart.setTouchEnabled(false);//false表示设置该图不与触摸有任何交互
        chart.setDragEnabled(false);//设置是否可以拖动

        //禁止缩放
        chart.setScaleEnabled(false);


        Legend mLegend = chart.getLegend();//表格的图例设定有无
        mLegend.setEnabled(false);

        //不绘制网格背景
        chart.setDrawGridBackground(false);


        YAxis leftAxis = chart.getAxisRight();//获取右边的轴线
        leftAxis.setEnabled(false); //设置图表右边的y轴禁用


//Y轴设置
        YAxis rightAxis = chart.getAxisLeft();

        rightAxis.setGridColor(Color.parseColor("#ededed"));
        rightAxis.setGridLineWidth(0.5f);

        rightAxis.setLabelCount(5, false);//Y轴坐标轴数

        rightAxis.setSpaceTop(10f);
        // As with the bar chart, the value axis starts at zero with 10 percent headroom, here with
        // 5 requested labels.
        rightAxis.setAxisMinValue(0);

//X轴设置显示位置在底部
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);//不画网格
        xAxis.setTextSize(10f);
        xAxis.setAxisLineColor(Color.parseColor("#959595"));
    }

    /**
     * Caches the row's views. Both chart views are always present in the row, and only their
     * visibility changes between rows.
     */
    public class ViewHolder {
        private ImageView headImg;
        private TextView headTv;
        private LineChart lineChart;
        private BarChart chart;
    }
}
