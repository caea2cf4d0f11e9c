package com.lorvaren.xuanr_preschooledu_leader.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;

/**
 * Bottom tab bar of five tabs. Each tab is a vertical column holding an icon, a hidden count badge
 * over the icon, and a label. The tab's index is stored as its Integer tag.
 */
public class FragmentIndicator extends LinearLayout implements View.OnClickListener {

	private static final int COLOR_SELECT = Color.argb(255, 255, 153, 52);
	private static final int COLOR_UNSELECT = Color.GRAY;


	
	private int mDefaultIndicator = 0;
	/**
	 * Static, so every instance shares one selection and one tab array. Constructing another bar
	 * replaces the array and resets the selection, and the static setIndicator then acts on that
	 * newest bar.
	 */
	private static int mCurIndicator;
	private static View[] mIndicators;

	private static final String TAG_ICON_0 = "icon_tag_0";
	private static final String TAG_TEXT_0 = "text_tag_0";
	private static final String TAG_NUM_0 = "num_tag_0";

	private static final String TAG_ICON_1 = "icon_tag_1";
	private static final String TAG_TEXT_1 = "text_tag_1";
	private static final String TAG_NUM_1 = "num_tag_1";
	
	private static final String TAG_ICON_2 = "icon_tag_2";
	private static final String TAG_TEXT_2 = "text_tag_2";
	private static final String TAG_NUM_2 = "num_tag_2";
	
	private static final String TAG_ICON_3 = "icon_tag_3";
	private static final String TAG_TEXT_3 = "text_tag_3";
	private static final String TAG_NUM_3 = "num_tag_3";
	
	private static final String TAG_ICON_4 = "icon_tag_4";
	private static final String TAG_TEXT_4 = "text_tag_4";
	private static final String TAG_NUM_4 = "num_tag_4";
	
	private OnIndicateListener mOnIndicateListener;

	private FragmentIndicator(Context context) {
		super(context);
	}

	public FragmentIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must be 0 before init(), because init() draws tab 0 as selected. setIndicator
		// un-highlights whatever index this holds, so the two have to agree.
		mCurIndicator = mDefaultIndicator;
		setOrientation(HORIZONTAL);
		init();
	}
	
	/**
	 * Builds one tab column. The tags are the only way setIndicator and setNum find the icon,
	 * label and badge again, so each tab needs its own distinct set of tags.
	 */
	private View createIndicator(int iconResID, int stringResID,
			int stringColor, String iconTag, String textTag, String numTag) {
		float density = getResources().getDisplayMetrics().density;
		LinearLayout view = new LinearLayout(getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		// Weight 1.0 with WRAP_CONTENT width makes the five columns share the bar width equally.
		LayoutParams lp = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		// Sizes are in dp and converted to pixels by density. For example, 6dp at density 2.0
		// gives a 12px top margin.
		lp.setMargins(0, (int) (6.0f * density), 0, 0);
		view.setLayoutParams(lp);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		
		RelativeLayout reLayout = new RelativeLayout(getContext());
		reLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams  rp = new RelativeLayout.LayoutParams(new LayoutParams(
				(int) (20f * density), (int) (20f * density)));
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		ImageView iconView = new ImageView(getContext());
		iconView.setTag(iconTag);
		iconView.setLayoutParams(rp);
		iconView.setImageResource(iconResID);
		reLayout.addView(iconView);
		
		// The 16dp badge sits at the right edge of the icon row and overlaps the centred 20dp
		// icon.
		RelativeLayout.LayoutParams  rp2 = new RelativeLayout.LayoutParams(new LayoutParams(
				(int) (16f * density), (int) (16f * density)));
		rp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		TextView numText = new TextView(getContext());
		numText.setTag(numTag);
		numText.setLayoutParams(rp2);
		numText.setBackgroundResource(R.drawable.s_icon_05);
		numText.setGravity(Gravity.CENTER);
		numText.setTextColor(getResources().getColor(R.color.white));
		// Stays hidden until setNum is called with a positive count.
		numText.setVisibility(GONE);
		// A unit-less setTextSize is in sp, the same unit as the label below.
		numText.setTextSize(10f);
		
		reLayout.addView(numText);
		
		
		TextView textView = new TextView(getContext());
		textView.setTag(textTag);
		textView.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f));
		textView.setTextColor(stringColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		textView.setText(stringResID);
		
		
		view.addView(reLayout);
		view.addView(textView);
		return view;
	}

	/**
	 * Array index, tag and position in the bar must stay equal. onClick reads the tag as the index
	 * it passes to the listener and to setIndicator.
	 */
	private void init() {
		mIndicators = new View[5];
		// Only tab 0 starts with its selected-style icon and COLOR_SELECT, which matches
		// mCurIndicator being 0.
		mIndicators[0] = createIndicator(R.drawable.d_icon2_80,
				R.string.tab_home, COLOR_SELECT, TAG_ICON_0, TAG_TEXT_0,TAG_NUM_0);
		mIndicators[0].setTag(0);
		mIndicators[0].setOnClickListener(this);
		addView(mIndicators[0]);

		mIndicators[1] = createIndicator(R.drawable.d_icon_77,
				R.string.tab_message, COLOR_UNSELECT, TAG_ICON_1,
				TAG_TEXT_1,TAG_NUM_1);
		// Color.alpha(0) evaluates to 0, which is a fully transparent background.
		mIndicators[1].setBackgroundColor(Color.alpha(0));
		mIndicators[1].setTag(1);
		mIndicators[1].setOnClickListener(this);
		addView(mIndicators[1]);
		
		mIndicators[2] = createIndicator(R.drawable.d_icon_86,
				R.string.tab_recommend, COLOR_UNSELECT, TAG_ICON_2,
				TAG_TEXT_2,TAG_NUM_2);
		mIndicators[2].setBackgroundColor(Color.alpha(0));
		mIndicators[2].setTag(2);
		mIndicators[2].setOnClickListener(this);
		addView(mIndicators[2]);
		
		mIndicators[3] = createIndicator(R.drawable.d_icon_83,
				R.string.tab_announcement, COLOR_UNSELECT, TAG_ICON_3,
				TAG_TEXT_3,TAG_NUM_3);
		mIndicators[3].setBackgroundColor(Color.alpha(0));
		mIndicators[3].setTag(3);
		mIndicators[3].setOnClickListener(this);
		addView(mIndicators[3]);
		
		mIndicators[4] = createIndicator(R.drawable.d_icon_89,
				R.string.tab_userCenter, COLOR_UNSELECT, TAG_ICON_4,
				TAG_TEXT_4,TAG_NUM_4);
		mIndicators[4].setBackgroundColor(Color.alpha(0));
		mIndicators[4].setTag(4);
		mIndicators[4].setOnClickListener(this);
		addView(mIndicators[4]);
	}

	/**
	 * Requires a bar to have been constructed first, because mIndicators is null until init()
	 * runs. The old tab is restored before the new one is highlighted, so passing the current
	 * index leaves it selected. For a which outside 0..4 no tab is highlighted, but it is still
	 * stored, and the next call then indexes past the array.
	 */
	public static void setIndicator(int which) {
		mIndicators[mCurIndicator].setBackgroundColor(Color.alpha(0));
		switch (mCurIndicator) {
		case 0:
			View prev_0 = mIndicators[mCurIndicator];
			ImageView prevImageIcon0 = (ImageView) prev_0
					.findViewWithTag(TAG_ICON_0);
			// Each tab has an unselected icon (d_icon_NN) and a selected icon (d_icon2_NN). Both
			// switches must use the same pair as init().
			prevImageIcon0.setImageResource(R.drawable.d_icon_80);
			TextView prevText = (TextView) prev_0.findViewWithTag(TAG_TEXT_0);
			prevText.setTextColor(COLOR_UNSELECT);
			break;
		case 1:
			View prev_1 = mIndicators[mCurIndicator];
			ImageView prevImageIcon1 = (ImageView) prev_1
					.findViewWithTag(TAG_ICON_1);
			prevImageIcon1.setImageResource(R.drawable.d_icon_77);
			TextView prevText1 = (TextView) prev_1.findViewWithTag(TAG_TEXT_1);
			prevText1.setTextColor(COLOR_UNSELECT);
			break;
		case 2:
			View prev_2 = mIndicators[mCurIndicator];
			ImageView prevImageIcon_2 = (ImageView) prev_2
					.findViewWithTag(TAG_ICON_2);
			prevImageIcon_2.setImageResource(R.drawable.d_icon_86);
			TextView prevText_2 = (TextView) prev_2.findViewWithTag(TAG_TEXT_2);
			prevText_2.setTextColor(COLOR_UNSELECT);
			break;
		case 3:
			View prev_3 = mIndicators[mCurIndicator];
			ImageView prevImageIcon_3 = (ImageView) prev_3
					.findViewWithTag(TAG_ICON_3);
			prevImageIcon_3.setImageResource(R.drawable.d_icon_83);
			TextView prevText_3 = (TextView) prev_3.findViewWithTag(TAG_TEXT_3);
			prevText_3.setTextColor(COLOR_UNSELECT);
			break;
		case 4:
			View prev_4 = mIndicators[mCurIndicator];
			ImageView prevImageIcon_4 = (ImageView) prev_4
					.findViewWithTag(TAG_ICON_4);
			prevImageIcon_4.setImageResource(R.drawable.d_icon_89);
			TextView prevText_4 = (TextView) prev_4.findViewWithTag(TAG_TEXT_4);
			prevText_4.setTextColor(COLOR_UNSELECT);
			break;
		}

		switch (which) {
		case 0:
			View cur_0 = mIndicators[which];
			ImageView curImageIcon_0 = (ImageView) cur_0
					.findViewWithTag(TAG_ICON_0);
			curImageIcon_0.setImageResource(R.drawable.d_icon2_80);
			TextView curText_0 = (TextView) cur_0.findViewWithTag(TAG_TEXT_0);
			curText_0.setTextColor(COLOR_SELECT);
			break;
		case 1:
			View cur_1 = mIndicators[which];
			ImageView curImageIcon_1 = (ImageView) cur_1
					.findViewWithTag(TAG_ICON_1);
			curImageIcon_1.setImageResource(R.drawable.d_icon2_77);
			TextView curText_1 = (TextView) cur_1.findViewWithTag(TAG_TEXT_1);
			curText_1.setTextColor(COLOR_SELECT);
			break;
		case 2:
			View cur_2 = mIndicators[which];
			ImageView curImageIcon_2 = (ImageView) cur_2
					.findViewWithTag(TAG_ICON_2);
			curImageIcon_2.setImageResource(R.drawable.d_icon2_86);
			TextView curText_2 = (TextView) cur_2.findViewWithTag(TAG_TEXT_2);
			curText_2.setTextColor(COLOR_SELECT);
			break;
		case 3:
			View cur_3 = mIndicators[which];
			ImageView curImageIcon_3 = (ImageView) cur_3
					.findViewWithTag(TAG_ICON_3);
			curImageIcon_3.setImageResource(R.drawable.d_icon2_83);
			TextView curText_3 = (TextView) cur_3.findViewWithTag(TAG_TEXT_3);
			curText_3.setTextColor(COLOR_SELECT);
			break;
		case 4:
			View cur_4 = mIndicators[which];
			ImageView curImageIcon_4 = (ImageView) cur_4
					.findViewWithTag(TAG_ICON_4);
			curImageIcon_4.setImageResource(R.drawable.d_icon2_89);
			TextView curText_4 = (TextView) cur_4.findViewWithTag(TAG_TEXT_4);
			curText_4.setTextColor(COLOR_SELECT);
			break;

		}
		mCurIndicator = which;
	}

	public void setOnIndicateListener(OnIndicateListener onIndicateListener) {
		this.mOnIndicateListener = onIndicateListener;
	}
	
	/**
	 * A num of zero or less hides the badge and leaves its old text in place. Any which outside
	 * 0..4 is ignored.
	 */
	public void setNum(int which,int num){
		switch(which){
		case 0:
			TextView curText_0 = (TextView) mIndicators[which].findViewWithTag(TAG_NUM_0);
			
			if(num > 0){
				curText_0.setText(""+num);
				curText_0.setVisibility(View.VISIBLE);
			}else{
				curText_0.setVisibility(View.GONE);
			}
			break;
		case 1:
			TextView curText_1 = (TextView) mIndicators[which].findViewWithTag(TAG_NUM_1);
			
			if(num > 0){
				curText_1.setText(""+num);
				curText_1.setVisibility(View.VISIBLE);
			}else{
				curText_1.setVisibility(View.GONE);
			}
			break;
		case 2:
			TextView curText_2 = (TextView) mIndicators[which].findViewWithTag(TAG_NUM_2);
			
			if(num > 0){
				curText_2.setText(""+num);
				curText_2.setVisibility(View.VISIBLE);
			}else{
				curText_2.setVisibility(View.GONE);
			}
			break;
		case 3:
			TextView curText_3 = (TextView) mIndicators[which].findViewWithTag(TAG_NUM_3);
			
			if(num > 0){
				curText_3.setText(""+num);
				curText_3.setVisibility(View.VISIBLE);
			}else{
				curText_3.setVisibility(View.GONE);
			}
			break;
		case 4:
			TextView curText_4 = (TextView) mIndicators[which].findViewWithTag(TAG_NUM_4);
			
			if(num > 0){
				curText_4.setText(""+num);
				curText_4.setVisibility(View.VISIBLE);
			}else{
				curText_4.setVisibility(View.GONE);
			}
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		// With no listener set, clicks do nothing, including the highlight change.
		if (null != mOnIndicateListener) {
			int which = (Integer) v.getTag();
			switch (which) {
			case 0:
				// Tapping the tab that is already selected is ignored. Otherwise the listener is
				// told before the highlight moves.
				if (mCurIndicator != 0) {
					mOnIndicateListener.onIndicate(v , 0);
					setIndicator(0);
				}
				break;
			case 1:
				if (mCurIndicator != 1) {
					mOnIndicateListener.onIndicate(v, 1);
					setIndicator(1);
				}
				break;
			case 2:
				if (mCurIndicator != 2) {
					mOnIndicateListener.onIndicate(v, 2);
					setIndicator(2);
				}
				break;
			case 3:
				if (mCurIndicator != 3) {
					mOnIndicateListener.onIndicate(v, 3);
					setIndicator(3);
				}
				break;
			case 4:
				if (mCurIndicator != 4) {
					mOnIndicateListener.onIndicate(v, 4);
					setIndicator(4);
				}
				break;
			}
		}
	}

	public interface OnIndicateListener {
		public void onIndicate(View v, int which);
	}
}
