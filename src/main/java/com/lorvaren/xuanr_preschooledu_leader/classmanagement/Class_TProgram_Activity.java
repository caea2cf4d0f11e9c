/*
 * Shows the teachers of one class, fetched from the server, and opens a teaching-plan screen for
 * the tapped teacher. onCreate injects the layout and annotated views. init then reads the class
 * id from the intent and the session and user id from the saved token, and sends the request. The
 * request listener refills listViewRes and posts message 1002, which copies the rows into the
 * adapter's listRes and redraws the list. Paging and pull-to-refresh are switched off, so the list
 * is requested once per screen.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.app.Activity;
import android.content.Intent;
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
import com.lorvaren.xuanr_preschooledu_leader.teachingprogram.PreTeachingProgramActivity;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**班级教学计划界面**/
@ContentView(R.layout.student_consumed_detail)
public class Class_TProgram_Activity extends Activity {
    private LinearLayout back_btn;
    private ServerDao mServerDao;
    private String classid;// 为班级id
    private Map<String, Object> map;
    private String username, session;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.xl_studemt_detail)
    private XListView xListView;
    /**
     * Filled by the request listener. The adapter never reads it directly; it keeps its own copy
     * in listRes.
     */
    private ArrayList<Map<String, Object>> listViewRes;
    private ListViewAdapter mListViewAdapter;
    private String classId;
    private int page;// 当前页
    /**
     * The adapter's copy of the rows. It stays null until the first successful response, and
     * getCount treats null as an empty list.
     */
    private ArrayList<Map<String, Object>> listRes;
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes 1001 and 1003 only stop the list's loading indicators.
                case 1001:
                    xListView.stopLoadMore();
                    xListView.stopRefresh();
                    break;
                case 1002:
                    // Copies the rows into listRes before redrawing, so a later clear of
                    // listViewRes does not change what is shown.
                    mListViewAdapter.setListRes(listViewRes);
                    xListView.stopLoadMore();
                    xListView.stopRefresh();
                    mListViewAdapter.notifyDataSetChanged();
                    break;
                case 1003:
                    xListView.stopLoadMore();
                    xListView.stopRefresh();
                    break;
            }
        }

        ;
    };
    private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
        @SuppressWarnings("unchecked")
        public void requestListener(Map<String, Object> mapsub) {
            // Cleared first, so an error response leaves the buffer empty. The displayed listRes
            // keeps its last copy because no 1002 is sent in that case.
            listViewRes.clear();
            // ERRORCODE "0000" means success with rows under LIST. "0001" carries a description to
            // show as a toast. Any other code, or a null map, only clears the buffer.
            if (mapsub != null && "0000".equals(mapsub.get("ERRORCODE"))) {
                Log.e("taot", "requestListener: "+mapsub);
                List<Map<String, Object>> tempLists = (List<Map<String, Object>>) mapsub.get("LIST");
                listViewRes.addAll(tempLists);
                // The handler was created on the main thread, so the adapter update runs there.
                handler.sendEmptyMessage(1002);
            } else if (mapsub!=null&&"0001".equals(mapsub.get("ERRORCODE"))) {
                String destription = (String) mapsub.get("ERRORDESTRIPTION");
                if (destription != null) {
                    InfoMessage.showMessage(Class_TProgram_Activity.this, destription, Toast.LENGTH_SHORT);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Injection sets the layout named in @ContentView and fills title and xListView. It must
        // run before init, which uses both.
        ViewUtils.inject(this);
        init();
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //跳转到班级计划详情
                Intent intent = new Intent(getApplicationContext(), PreTeachingProgramActivity.class);

                intent.putExtra("CLASS_ID", classId);
                // The click position is one ahead of the row index, so position 1 opens the first
                // teacher.
                Map<String, Object> map=listRes.get(position - 1);
                // teacherId is sent as text under both TEACHER_ID and id. A missing value becomes
                // the string "null".
                intent.putExtra("TEACHER_ID", map.get("teacherId")+"");
                intent.putExtra("id", map.get("teacherId")+"");
                intent.putExtra("TITLE", (String) map.get("teacherName"));
                Log.e("taozz","teacherId:CLASS_ID "+map.get("teacherId")+classId);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void init() {
        classId = getIntent().getStringExtra("classId");// 为班级的id
        mServerDao = new ServerDao(this,false);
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
        title.setText("班级教学活动");// 标题
        mListViewAdapter = new ListViewAdapter();
        // Created before the request is sent, because the listener clears it on every response.
        listViewRes = new ArrayList<Map<String, Object>>();
        xListView.setAdapter(mListViewAdapter);
        mServerDao.leaderTeacherList(username, session, classId, mRequestListener);// 获取各班教师计划
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the screen. False is returned in every case, so the key is
        // never reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //设置退出
        mServerDao.setExit(true);
    }

    /**
     * Caches the row's views so a recycled row skips the findViewById lookups.
     */
    private final class ListViewHolder {
        public TextView tvTime;// 教师
        public TextView tvAgree;
        public TextView tvRefuse;
        public View view1;
        public View view2;
    }

    /**
     * 自定义viewAdapter
     */
    private class ListViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ListViewAdapter() {
            mInflater = LayoutInflater.from(Class_TProgram_Activity.this);
        }

        @SuppressWarnings("unchecked")
        public void setListRes(ArrayList<Map<String, Object>> mlistRes) {
            if (mlistRes != null) {
                // This is a shallow copy: the list is new, but the row maps are shared with
                // listViewRes.
                listRes = (ArrayList<Map<String, Object>>) mlistRes.clone();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return listRes == null ? 0 : listRes.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position. The click handler reads listRes directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.consumed_detai_item,
                        null);
                viewHolder = new ListViewHolder();
                viewHolder.tvTime = (TextView) convertView
                        .findViewById(R.id.tv_time);
                viewHolder.tvAgree = (TextView) convertView
                        .findViewById(R.id.tv_agree);
                viewHolder.tvRefuse = (TextView) convertView
                        .findViewById(R.id.tv_refuse);
                viewHolder.view1 = convertView.findViewById(R.id.view1);
                viewHolder.view2 = convertView.findViewById(R.id.view2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ListViewHolder) convertView.getTag();
            }
            // Only the teacher name is filled in. The other four views of the row layout are
            // hidden on every bind.
            Map<String, Object> map = listRes.get(position);
            viewHolder.tvTime.setText("教师名称:" + map.get("teacherName"));
            viewHolder.view1.setVisibility(View.GONE);
            viewHolder.view2.setVisibility(View.GONE);
            viewHolder.tvAgree.setVisibility(View.GONE);
            viewHolder.tvRefuse.setVisibility(View.GONE);
            return convertView;
        }

    }
}
