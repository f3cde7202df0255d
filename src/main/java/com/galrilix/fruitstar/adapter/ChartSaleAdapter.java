/*
 * Renders each statistics entry as a ranking row with a title, a crown icon, a vertical bar chart
 * and a horizontal bar chart, only one of which is shown. getView sets the isRed field from the
 * row position, colours the header and icon, then chooses a chart from the entry's type value. It
 * fills that chart through initBarChart or initHorBarChart, both of which read isRed for the bar
 * colour. The init methods therefore depend on being called inside the getView that just set
 * isRed.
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
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class ChartSaleAdapter extends FBaseAdapter<StaCommonModel> {

	/**
	 * Per-row state held in a field: it is overwritten on each getView and is meaningful only for
	 * the row being bound.
	 */
	private boolean isRed;

	public ChartSaleAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Odd 1-based positions are red: position 2 gives 3 % 2 = 1, which is red, and position 3
		// gives 4 % 2 = 0, which is blue.
		isRed = (position + 1) % 2 != 0;

		ViewHolder holder;
		// A null convertView means a new row must be inflated; a recycled row carries its
		// ViewHolder as its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_rank, parent,
					false);

			holder = new ViewHolder();
			holder.headImg = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.headTv = (TextView) convertView
					.findViewById(R.id.tv_rank_type);
			holder.chart = (BarChart) convertView.findViewById(R.id.chart);
			holder.horChart = (HorizontalBarChart) convertView
					.findViewById(R.id.hor_chart);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		StaCommonModel data = (StaCommonModel) getItem(position);

		if (isRed) {
			holder.headTv.setTextColor(Color.parseColor("#f03a3a"));
			holder.headImg.setImageResource(R.drawable.icon_top_redcrown);
		} else {
			holder.headTv.setTextColor(Color.parseColor("#35a6e7"));
			holder.headImg.setImageResource(R.drawable.icon_top_bluecrown);
		}
		holder.headTv.setText(data.getTitle());

		// Each case compares an exact value. Any other value leaves both charts' visibility and
		// data untouched, so a recycled row shows whatever it showed before.
		switch (data.getType().getValue()) {
		case 1:
		case 4:
		case 16:
		case 64:
		case 256:
		case 512:
			holder.chart.setVisibility(View.VISIBLE);
			holder.horChart.setVisibility(View.GONE);
			initBarChart(holder.chart, data);
			holder.chart.invalidate();
			break;
		case 2:
		case 8:
		case 32:
		case 128:
		case 1024:
			holder.chart.setVisibility(View.GONE);
			holder.horChart.setVisibility(View.VISIBLE);
			initHorBarChart(holder.horChart, data);
			holder.horChart.invalidate();
			break;
		}

		return convertView;
	}

	/**
	 * 横向柱状图
	 * @param horChart
	 * @param data
	 */
	private void initHorBarChart(HorizontalBarChart horChart, StaCommonModel data) {
		// Declared final so the anonymous formatter can use it as its upper bound.
		final int count = data.getStaUnits().size();

		// Y轴上的数据需要通过List<Entry>反向来达到横向的效果
		final List<StaUnitModel> list = new ArrayList<>();
		// For example, units A, B, C are stored as C, B, A, which gives A the highest index, 2.
		// The formatter reads the same reversed list, so names and bars stay paired.
		for (int i = count - 1; i >= 0; i--) {
			list.add(data.getStaUnits().get(i));
		}

		List<BarEntry> yVals1 = new ArrayList<BarEntry>();
		for (int i = 0; i < count; i++) {
			float val;
			val = list.get(i).getAmout();
			// The loop index becomes the bar's x position, and the formatter maps that position
			// back to a name.
			yVals1.add(new BarEntry(i, val));
		}

		BarDataSet set1 = new BarDataSet(yVals1, "竖柱形图");
		set1.setDrawValues(false);// 不画条状图上面的数值
		if (isRed) {
			set1.setColor(Color.parseColor("#ff9f9f"));
		} else {
			set1.setColor(Color.parseColor("#a7e3fe"));
		}

		BarData data_0 = new BarData(set1);
		data_0.setBarWidth(0.7f);// 柱宽

		horChart.setTouchEnabled(false);
		horChart.setDragEnabled(false);
		horChart.setDescription("");
		horChart.setNoDataTextDescription("没有获取到数据！");

		Legend l_0 = horChart.getLegend();
		l_0.setEnabled(false);
		
		horChart.setDrawGridBackground(false);

		// 在图的下方(X轴),文字
		XAxis xAxis_0 = horChart.getXAxis();
		xAxis_0.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis_0.setDrawAxisLine(true);// 是否画出X轴线
		xAxis_0.setDrawGridLines(false);// 竖直网格线
		xAxis_0.setAxisLineColor(Color.parseColor("#959595"));//X轴线颜色
		xAxis_0.setGridColor(Color.parseColor("#ededed"));//水平分界线颜色
		// Requests one label per unit without forcing the exact count.
		xAxis_0.setLabelCount(count, false);//X轴数量
		xAxis_0.setValueFormatter(new AxisValueFormatter() {
			@Override
			public String getFormattedValue(float v, AxisBase axisBase) {
				// Truncates the axis value to a list index; anything below 0, or at or above
				// count, yields null rather than an out-of-range lookup.
				int index = (int) v;
				if (index < 0 || index >= count) {
					return null;
				}
				return list.get(index).getName();
			}

			@Override
			public int getDecimalDigits() {
				return 0;
			}
		});
		
		// 在图下方的(Y轴)
		YAxis rightAxis_0 = horChart.getAxisRight();
		rightAxis_0.setDrawAxisLine(true);// 轴右边Y轴线
		rightAxis_0.setDrawGridLines(true);// 轴右边竖直X轴线
		// Both value axes start at zero here, and the left one also gets 20 percent headroom above
		// the largest amount.
		rightAxis_0.setAxisMinValue(0f);// 最小值
		rightAxis_0.setAxisLineColor(Color.parseColor("#959595"));
		rightAxis_0.setGridColor(Color.parseColor("#ededed"));
		rightAxis_0.setLabelCount(6, false);

		// 在图的上方(Y轴)
		YAxis leftAxis_0 = horChart.getAxisLeft();
		leftAxis_0.setDrawAxisLine(false);// 不画Y轴线
		leftAxis_0.setDrawGridLines(false);// 不画网格线
		leftAxis_0.setAxisMinValue(0f);// 最小值
		leftAxis_0.setSpaceTop(20f);// 最大值向上偏移的值(%)
		leftAxis_0.setTextColor(Color.WHITE);//设置字体颜色

		// setFitBars is called after setData and pads the x range by half a bar width at each end,
		// so the edge bars are drawn whole.
		horChart.setData(data_0);
		horChart.setFitBars(true);
	}

	/**
	 * 竖向柱状图
	 * @param chart
	 * @param data
	 */
	private void initBarChart(BarChart chart, StaCommonModel data) {
		final int count = data.getStaUnits().size();
		List<BarEntry> yVals1 = new ArrayList<BarEntry>();
		// Source order is kept, so the entry at x = i and the label built from
		// data.getStaUnits().get(i) describe the same unit.
		for (int i = 0; i < count; i++) {
			float val = data.getStaUnits().get(i).getAmout();
			yVals1.add(new BarEntry(i, val));
		}

		BarDataSet set1 = new BarDataSet(yVals1, "柱状图");
		set1.setDrawValues(false);
		if (isRed) {
			set1.setColor(Color.parseColor("#ff9f9f"));//设置柱状图颜色
		} else {
			set1.setColor(Color.parseColor("#a7e3fe"));//设置柱状图颜色
		}

		BarData barData = new BarData(set1);
		barData.setBarWidth(0.5f);

		chart.setDescription("");
		chart.setNoDataTextDescription("没有获取到数据！");
		chart.setTouchEnabled(false);
		chart.setDragEnabled(false);// 不允许拖动
		chart.getAxisRight().setEnabled(false);
		chart.getLegend().setEnabled(false);
		chart.setDrawGridBackground(false);

		// 在图的下方(X轴),文字
		final XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setLabelCount(10,false);
		xAxis.setDrawGridLines(false);// 竖直网格线
		xAxis.setAxisLineColor(Color.parseColor("#959595"));//X轴线颜色
		// With granularity 1, labels fall only on whole x values, so the int cast in the formatter
		// maps each label to a single unit.
		xAxis.setGranularity(1);// 防止X轴的标签重复  
		xAxis.setLabelRotationAngle(-50f);//标签旋转角度
		xAxis.setValueFormatter(new AxisValueFormatter() {//标签文字
			@Override
			public String getFormattedValue(float v, AxisBase axisBase) {
				int index = (int) v;
				// Rejects axis values outside the entries, which would otherwise index past the
				// end of the list.
				if (index < 0 || index >= count) {
					return null;
				}
				return data.getStaUnits().get(index).getName();
			}

			@Override
			public int getDecimalDigits() {
				return 0;
			}
		});

		// 左侧Y轴
		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setTextSize(10f);//Y轴文字大小
		leftAxis.setLabelCount(8, false);//Y轴数量
		leftAxis.setGridColor(Color.parseColor("#ededed"));//水平分界线颜色
		leftAxis.setAxisLineColor(Color.parseColor("#959595"));//Y轴线颜色
		// Bars are measured from zero, and the 10 percent top space leaves room above the tallest
		// bar.
		leftAxis.setAxisMinValue(0f);// 最小值
		leftAxis.setSpaceTop(10f);// 最大值向上偏移的值(%)

		// setFitBars is called after setData so the x range gains half of the 0.5 bar width at
		// each end.
		chart.setData(barData);
		chart.setFitBars(true);
	}
	
	/**
	 * Holds the views found at inflation; it is stored as the row's tag and read back when the row
	 * is reused.
	 */
	public class ViewHolder {
		private ImageView headImg;
		private TextView headTv;
		private BarChart chart;
		private HorizontalBarChart horChart;

	}
}
