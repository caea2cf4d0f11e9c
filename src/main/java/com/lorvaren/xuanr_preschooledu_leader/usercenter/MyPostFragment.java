/*
 * Lists the user's posts in an XListView. The list view is inflated once in onCreate and returned
 * from every onCreateView, so it is first detached from any earlier parent. Pull-to-refresh and
 * load-more are turned off; if either callback does run, a message 1001 sent three seconds later
 * stops both indicators. The adapter reads rows from listRes, which setListRes replaces with a
 * copy.
 */
package com.lorvaren.xuanr_preschooledu_leader.usercenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.fragment.LazyFragment;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyPostFragment extends LazyFragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener{

		private View mView;
		private XListView xListView;
		private ListViewAdapter mListViewAdapter;
		private ArrayList<List<String>> listRes;
		private boolean isPrepared;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// findView must come first, because setListener uses the list view and adapter it
			// creates.
			findView();
			setListener();
		}
		/**
		 * 初始化这几个控件
		 */
		private void findView(){
			mView = getActivity().getLayoutInflater().inflate(
		                R.layout.fragment_mynotes, null, false);
			xListView = (XListView) mView.findViewById(R.id.xListView);
			//创建适配器
			mListViewAdapter = new ListViewAdapter();
		}
		
		private void setListener(){
			//禁止XListView加载更多
			xListView.setPullLoadEnable(false);
			//禁止XListView刷新
	        xListView.setPullRefreshEnable(false);
	        //设置XListView监听事件
	        xListView.setXListViewListener(this);
	        //设置适配器
	        xListView.setAdapter(mListViewAdapter);
	        //设置XListView显示的点击事件
	        xListView.setOnItemClickListener(this);
		}
		
		 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                             Bundle savedInstanceState) {
			 
			 // isPrepared is set before lazyLoad runs, so its check sees the view as ready.
			 isPrepared = true; 	
			 lazyLoad();
			 // Attached again by a new pager adapter, the view first leaves its earlier container.
			 if (mView.getParent() != null) {
				 ((ViewGroup) mView.getParent()).removeView(mView);
			 }
	
	        return mView;
	    }
		

		@Override
		protected void lazyLoad() {
			if(isPrepared && !isVisible ){
				
	        }
		}
		
		@Override
		public void onItemClick(AdapterView<?> adpter, View v, int postion, long arg3) {
			
		}

		@Override
		public void onRefresh() {
			// Stops the refresh and load-more indicators after 3000 ms through the handler below;
			// 1001 is the only code the handler acts on.
			handler.sendEmptyMessageDelayed(1001, 3000);
			
		}

		@Override
		public void onLoadMore() {
			handler.sendEmptyMessageDelayed(1001, 3000);
			
		}
		
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1001:
					xListView.stopLoadMore();
					xListView.stopRefresh();
					break;
				default:
					break;
				}
			}
		};
		
		private final class ListViewHolder {
			public TextView item_name;// 帖子标题
			public TextView item_time;// 发帖日期
		}
		/**
		 * ListView的适配器
		 *
		 */
		private class ListViewAdapter extends BaseAdapter {
			private LayoutInflater mInflater;
			public ListViewAdapter() {
				mInflater = LayoutInflater.from(getActivity());
			}
			
			/**
			 * 设置ListView所显示的数据
			 * @param mlistRes 数据
			 */
			public void setListRes(ArrayList<List<String>> mlistRes) {
				if(null != mlistRes){
					// ArrayList.clone makes a shallow copy. Later changes to the caller's outer
					// list leave the rows alone, but the inner lists are shared.
					listRes = (ArrayList<List<String>>) mlistRes.clone();
					//通知ListView数据发生改变
					notifyDataSetChanged();
				}
			}
			@Override
			public int getCount() {
				// Before any data is set, the list shows three rows of the item layout. After that
				// it shows one row per inner list, so an empty list shows none.
				return listRes == null ? 3 : listRes.size();
			}
			@Override
			public Object getItem(int list_id) {
				return null;
			}
			@Override
			public long getItemId(int list_id) {
				return list_id;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ListViewHolder holder = null;
				// A new row inflates the layout once and keeps its two TextViews in a holder
				// stored as the view tag. Recycled rows reuse that holder instead of searching the
				// view again.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.my_post, null);
					holder = new ListViewHolder();
					holder.item_name = (TextView) convertView
							.findViewById(R.id.item_name);//帖子标题
					holder.item_time = (TextView) convertView
							.findViewById(R.id.item_time);//发帖日期
					convertView.setTag(holder);
				} else {
					holder = (ListViewHolder) convertView.getTag();
				}
				return convertView;
			}
			
		}
}
