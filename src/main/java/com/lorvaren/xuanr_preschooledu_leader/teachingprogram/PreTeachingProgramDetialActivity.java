/*
 * Shows the teaching activities recorded for one class, teacher and time as a list. init reads the
 * time, class id and teacher id from the launching intent and the user id and session from the
 * stored token, then asks ServerDao for the details. The request listener appends the returned
 * LIST rows to listViewRes and posts message 1002. The handler then gives the adapter a copy and
 * redraws the XListView. Pull-to-refresh and load-more are switched off, so the data comes from
 * the request sent in init, and onDestroy sets the ServerDao exit flag.
 */
package com.lorvaren.xuanr_preschooledu_leader.teachingprogram;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.preteachingprogramdetial)
public class PreTeachingProgramDetialActivity extends Activity {
    @ViewInject(R.id.title)
    private TextView       title;
    private LinearLayout   back_btn;
    @ViewInject(R.id.xl_studemt_detail)
    private XListView      xListView;
    private ListViewAdapter mListViewAdapter;
    /**
     * listViewRes gathers the rows returned by the server, while listRes is the adapter's own
     * copy, taken in setListRes, which getCount and getView read.
     */
    private ArrayList<List<String>> listRes, listViewRes;
    private String classid, username, time, session, TEACHER_ID;
    private Map<String, Object> map;
    private ServerDao mServerDao;
    /**
     * The handler is built while the activity is constructed, so it runs on the looper of that
     * thread; the request listener changes the list only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                	xListView.stopLoadMore();
    				xListView.stopRefresh();
                    break;
                // Message 1002 follows new rows reaching listViewRes: the adapter takes a copy,
                // both pull indicators stop and the list redraws.
                case 1002:
                    mListViewAdapter.setListRes(listViewRes);
                    xListView.stopLoadMore();
    				xListView.stopRefresh();
                    mListViewAdapter.notifyDataSetChanged();
                    break;
                case 1003:
    				xListView.stopLoadMore();
    				xListView.stopRefresh();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Injection must come before init, because init uses title and xListView, which only
        // injection fills.
        ViewUtils.inject(this);
        init();
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
             
            }
        });
    }

    /**
     * 初始化数据和控件，并请求详情
     */
    private void init() {
    	// These three extras from the caller are passed unchanged to the detail request at the end
    	// of init.
    	time=getIntent().getStringExtra("time");
    	classid=getIntent().getStringExtra("CLASS_ID");
    	TEACHER_ID=getIntent().getStringExtra("TEACHER_ID");
        mServerDao = new ServerDao(this, false);
        // The stored token map supplies the SESSION and USERID values that every request here
        // sends.
        map = AccessTokenKeeper.readAccessToken(getApplicationContext());
        session = (String) map.get("SESSION");
        username = (String) map.get("USERID");
        back_btn = (LinearLayout) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("班级教学活动详情");
        mListViewAdapter = new ListViewAdapter();
        // The row list must exist before the request is sent, so the listener has a list to append
        // to.
        listViewRes = new ArrayList<List<String>>();
        xListView.setAdapter(mListViewAdapter);
        Log.e("tao","init: /"+username+"/"+classid+"/"+time);
       mServerDao.teacherParkplanDetail(username,session,classid,time,TEACHER_ID,mRequestListener);
    }

    /**
     * 服务器请求成功后，执行此监听，handler发消息更改UI
     */
    private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void requestListener(Map<String, Object> mapsub) {
        	Log.e("taox","mapsub: "+mapsub);
            // ERRORCODE "0000" means success: rows are appended, not replacing earlier ones, and
            // the UI change goes through the handler. "0001" shows ERRORDESTRIPTION briefly when
            // it is present. A null map or any other code changes nothing.
            if (mapsub!=null&&"0000".equals(mapsub.get("ERRORCODE"))) {
                List<List<String>> tempLists = (List<List<String>>) mapsub.get("LIST");
                listViewRes.addAll(tempLists);
                handler.sendEmptyMessage(1002);
            }else if (mapsub!=null&&mapsub.get("ERRORCODE").equals("0001")){
                String destription = (String) mapsub.get("ERRORDESTRIPTION");
                if (destription != null) {
                    InfoMessage.showMessage(PreTeachingProgramDetialActivity.this,destription, Toast.LENGTH_SHORT);
                }
            }
        }
    };
    /**
     * Caches a row's four TextViews so that recycled rows skip the findViewById lookups.
     */
    private final class ListViewHolder {
        public TextView tvName,tvContent,tvTname,tvTime;
    }
    private class ListViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ListViewAdapter() {
            mInflater = LayoutInflater.from(PreTeachingProgramDetialActivity.this);
        }

        /**
         * The argument is copied shallowly, so later additions to listViewRes stay hidden until
         * the next call; a null argument keeps the old rows.
         */
        public void setListRes(ArrayList<List<String>> mlistRes) {
            if (mlistRes != null) {
               listRes = (ArrayList<List<String>>)mlistRes.clone();
               notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // The list shows zero rows until setListRes has been called once.
            return listRes == null ? 0 : listRes.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ListViewHolder viewHolder;
            // A new row inflates the item layout and stores its holder as the view tag, and a
            // recycled row reads the holder back from that tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.huodon_detai_item, null);
                viewHolder = new ListViewHolder();
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.tvTname = (TextView) convertView.findViewById(R.id.tv_tname);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ListViewHolder) convertView.getTag();
            }
            Map<String, Object> map = (Map<String, Object>)listRes.get(position);
             String a;
            // A "type" of "1" labels the row as a teaching activity and any other value as an
            // outdoor game, so subjectName "Art" with type "1" shows "Art-教学活动".
            if (map.get("type").equals("1")){
                a = "教学活动";
            }else {
                a = "户外游戏";
            }
            viewHolder.tvName.setText(map.get("subjectName")+"-"+a);
            // Concatenating with an empty string turns any stored value into text for the
            // TextView.
            viewHolder.tvContent.setText(""+map.get("content"));
            viewHolder.tvTname.setText(""+map.get("teacherName"));
            // The time shows as start and end joined by a dash, for example "08:00-09:00".
            viewHolder.tvTime.setText(map.get("startTime")+"-"+map.get("endTime"));
            return convertView;
        }
    }
    
   

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 返回键响应
        // Only the first back press (repeat count 0) closes the screen, so repeats from a held key
        // are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                finish();
            }
          
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ServerDao exit flag is set after the superclass teardown.
        mServerDao.setExit(true);
    }
}
