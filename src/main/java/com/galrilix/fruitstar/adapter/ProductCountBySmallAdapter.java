/*
 * Renders each StaCommonModel as a ranking card whose horizontal bar chart shows the item's
 * StaUnitModel amounts, one bar per unit, labelled with the unit names. getView picks red or blue
 * styling by position and sizes the card to the number of units. It then calls initChart, which
 * reads the isRed field getView has just set, so the style must be chosen before the chart is
 * built. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.model.StaCommonModel;
import com.galrilix.model.StaUnitModel;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 按小分类统计的销售量，利润排行榜
 */
public class ProductCountBySmallAdapter extends FBaseAdapter<StaCommonModel> {

	/**
	 * 当前条目是否使用红色样式
	 */
	private boolean isRed;
	
	public ProductCountBySmallAdapter(Context context) {
		super(context);
	}

	/**
	 * isRed is set first because initChart, called later in this method, reads it to pick bar
	 * colour and value labels. Position 0 gives (0+1)%2 = 1, so red; position 1 gives 2%2 = 0, so
	 * blue; rows alternate starting with red.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		//第奇数个条目标记为红色
		if ((position+1) % 2 ==0){
			isRed = false;
		}else{
			isRed = true;
		}
		
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled convertView reuses the
		// holder stored in its tag.
		if (convertView == null) { 
			convertView = inflater.inflate(R.layout.item_product_count_by_small, parent, false);
			holder = new ViewHolder();
			holder.headImg = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.headTv = (TextView) convertView.findViewById(R.id.tv_rank_type);
			holder.chart = (HorizontalBarChart) convertView.findViewById(R.id.hor_chart); 
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		LinearLayout llLayout = (LinearLayout) convertView.findViewById(R.id.id_ll);
		//计算 adapter 的Item高度。总高度=固定高度+bar高度*个数
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llLayout.getLayoutParams();
		float itemHight =context.getResources().getDimension(R.dimen.adapter_dimens1);
		float fixHight =  context.getResources().getDimension(R.dimen.adapter_dimens2);
		// Height is set each time a row view is bound, from the item at that
		// position: units × adapter_dimens1 + adapter_dimens2. For example, 4 units give four
		// bar heights plus the fixed part.
		layoutParams.height = (int) (itemList.get(position).getStaUnits().size()*itemHight+fixHight);
		llLayout.setLayoutParams(layoutParams);
		
		StaCommonModel scm = itemList.get(position);
		holder.headTv.setText(scm.getTitle());
		scm.getType().getValue();
		
		// Both branches set the icon and the title colour, so a recycled row never keeps the
		// previous row's style.
		if(isRed){
			//红色
			holder.headImg.setImageResource(R.drawable.icon_top_redcrown);
			holder.headTv.setTextColor(Color.parseColor("#f03a3a"));
		}else{
			//蓝色
			holder.headImg.setImageResource(R.drawable.icon_top_bluecrown);
			holder.headTv.setTextColor(Color.parseColor("#35a6e7"));
		}
		
		// A chart is built only for a non-empty unit list. An empty list clears the chart.
		if (scm.getStaUnits().size()>0) { 
			initChart(holder.chart, scm.getStaUnits());
			// invalidate redraws with the new data, while clear in the else branch removes bars a
			// recycled chart still holds from an earlier row.
			holder.chart.invalidate();
		} else {
			holder.chart.clear();
		}
		return convertView;
	}
	
	/**
	 * Holds the three views found at inflation so recycled rows skip findViewById for them.
	 */
	public class ViewHolder {
		private ImageView headImg;
		private TextView headTv;
		private HorizontalBarChart chart;
	}
	
	/** 
     * 初始化水平条形图 
     *  
     * @param chart 
     * @param data 
     */ 
    private void initChart(HorizontalBarChart chart,List<StaUnitModel> data) {
    	// data 倒序排列
    	int count = data.size();
    	// Builds a reversed copy so entry 0 is the last unit: units [A, B, C] become [C, B, A] at
    	// x values 0, 1, 2. The axis formatter indexes this same list, so each label stays with
    	// its bar.
    	List<StaUnitModel> resultList = new ArrayList<StaUnitModel>();
    	for (int i = count-1; i >= 0; i--) {
    		resultList.add(data.get(i));
		}
        // X轴的显示  
        List<BarEntry> xVals = new ArrayList<BarEntry>(); // x轴显示的数据，这里默认使用数字下标显示  
        for (int i = 0; i < count; i++) {
            // Each bar's x is its index in the reversed list and its y is that unit's amount.
            xVals.add(new BarEntry(i, resultList.get(i).getAmout()));
        }  
  
        BarDataSet barDataSet = new BarDataSet(xVals, "竖形图");
        // Red cards draw light red bars without value labels; blue cards draw light blue bars with
        // their values in size 10 text.
        if(isRed){
        	barDataSet.setDrawValues(false); 
            barDataSet.setColor(Color.parseColor("#ff9f9f"));
        }else{
        	barDataSet.setDrawValues(true);  // Bar 柱状图顶上的数字 显示
        	barDataSet.setValueTextSize(10);
        	barDataSet.setColor(Color.parseColor("#a7e3fe"));
        }
        
  
        BarData barData = new BarData(barDataSet);  
        // Bar width 0.5 is in x-axis units, so each bar fills half of its index slot.
        barData.setBarWidth((float) 0.5);  //设置柱状图的宽度 
  
        chart.setData(barData);                  // 为HorizontalBarChart设置显示的数据  
        chart.setFitBars(true);            // make the x-axis fit exactly all bars  
  
        //关闭触摸事件  
        chart.setTouchEnabled(false);  
        //禁止拖拽  
        chart.setDragEnabled(false);  
        //描述的显示  
        chart.setDescription("");  
        //无数据时显示的消息  
        chart.setNoDataTextDescription("没有获取到数据！");  
        //不显示图例说明  
        chart.getLegend().setEnabled(false);  
        chart.setDrawGridBackground(false);  
          
        XAxis xAxis = chart.getXAxis();  
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);  
        xAxis.setDrawAxisLine(true);  
        xAxis.setDrawGridLines(false);  
        xAxis.setAxisLineColor(Color.parseColor("#959595"));  
        // Asks for one label fewer than the number of bars, e.g. 4 units ask for 3 labels, without
        // forcing that count.
        xAxis.setLabelCount(count-1, false);  
        
        //x坐标轴的显示内容  
        xAxis.setValueFormatter(new AxisValueFormatter() {  
            // Maps an axis value to the unit name at that index in resultList and returns null
            // outside 0..count-1. The first test adds 0.1, so a value such as -0.05 passes it, and
            // truncation then reads index 0.
            @Override  
            public String getFormattedValue(float value, AxisBase axis) {  
 
               //横向bar所对应X轴的值  
                 if ((int) (value+0.1) >= 0 && (int) value < count) {  
                    return resultList.get((int) value).getName();
               } else {  
                   return null;  
               }  
           }
     
     
           // Labels are names, so no decimal digits are used.
           @Override  
           public int getDecimalDigits() {  
               return 0;  
           }  
       });  
  
        YAxis rightAxis = chart.getAxisRight();  
        rightAxis.setDrawAxisLine(true);  
        rightAxis.setDrawGridLines(true);
        rightAxis.setAxisLineColor(Color.parseColor("#959595"));  
        rightAxis.setGridColor(Color.parseColor("#ededed"));  
        // The right axis starts at 0, so bar lengths are measured from zero, with five unforced
        // labels and light grid lines.
        rightAxis.setAxisMinValue(0);           //让Y轴坐标 数字从0开始
        rightAxis.setLabelCount(5, false);  
  
        YAxis leftAxis = chart.getAxisLeft();  
        // The left axis is disabled; the settings after this still go to that same axis object.
        leftAxis.setEnabled(false);  
        leftAxis = chart.getAxisLeft();  
        leftAxis.setDrawAxisLine(false);  
        leftAxis.setAxisLineColor(Color.parseColor("#959595"));  
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinValue(0);  
        leftAxis.setTextColor(Color.WHITE);  
   } 
}
