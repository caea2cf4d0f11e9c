/*
 * Fills the first assistant tab with a placeholder: after ViewUtils.inject binds the list and the
 * container from the inflated layout, initView hides the list and appends a text view saying the
 * section is under construction.
 */
package com.lorvaren.xuanr_preschooledu_leader.teacherassistant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 个人助手内部交流fragment
 */
public class TeacherTalkFragment extends Fragment {

	/**
	 * xListView
	 */
	@ViewInject(R.id.xListView)
	private ListView xListView;
	/**
	 * llayout
	 */
	@ViewInject(R.id.llayout)
	private LinearLayout llayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 设置布局
		View rootView = inflater.inflate(R.layout.assitantall_list, container,
				false);
		// 注解ViewUtils
		ViewUtils.inject(this, rootView);
		// 初始化布局
		initView();
		return rootView;
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// Relies on the injection in onCreateView having run, since xListView and llayout are null
		// before it.
		xListView.setVisibility(View.GONE);	
		TextView text = new TextView(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 200 top margin is in pixels, so the gap looks smaller on denser screens.
		lp.setMargins(0, 200, 0, 0);
		text.setLayoutParams(lp);
		text.setText("该栏目正在建设，敬请期待！");
		text.setTextSize(18);
		text.setTextColor(getResources().getColor(R.color.black));
		llayout.addView(text);
		
	}

}
