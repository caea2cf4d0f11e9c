package com.lorvaren.xuanr_preschooledu_leader.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.MessageDetails;
import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.centerdynamic.CentreNoticeDetailActivity;
import com.lorvaren.xuanr_preschooledu_leader.db.DbMessageDao;
import com.lorvaren.xuanr_preschooledu_leader.entities.PushMessage;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists push messages stored in the local database. It reports the unread count to the host
 * activity and refreshes the list when the "msg-action-name" broadcast arrives.
 */
public class MessageFragment extends LazyFragment implements
        View.OnClickListener, XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    private boolean isPrepared;
    private View mView;

    private OnMessageNumChangeListener mOnMessageNumChangeListener;

    private List<PushMessage> jsonArray;
    private ArrayList<List<String>> listRes;
    private ListViewAdapter mListViewAdapter;

    private XListView xListView;

    /**
     * All list and count updates are funnelled through this handler, so the receiver and item
     * clicks share one reload path.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    // Ends the pull animations that onRefresh and onLoadMore delay by 3 seconds.
                    // Both pulls are disabled in setListener.
                    xListView.stopLoadMore();
                    xListView.stopRefresh();
                    break;
                case 1002:
                    // Reloads the list from the database and recounts messages in state "0". The
                    // rows and onItemClick treat state "0" as unread.
                    jsonArray = DbMessageDao.getInstance(getActivity()).getMessagesByType("0","1");
                    mOnMessageNumChangeListener.onMessageNumChangeListener(DbMessageDao.getInstance(getActivity()).getMessagesByTypeAndState("0", "1", "0").size());
                    mListViewAdapter.notifyDataSetChanged();
                    break;

            }
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("msg-action-name".equals(action)) {
                handler.sendEmptyMessage(1002);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered against the activity here and unregistered in onDestroy, so the two calls
        // must stay paired.
        registerBoradcastReceiver();

        jsonArray = DbMessageDao.getInstance(getActivity()).getMessagesByType("0", "1");

        // The view is inflated here rather than in onCreateView, so it is built once and the same
        // mView is returned each time.
        findView();
        setListener();

        // This works because onAttach runs before onCreate and has already set the listener.
        mOnMessageNumChangeListener.onMessageNumChangeListener(DbMessageDao.getInstance(getActivity()).getMessagesByTypeAndState("0", "1", "0").size());
    }

    private void findView() {
        mView = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_message, null, false);

        xListView = (XListView) mView.findViewById(R.id.xListView);

        mListViewAdapter = new ListViewAdapter();

    }

    private void setListener() {
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAdapter(mListViewAdapter);
        xListView.setOnItemClickListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isPrepared = true;
        lazyLoad();
        return mView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void lazyLoad() {
        // Runs only after the view exists and the fragment is visible. There is no further work
        // past the guard.
        if (!isPrepared || !isVisible) {
            return;
        }

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnMessageNumChangeListener, otherwise attaching
            // fails.
            mOnMessageNumChangeListener = (OnMessageNumChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnMessageNumChangeListener");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The list reports one leading row before the data, so position 1 maps to jsonArray index
        // 0.
        PushMessage pushMessage = jsonArray.get(position - 1);

        Intent intent;
        // Type "0" opens the full message with its fields as extras. Any other type opens the
        // notice screen, with comefrom passed as the "id" extra.
        if("0".equals(pushMessage.type)){
            intent = new Intent(getActivity(),MessageDetails.class);
            intent.putExtra("TITLE",pushMessage.title);
            intent.putExtra("TIME",pushMessage.datetime);
            intent.putExtra("ADDRESS",pushMessage.comefrom);
            intent.putExtra("CONTENT",pushMessage.content);
        }else {
            intent = new Intent(getActivity(),CentreNoticeDetailActivity.class);
            intent.putExtra("id", pushMessage.comefrom);
        }
        startActivity(intent);

        // Marks the message read, saves it, and triggers a reload so the unread dot and the count
        // update.
        pushMessage.state = "1";
        DbMessageDao.getInstance(getActivity()).updateMessage(pushMessage);
        handler.sendEmptyMessage(1002);
    }

    @Override
    public void onRefresh() {
        handler.sendEmptyMessageDelayed(1001, 3000);
    }

    @Override
    public void onLoadMore() {
        handler.sendEmptyMessageDelayed(1001, 3000);
    }

    protected void registerBoradcastReceiver() {

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("msg-action-name");
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    private class ListViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ListViewAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            // Returns 0 while the list is null, so the adapter tolerates a list not yet loaded.
            return jsonArray == null ? 0 : jsonArray.size();
        }

        @Override
        public Object getItem(int position) {
            // Always null; rows read jsonArray directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.message_list_item,
                        null);
                viewHolder = new ListViewHolder();

                viewHolder.item_img = (ImageView) convertView
                        .findViewById(R.id.item_img);
                viewHolder.item_sign = (ImageView) convertView
                        .findViewById(R.id.item_sign);
                viewHolder.item_title = (TextView) convertView
                        .findViewById(R.id.item_title);
                viewHolder.item_content = (TextView) convertView
                        .findViewById(R.id.item_content);
                viewHolder.item_time = (TextView) convertView
                        .findViewById(R.id.item_time);
                viewHolder.item_from = (TextView) convertView
                        .findViewById(R.id.item_from);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ListViewHolder) convertView.getTag();
            }

            PushMessage pushMessage = jsonArray.get(position);

            BitmapHelp.getBitmapUtils(getActivity()).display(
                    viewHolder.item_img,
                    pushMessage.imgurl);

            viewHolder.item_title.setText(pushMessage.title);
            viewHolder.item_content.setText(pushMessage.content);
            viewHolder.item_time.setText(pushMessage.datetime);

            // A recycled row may come from either type or either state, so each branch sets
            // visibility explicitly.
            if("0".equals(pushMessage.type)){
                viewHolder.item_from.setText("来自："+pushMessage.comefrom);
                viewHolder.item_from.setVisibility(View.VISIBLE);
            }else {
                viewHolder.item_from.setVisibility(View.GONE);
            }



            if ("0".equals(pushMessage.state)) {
                viewHolder.item_sign.setVisibility(View.VISIBLE);
            } else {
                viewHolder.item_sign.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    public interface OnMessageNumChangeListener {
        void onMessageNumChangeListener(int num);
    }

    private final class ListViewHolder {
        public ImageView item_img;
        public ImageView item_sign;
        public TextView item_title;
        public TextView item_time;
        public TextView item_content;
        public TextView item_from;
    }
}
