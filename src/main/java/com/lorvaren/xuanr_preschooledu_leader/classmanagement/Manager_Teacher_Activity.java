/*
 * Lists a teacher's teaching plans page by page and opens TeachingProgramDetialActivity for the
 * tapped plan. onCreate injects the layout and views and reads the title and teacher id from the
 * launching intent, then initView sets up the list and requests page 0; onLoadMore requests later
 * pages. Replies are appended to listViewRes and pushed to the adapter through mHandler, and every
 * reply, good or bad, ends the loading state.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The layout comes from this annotation; ViewUtils.inject in onCreate binds it together with the
 * annotated fields and handlers below.
 */
@ContentView(R.layout.manager_teacher_activity)
public class Manager_Teacher_Activity extends Activity implements XListView.IXListViewListener {

    @ViewInject(R.id.back_btn)
    private LinearLayout back_btn;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.xListView)
    private XListView xListView;

    private ServerDao mServerDao;

    private ListViewAdapter mListViewAdapter;

    /**
     * All plans received so far, across pages.
     */
    private ArrayList<List<Object>> listViewRes;
    /**
     * The adapter's copy of the plans. In a plan row, index 0 is the plan id, 1 the year followed
     * by the month, 2 the week number, 4 and 5 the start and end times, and 6 the class name.
     */
    private ArrayList<List<Object>> listRes;

    private Intent intent;

    private String userId;
    private Map<String, Object> map;
    private String session;
    private String teacherid;
    private String titleStr;
    /**
     * Zero-based page number, sent as a string.
     */
    private int pages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must run before initView, which uses the injected title and list views.
        ViewUtils.inject(this);

        titleStr = getIntent().getStringExtra("TITLE");
        teacherid = getIntent().getStringExtra("id");
        initView();
    }

    private void initView() {
        title_tv.setText(titleStr);
        mListViewAdapter = new ListViewAdapter();
        listViewRes = new ArrayList<>();
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAdapter(mListViewAdapter);

        mServerDao = new ServerDao(this, false);
        intent = new Intent();
        map = AccessTokenKeeper.readAccessToken(this);
        session = (String) map.get("SESSION");
        userId = (String) map.get("USERID");
        pages = 0;
        mServerDao.getTeacherPlanListInfo(userId, session, teacherid, pages + "", mRequestListener);
    }


    @OnClick(R.id.back_btn)
    private void backOnClickListener(View view) {
        finish();
    }

    @OnItemClick(R.id.xListView)
    private void xListViewOnItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of listRes, so position - 1 is the tapped plan. The first
        // four characters of index 1 are the year and the rest are the month.
        String year = ((String) listRes.get(position - 1).get(1)).substring(0, 4);
        String month = ((String) listRes.get(position - 1).get(1)).substring(4);
        String weekNum = (String) listRes.get(position - 1).get(2);
        String className = (String) listRes.get(position - 1).get(6);
        intent.setClass(this, TeachingProgramDetialActivity.class);
        intent.putExtra("ID", (String) listRes.get(position - 1).get(0));
        intent.putExtra("ClassName", className);

        String time = (String) listRes.get(position - 1).get(4);
        String time2 = (String) listRes.get(position - 1).get(5);
        // Turns two compact times into a range: "0830" and "0930" become "08:30-09:30". Each time
        // needs at least two characters.
        String time_huanhang = time.substring(0, 2) + ":" + time.substring(2) + "-" + time2.substring(0, 2) + ":" + time2.substring(2);
        intent.putExtra("ClassTime", time_huanhang);
        intent.putExtra("TITLE", titleStr);
        // The detail title is built the same way as the row title in getView.
        intent.putExtra("item_title", year + "年" + month + "月第" + weekNum + "周" + className + "教学计划");
        startActivity(intent);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The page is raised first, so the first load-more asks for page 1.
        pages++;
        mServerDao.getTeacherPlanListInfo(userId, session, teacherid, pages + "", mRequestListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mServerDao.setExit(true);
    }


    private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void requestListener(Map<String, Object> mMapObj) {
            // Only code "0000" is success; other replies show the server's error text as a long
            // toast.
            if (mMapObj.get("ERRORCODE").equals("0000")) {
                ArrayList<List<Object>> listViewRes2 = (ArrayList<List<Object>>) mMapObj.get("TEACHERPLANLISTINFO");
                listViewRes.addAll(listViewRes2);
                mHandler.sendEmptyMessage(1001);
            } else {
                String errortext = (String) mMapObj.get("ERRORDESTRIPTION");
                InfoMessage.showMessage(Manager_Teacher_Activity.this, errortext, Toast.LENGTH_LONG);
            }
            // Sent on both paths so the load-more indicator always stops.
            mHandler.sendEmptyMessage(1002);
        }
    };

    /**
     * Runs list updates on the thread that created the activity, in the order the callback sends
     * them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    mListViewAdapter.setListRes(listViewRes);
                    break;
                case 1002:
                    xListView.stopLoadMore();
                    xListView.stopRefresh();
                    break;
            }
        }
    };

    // 教学计划列表项的控件
    private final class ListViewHolder {
        public TextView item_title;
    }

    private class ListViewAdapter extends BaseAdapter {

        private LayoutInflater mInflater = LayoutInflater.from(Manager_Teacher_Activity.this);

        /**
         * Keeps a shallow clone, so later additions to listViewRes appear only after the next 1001
         * message.
         */
        public void setListRes(ArrayList<List<Object>> mlistRes) {
            if (mlistRes != null) {
                listRes = (ArrayList<List<Object>>) mlistRes.clone();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return listRes == null ? 0 : listRes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 显示所有数据的Item
            ListViewHolder mListViewHolder;
            // Rows are reused with their holder, so the title view is looked up only once per
            // view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.teacher_program_item, null);
                mListViewHolder = new ListViewHolder();
                mListViewHolder.item_title = (TextView) convertView.findViewById(R.id.item_title);

                convertView.setTag(mListViewHolder);
            } else {
                mListViewHolder = (ListViewHolder) convertView.getTag();
            }
            // The row title is read from the year and month, week number and class name; index 1
            // must have at least four characters.
            String year = ((String) listRes.get(position).get(1)).substring(0, 4);
            String month = ((String) listRes.get(position).get(1)).substring(4);
            String weekNum = (String) listRes.get(position).get(2);
            String className = (String) listRes.get(position).get(6);
            mListViewHolder.item_title.setText(year + "年" + month + "月第" + weekNum + "周" + className + "教学计划");
            return convertView;
        }
    }


}
