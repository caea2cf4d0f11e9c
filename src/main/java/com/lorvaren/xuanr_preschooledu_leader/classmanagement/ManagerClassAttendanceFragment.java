/*
 * Shows kindergarten-wide attendance. init sends a LEADER-CHILDPARK-KAOQIN request with the stored
 * user, session and unit id, and the refresh button resends the same parameters. When ERRORCODE is
 * "0000", the listener keeps the whole response plus the small, middle and big class lists and
 * posts 1001. setViews then fills the four totals and gives each grid its own MyGridViewAdapter.
 * Each cell shows one class's counts with a header colour chosen by its grid, and tapping a cell
 * opens ManagerClassAttendanceInfoActivity with that class's id.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.widget.NoScrollGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 班级考勤页面
 *
 */

public class ManagerClassAttendanceFragment extends Fragment {
    private com.lorvaren.xuanr_preschooledu_leader.server.ServerDao mServerDao;
    private Map<String, Object> map;
    private String session, userid,unitid;
    /**
     * These fields and the annotated click methods are bound by ViewUtils.inject in onCreateView;
     * before that call they are null.
     */
    @ViewInject(R.id.allNum_tv) private TextView allNum_tv; //总人数
    @ViewInject(R.id.arriveNum_tv) private TextView arriveNum_tv;//到园人数
    @ViewInject(R.id.leaveNum_tv) private TextView leaveNum_tv;//离园人数
    @ViewInject(R.id.atschoolNum_tv) private TextView atschoolNum_tv;//在校人数
    
    @ViewInject(R.id.small_class_gv) private NoScrollGridView small_class_gv;//小班
    @ViewInject(R.id.middle_class_gv) private NoScrollGridView middle_class_gv;//中班
    @ViewInject(R.id.top_class_gv) private NoScrollGridView top_class_gv;//大班 
    /**
     * resMap holds the whole last successful response. parameterMap is built once in init and
     * reused by every refresh.
     */
    private Map<String, Object> resMap,parameterMap;
    private ArrayList<Map<String, Object>> smallClassArray,middleClassArray,topClassArray;

	/**
	 * Message 1001 calls setViews. Any other what, including the 1002 sent on a non-"0000"
	 * response, reaches default and changes nothing on screen.
	 */
	private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
			case 1001:
				setViews();
				break;

			default:
				break;
			}
        } 
    };

    private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void requestListener(Map<String, Object> mMapObj) {

            // All four fields are replaced before posting 1001, so setViews reads the totals and
            // class lists from the same response.
            if (mMapObj.get("ERRORCODE").equals("0000")) {
            	resMap = mMapObj;
            	smallClassArray = (ArrayList<Map<String, Object>>) mMapObj.get("SMALLCLASS");
            	middleClassArray = (ArrayList<Map<String, Object>>) mMapObj.get("MIDDLECLASS");
            	topClassArray = (ArrayList<Map<String, Object>>) mMapObj.get("BIGCLASS");
                handler.sendEmptyMessage(1001);
            } else {
                handler.sendEmptyMessage(1002); 
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        View rootview = inflater.inflate(R.layout.class_attendance, container, false);
        // Injection must run before init so the views and click bindings exist by the time a
        // response or a refresh arrives.
        ViewUtils.inject(this, rootview);
        init(); 
        return rootview;
    }

    protected void setViews() {
    	// Totals are cast to Integer and turned into text by concatenation; a missing key prints
    	// "null" rather than failing.
    	allNum_tv.setText(((Integer) resMap.get("allnum") + "")); // 总人数
    	arriveNum_tv.setText(((Integer) resMap.get("arrivenum") + "")); // 到园人数
    	leaveNum_tv.setText(((Integer) resMap.get("leftnum") + "")); // 离园人数
    	atschoolNum_tv.setText(((Integer) resMap.get("nowat") + "")); // 在园人数
    	
    	// The second argument picks the header colour: 0 for small, 1 for middle, 2 for big
    	// classes.
    	small_class_gv.setAdapter(new MyGridViewAdapter(smallClassArray,0));
    	middle_class_gv.setAdapter(new MyGridViewAdapter(middleClassArray,1));
    	top_class_gv.setAdapter(new MyGridViewAdapter(topClassArray,2));
	}
    
    /**
     * The position indexes the same list field that setViews handed to this grid's adapter, so the
     * id sent matches the tapped cell.
     */
    @OnItemClick(R.id.small_class_gv)
    private void smallOnItemClick(AdapterView<?> parent, View view, int position,long id){
    	Intent intent = new Intent(getActivity(), ManagerClassAttendanceInfoActivity.class);
		intent.putExtra("CLASSID", (String) smallClassArray.get(position).get("id"));
		startActivity(intent);
    }
    
    @OnItemClick(R.id.middle_class_gv)
    private void middleOnItemClick(AdapterView<?> parent, View view, int position,long id){
    	Intent intent = new Intent(getActivity(), ManagerClassAttendanceInfoActivity.class);
		intent.putExtra("CLASSID", (String) middleClassArray.get(position).get("id"));
		startActivity(intent);
    }
    
    @OnItemClick(R.id.top_class_gv)
    private void topOnItemClick(AdapterView<?> parent, View view, int position,long id){
    	Intent intent = new Intent(getActivity(), ManagerClassAttendanceInfoActivity.class);
		intent.putExtra("CLASSID", (String) topClassArray.get(position).get("id"));
		startActivity(intent);
    }
    
    private void init() {
        map = AccessTokenKeeper.readAccessToken(getActivity());

        mServerDao =  new com.lorvaren.xuanr_preschooledu_leader.server.ServerDao(getActivity(),false); 
 
        session = (String) map.get("SESSION");
        userid = (String) map.get("USERID");
        unitid = (String) map.get("unit_id");
        
        // The request is chosen by JUDGEMETHOD; the unit, user and session values come from the
        // stored access token.
        parameterMap = new HashMap<String, Object>();
		parameterMap.put("JUDGEMETHOD", "LEADER-CHILDPARK-KAOQIN");
		parameterMap.put("UNITID", unitid);
		parameterMap.put("USERID", userid);
		parameterMap.put("SESSION", session);
		// log the request without the session token
		Map<String, Object> logMap = new HashMap<String, Object>(parameterMap);
		logMap.remove("SESSION");
		Log.i("INFO", logMap.toString());
		
		mServerDao.ServerRequestCallback(parameterMap, mRequestListener);
    } 

    @OnClick(R.id.refresh_btn)
	private void refreshOnClick(View v) {
		// Resends the parameters captured in init; the session is not re-read from
		// AccessTokenKeeper.
		mServerDao.ServerRequestCallback(parameterMap, mRequestListener);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Flags the ServerDao as exited when the fragment is destroyed.
        mServerDao.setExit(true);
    }
    
    private final class GridViewHolder {
		public TextView item_title ,item_allNum,item_arriveNum,item_leaveNum,item_atschoolNum;
		public ImageView item_img;
		public LinearLayout item_contentLLayout;
		public RelativeLayout item_titleReLayout;
	}
    
    /**
     * One adapter per grade grid. type selects the header colour and picArrayList holds one map
     * per class; a null list shows no cells.
     */
    private class MyGridViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater = LayoutInflater.from(getActivity());
		private ArrayList<Map<String, Object>> picArrayList;
		private int type;

		public MyGridViewAdapter(ArrayList<Map<String, Object>> picArrayList,int type) {
			this.picArrayList = picArrayList;
			this.type = type;
		}

		@Override
		public int getCount() {
			return picArrayList == null ? 0 : picArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			GridViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.class_attendance_gv_item,
						null);
				viewHolder = new GridViewHolder();
				
				viewHolder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				viewHolder.item_title = (TextView) convertView.findViewById(R.id.item_title);
				viewHolder.item_allNum = (TextView) convertView.findViewById(R.id.item_allNum);
				viewHolder.item_arriveNum = (TextView) convertView.findViewById(R.id.item_arriveNum);
				viewHolder.item_leaveNum = (TextView) convertView.findViewById(R.id.item_leaveNum);
				viewHolder.item_atschoolNum = (TextView) convertView.findViewById(R.id.item_atschoolNum);
				viewHolder.item_contentLLayout = (LinearLayout) convertView.findViewById(R.id.item_contentLLayout);
				viewHolder.item_titleReLayout = (RelativeLayout) convertView.findViewById(R.id.item_titleReLayout);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GridViewHolder) convertView.getTag();
			}
			
			// Per-class values are read as Strings, unlike the Integer totals in resMap.
			Map<String, Object> mmap = picArrayList.get(position);
			// 加载图片
			BitmapHelp.getBitmapUtils(getActivity()).display(viewHolder.item_img, (String)mmap.get("pic"));
			
			// 班级名称
			viewHolder.item_title.setText((String)mmap.get("name"));
			// 总人数
			viewHolder.item_allNum.setText((String)mmap.get("num"));
			// 到园人数
			viewHolder.item_arriveNum.setText((String)mmap.get("signupnum"));
			// 离园人数
			viewHolder.item_leaveNum.setText((String)mmap.get("leftnum"));
			// 在校人数
			viewHolder.item_atschoolNum.setText((Integer.parseInt((String)mmap.get("signupnum")) - Integer.parseInt((String)mmap.get("leftnum"))) + "");

			//选择颜色
			switch (type) {
			case 0:
				viewHolder.item_titleReLayout.setBackgroundColor(getResources().getColor(R.color.blue2));
				break;
			case 1:
				viewHolder.item_titleReLayout.setBackgroundColor(getResources().getColor(R.color.blue3));
				break;

			default:
				viewHolder.item_titleReLayout.setBackgroundColor(getResources().getColor(R.color.orange));
				break;
			}
			return convertView;
		}
	}
}
