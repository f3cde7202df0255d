/*
 * Shows a three-step refund progress track made of circles joined by bars, with date and time
 * labels. Each of step1, step2 and step3 writes the given date into the agree date and time
 * labels. Each then recolours all seven track views: green circles and main-colour bars up to the
 * named step, dark gray circles and light gray bars after it. Only step3 also changes the
 * third-step label colour and the arrival text.
 */
package com.galrilix.fruitstar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.fruitstar.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BankRefundStatusLayout extends LinearLayout {

	/**
	 * inflate with attachToRoot true returns the root passed in, so this refers to the layout
	 * itself, with the inflated children added to it.
	 */
	private View rootView;

	/**
	 * The track views: a circle and bar for step 1, a left bar, circle and right bar for step 2,
	 * and a bar and circle for step 3.
	 */
	private View step1CircleVw;
	private View step1BarVw;
	private View step2LeftBarVw;
	private View step2CircleVw;
	private View step2RightBarVw;
	private View step3BarVw;
	private View step3CircleVw;

	private TextView agreeDateTxt;
	private TextView agreeTimeTxt;
	private TextView arrivalDateTxt;
	/**
	 * Coloured and filled only by step3.
	 */
	private TextView setupThreeRxt;
	private TextView arrivalTimeTxt;

	public BankRefundStatusLayout(Context context) {
		// Passing null attributes still inflates and binds every child view through the
		// two-argument constructor.
		this(context, null);
	}

	public BankRefundStatusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.rootView = LayoutInflater.from(context).inflate(
				R.layout.layout_bank_refund_status, this,true);
		this.step1CircleVw = this.rootView.findViewById(R.id.vw_step1_circle);
		this.step1BarVw = this.rootView.findViewById(R.id.vw_step1_bar);
		this.step2LeftBarVw = this.rootView.findViewById(R.id.vw_step2_bar_left);
		this.step2CircleVw = this.rootView.findViewById(R.id.vw_step2_circle);
		this.step2RightBarVw = this.rootView.findViewById(R.id.vw_step2_bar_right);
		this.step3BarVw = this.rootView.findViewById(R.id.vw_step3_bar);
		this.step3CircleVw = this.rootView.findViewById(R.id.vw_step3_circle);
		this.agreeDateTxt = (TextView) this.rootView.findViewById(R.id.txt_agree_date);
		this.agreeTimeTxt = (TextView) this.rootView.findViewById(R.id.txt_agree_time);
		this.arrivalDateTxt = (TextView) this.rootView.findViewById(R.id.txt_arrival_date);
		this.arrivalTimeTxt = (TextView) this.rootView.findViewById(R.id.txt_arrival_time);
		this.setupThreeRxt = (TextView)this.rootView.findViewById(R.id.tv_setup_three);
	}
	
	/**
	 * 填充step1时间
	 * @param date
	 */
	public void step1(Date date){
		// Both patterns format in the default locale and time zone: a year-month-day date and a
		// 24-hour time with seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		agreeDateTxt.setText(sdf.format(date));
		
		sdf = new SimpleDateFormat("HH:mm:ss");
		agreeTimeTxt.setText(sdf.format(date));
		
		// Only the first circle is green; every bar and both later circles are set to gray. This
		// overrides colours that an earlier step2 or step3 call applied to the track.
		step1CircleVw.setBackgroundResource(R.drawable.shape_green_circle);
		step1BarVw.setBackgroundColor(getResources().getColor(
				R.color.bg_light_gray2));
		step2LeftBarVw.setBackgroundColor(getResources().getColor(
				R.color.bg_light_gray2));
		step2CircleVw.setBackgroundResource(R.drawable.shape_dark_gray_circle);
		step2RightBarVw.setBackgroundColor(getResources().getColor(
				R.color.bg_light_gray2));
		step3BarVw.setBackgroundColor(getResources().getColor(
				R.color.bg_light_gray2));
		step3CircleVw.setBackgroundResource(R.drawable.shape_dark_gray_circle);
	}
	
	/**
	 * 填充step2时间
	 * @param date
	 */
	public void step2(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Same agree labels as step1: whichever step is shown, the passed date goes into these two
		// fields.
		agreeDateTxt.setText(sdf.format(date));
		
		sdf = new SimpleDateFormat("HH:mm:ss");
		agreeTimeTxt.setText(sdf.format(date));
		
		step1CircleVw.setBackgroundResource(R.drawable.shape_green_circle);
		// Both bars leading into step 2 take the main colour and its circle turns green; the step
		// 3 bars and circle stay gray.
		step1BarVw.setBackgroundColor(getResources().getColor(
				R.color.color_main_ff6633));
		step2LeftBarVw.setBackgroundColor(getResources().getColor(
				R.color.color_main_ff6633));
		step2CircleVw
				.setBackgroundResource(R.drawable.shape_green_circle);
		step2RightBarVw.setBackgroundColor(getResources().getColor(
				R.color.bg_light_gray2));
		step3BarVw.setBackgroundColor(getResources().getColor(
				R.color.bg_light_gray2));
		step3CircleVw.setBackgroundResource(R.drawable.shape_dark_gray_circle);
	}
	
	/**
	 * 填充step3时间
	 * @param date
	 */
	public void step3(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		agreeDateTxt.setText(sdf.format(date));
		agreeTimeTxt.setText(dateFormat.format(date));
		
		// Every bar gets the main colour and every circle is green, marking the process as
		// complete.
		step1CircleVw.setBackgroundResource(R.drawable.shape_green_circle);
		step1BarVw.setBackgroundColor(getResources().getColor(
				R.color.color_main_ff6633));
		step2LeftBarVw.setBackgroundColor(getResources().getColor(
				R.color.color_main_ff6633));
		step2CircleVw
				.setBackgroundResource(R.drawable.shape_green_circle);
		step2RightBarVw.setBackgroundColor(getResources().getColor(
				R.color.color_main_ff6633));
		step3BarVw.setBackgroundColor(getResources().getColor(
				R.color.color_main_ff6633));
		step3CircleVw.setBackgroundResource(R.drawable.shape_green_circle);
		// The label colour and the arrival text are set only here; step1 and step2 leave whatever
		// values these two views already hold.
		setupThreeRxt.setTextColor(getResources().getColor(R.color.color_main_ff6633));
		// Fixed message: after bank processing, the refund returns to the original account within
		// 2–7 days.
		arrivalDateTxt.setText("银行处理后退款金额将在2-7天内原路退回您的账户");
	}
}
