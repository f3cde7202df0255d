/*
 * Renders each statistics entry as a ranking row with a title, a crown icon and two charts, only
 * one of which is shown. getView sets the isRed field from the position and colours the header. It
 * then picks the vertical or horizontal chart from the entry's type value and fills it through
 * initChart or initHorChart, which read isRed for the bar colour. Because isRed is a field, each
 * init method must run inside the same getView call that set it.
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

public class ChartPriceAdapter extends FBaseAdapter<StaCommonModel> {

	/**
	 * Written at the start of every getView and read by both chart builders to choose the bar
	 * colour, so it reflects only the row most recently bound.
	 */
	private boolean isRed;

	public ChartPriceAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Colour alternates by position: position 0 gives 1 % 2 = 1, which is red, and position 1
		// gives 2 % 2 = 0, which is blue.
		isRed = (position + 1) % 2 != 0;

		ViewHolder holder;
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

		// Values are matched exactly. A type value in neither group changes neither chart's
		// visibility nor its data, so a recycled row keeps its previous chart.
		switch (data.getType().getValue()) {
		case 2048:
		case 8192:
		case 32768:
		case 131072:
			holder.chart.setVisibility(View.VISIBLE);
			holder.horChart.setVisibility(View.GONE);
			initChart(holder.chart, data);// 显示竖向图表
			holder.chart.invalidate();
			break;
		case 4096:
		case 16384:
		case 65536:
		case 262144:
		case 524288:
			holder.chart.setVisibility(View.GONE);
			holder.horChart.setVisibility(View.VISIBLE);
			initHorChart(holder.horChart, data);// 显示横向图表
			holder.horChart.invalidate();
			break;
		}

		return convertView;
	}

	/**
	 * 初始化横向图表
	 * @param horChart
	 * @param data
	 */
	private void initHorChart(HorizontalBarChart horChart, StaCommonModel data) {
		// The count is captured as final so the anonymous axis formatter below can use it to bound
		// its index.
		final int count = data.getStaUnits().size();

		// Y轴上的数据需要通过List<Entry>反向来达到横向的意思
		final List<StaUnitModel> unitlist = new ArrayList<>();
		// For example, units A, B, C are stored as C, B, A, so the first source unit gets the
		// highest index, 2. The formatter reads this reversed list, so each label stays with its
		// bar.
		for (int i = count - 1; i >= 0; i--) {
			unitlist.add(data.getStaUnits().get(i));
		}

		List<BarEntry> yVals1 = new ArrayList<BarEntry>();
		for (int i = 0; i < count; i++) {
			float val;
			val = unitlist.get(i).getAmout();
			// The loop index becomes the bar's x position, which the formatter maps back to a unit
			// name.
			yVals1.add(new BarEntry(i, val));
		}

		BarDataSet set1 = new BarDataSet(yVals1, "竖柱形图");
		set1.setDrawValues(true);// 画条状图上面的数值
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
		xAxis_0.setDrawGridLines(false);// 是否画出X轴各分界线
		xAxis_0.setAxisLineColor(Color.parseColor("#959595"));//X轴线颜色
		xAxis_0.setGridColor(Color.parseColor("#ededed"));// X轴分界线颜色
		// Asks for one label per unit; passing false means the count is a target rather than
		// forced.
		xAxis_0.setLabelCount(count, false);//X轴显示的文字数量
		xAxis_0.setAxisMinValue(0f);// 设置X轴的最小值 0 就是从第一个开始显示 
		// 给X轴设置文字
		xAxis_0.setValueFormatter(new AxisValueFormatter() {
			@Override
			public String getFormattedValue(float v, AxisBase axisBase) {
				// The cast truncates the axis value to a list index. Values before the first unit
				// or past the last one yield null instead of failing on the list lookup.
				int index = (int) v;
				if (index < 0 || index >= count) {
					return null;
				}
				return unitlist.get(index).getName();
			}

			@Override
			public int getDecimalDigits() {
				return 0;
			}
		});

		// 在图下方的(Y轴)
		YAxis rightAxis_0 = horChart.getAxisRight();
		rightAxis_0.setDrawAxisLine(true);
		rightAxis_0.setDrawGridLines(true);
		rightAxis_0.setAxisLineColor(Color.parseColor("#959595"));
		rightAxis_0.setGridColor(Color.parseColor("#ededed"));//竖直线颜色
		rightAxis_0.setLabelCount(6, false);

		// 在图的上方(Y轴)
		YAxis leftAxis_0 = horChart.getAxisLeft();
		leftAxis_0.setDrawAxisLine(false);// 不画Y轴线
		leftAxis_0.setDrawGridLines(false);// 不画网格线
		// A zero minimum plus 20 percent room above the largest amount makes bars start at zero
		// and keeps the longest bar off the chart edge.
		leftAxis_0.setAxisMinValue(0f);// 最小值
		leftAxis_0.setSpaceTop(20f);// 最大值向上偏移的值(%)
		leftAxis_0.setTextColor(Color.WHITE);//设置字体颜色

		// setFitBars is called after setData and widens the x range by half a bar width on each
		// side, so the 0.7-wide end bars are not clipped.
		horChart.setData(data_0);
		horChart.setFitBars(true);
	}

	private void initChart(BarChart chart, StaCommonModel data) {
		final int count = data.getStaUnits().size();
		List<BarEntry> yVals1 = new ArrayList<BarEntry>();
		for (int i = 0; i < count; i++) {
			// Vertical bars keep the source order, so index i is also the index the formatter
			// looks up in data.getStaUnits().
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
		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setLabelCount(10,false);
		xAxis.setDrawGridLines(false);// 竖直网格线
		xAxis.setAxisLineColor(Color.parseColor("#959595"));//X轴线颜色
		// A granularity of 1 keeps label positions on whole numbers, so each label truncates to
		// exactly one unit index.
		xAxis.setGranularity(1);// 防止X轴的标签重复  
		xAxis.setLabelRotationAngle(-50f);//标签旋转角度
		xAxis.setValueFormatter(new AxisValueFormatter() {
			@Override
			public String getFormattedValue(float v, AxisBase axisBase) {
				int index = (int) v;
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
		leftAxis.setAxisMinValue(0f);// 最小值
		leftAxis.setSpaceTop(10f);// 最大值向上偏移的值(%)
		
		chart.setData(barData);
		chart.setFitBars(true);
	}

	/**
	 * 数据根据字数折行显示（无效代码）
	 * @param strParam
	 * @return
	 */
	private String getWrapString(String strParam) {
		String str = "";
		int length = strParam.length();
		for (int i = 0; i < length; i++) {
			// Puts a newline before every character, so "ab" becomes "\na\nb". The result starts
			// with a line break, is empty for an empty input, and a null input throws on length().
			str = str + "\n" + strParam.substring(i, i + 1);

		}
		return str;
	}

	/**
	 * Caches the row's views; one instance is stored as the row's tag and travels with the row
	 * when it is reused.
	 */
	public class ViewHolder {
		private ImageView headImg;
		private TextView headTv;
		private BarChart chart;
		private HorizontalBarChart horChart;

	}
}
