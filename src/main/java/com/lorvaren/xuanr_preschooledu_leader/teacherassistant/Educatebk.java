/*
 * Shows the same paged list of knowledge entries as a portrait activity and opens Baikeinfo for a
 * tapped row. onCreate builds the adapter and row list in findView, wires the XListView in
 * setListener, reads the saved session, user id and unit id and requests page 0 from ServerDao.
 * Load-more asks for the next page; the reply listener appends rows and posts Handler messages
 * that copy them into the adapter and stop the spinners. A failed reply lowers the page counter
 * and, when the server gives a description, shows it as a toast.
 */
package com.lorvaren.xuanr_preschooledu_leader.teacherassistant;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Educatebk extends Activity implements AdapterView.OnItemClickListener ,XListView.IXListViewListener{

	private   XListView xListView;
	private   ListViewAdapter mListViewAdapter;
	/**
	 * Holds all rows received across pages; element 0 of each row is the entry id, element 1 the
	 * shown text.
	 */
	private  ArrayList<List<String>>  listViewRes;
	/**
	 * The adapter's copy of listViewRes, null until the first successful reply; getView and
	 * onItemClick both index into it.
	 */
	private  ArrayList<List<String>>  listRes;
	private  SimpleAdapter   mAdapter1;
	private  Handler   mHandler;
	
	private Map<String, Object> map;
	/**
	 * Last page requested, starting at 0; raised before each load-more request and lowered when it
	 * fails.
	 */
	private int page = 0;
	private String session;
	private String username;
	private String unit_id;
	private ServerDao mServerDao;
	private Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assitantall_list);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		intent  = new  Intent();
		mServerDao =new ServerDao(this, false);
		// findView creates mListViewAdapter, which setListener then attaches, so these two calls
		// can't swap.
		findView() ; //资源加载
		setListener();
		
		 //获得保留的标识等元素//
		 map = AccessTokenKeeper.readAccessToken(getApplicationContext());
		
		 session = (String) map.get("SESSION");
		 username=  (String) map.get("USERID");
		 unit_id =  (String) map.get("unit_id");
		 
		 mServerDao.getTecherKnowledgeListInfo(page+"", unit_id, username, session, mRequestListener);
	}
	
	
	private void findView() {
		
		//获取id
		xListView = (XListView) findViewById(R.id.xListView);
	    
		//初始化
		mListViewAdapter = new ListViewAdapter(); 
		listViewRes = new ArrayList<List<String>>();
		}
	private  void setListener(){
	  xListView.setPullLoadEnable(true);
	  xListView.setPullRefreshEnable(false);
	  xListView.setAdapter(mListViewAdapter);
	  xListView.setOnItemClickListener(this);
		
	}
	
	private  void onLoad() {		
	  //先不管
		
	}
    
    

 @Override
	
	public void onRefresh() {
		// Pull-to-refresh is disabled in setListener; if it fires, 1001 stops the spinners three
		// seconds later without reloading.
		handler.sendEmptyMessageDelayed(1001, 3000);
		
	}

 @Override
	public void onLoadMore() {
		 
		 page++;
		 // With page at 1 this asks for "2"; if that reply fails, page returns to 1 and the next
		 // pull asks for "2" again.
		 mServerDao.getTecherKnowledgeListInfo(page+"", unit_id, username, session, mRequestListener);
		
	}
    

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first back-key event finishes the activity, so holding the key doesn't repeat
		// it; false is returned for every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 //要对listRes的条目判断
		 intent.setClass(this, Baikeinfo.class);
		 // Position is reduced by one before indexing listRes, so position 1 opens the first row.
		 intent.putExtra("baikeid", listRes.get(position-1).get(0));
		 intent.putExtra("type", "baike");
		 startActivity(intent);
		
	}
	
	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		
		@Override
		public void requestListener(Map<String, Object> mapsub) {
			
			// A null reply or any code other than "0000" takes the failure branch.
			if (mapsub != null && mapsub.get("ERRORCODE").equals("0000")) {
				ArrayList<List<String>>  listViewRess  =
						(ArrayList<List<String>>) mapsub.get("TEACHKNOWLEDGELISTINFO");
				
				listViewRes.addAll(listViewRess);
				handler.sendEmptyMessage(1002);

			} else {
				String destription = mapsub == null ? null : (String) mapsub.get("ERRORDESTRIPTION");
				 
				// The failed page is asked for again by the next load-more.
				page--;
				handler.sendEmptyMessage(1001);
				// A missing description, as with a null reply, skips the toast but still rolls the
				// page back.
				if (destription != null) {
					InfoMessage.showMessage(Educatebk.this, destription, Toast.LENGTH_SHORT);
				}

			}
			 
			
			// Posted after either branch, so the spinners stop after every reply; on success it
			// queues behind 1002, so the rows update first.
			handler.sendEmptyMessage(1001);
		
		}
	};
	
	private  Handler  handler =new Handler(){
		// Handled on the thread that created the Handler: 1001 stops the footer and header
		// spinners, 1002 pushes the collected rows into the adapter.
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case    1001:
					
					   xListView.stopLoadMore();
			           xListView.stopRefresh();//跟上面功能差不多 
			 break;

			case    1002:
				        mListViewAdapter.setListRes(listViewRes);
			 break;

			default:
				break;
			}
		};
	};
	
	
	//*******************************************************************************/  
    
	@Override
	protected void onDestroy() {
			super.onDestroy();
			mServerDao.setExit(true);
    }
	
	 

	 private class ListViewAdapter extends BaseAdapter { 
	        private LayoutInflater mInflater; 
	        
	        /**
	         * Keeps a shallow copy, so rows appended to listViewRes afterwards appear only after
	         * the next call; null input changes nothing.
	         */
	        public  void setListRes( ArrayList<List<String>>  mlistRes){
	        	if (mlistRes != null) {
					listRes = (ArrayList<List<String>>) mlistRes.clone();
					notifyDataSetChanged();
				}  	
	        }
	        
	        public ListViewAdapter() {
	            mInflater = LayoutInflater.from(Educatebk.this);
	           
	        }
	      
	        @Override
	        public int getCount() {
	            return listRes==null?0:listRes.size(); 
	        }

	        @Override
	        public Object getItem(int position) {
	            return null;
	        }

	        @Override
	        public long getItemId(int position) {
	            return position;
	        }     

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	        	  ListViewHolder holder=null;
	        	  
	              if(convertView==null){
	            	                      
	  			 // 获得组件，实例化组件
	  			   convertView =   mInflater.inflate(R.layout.assbaike_item_list,null);
	            	
	            	  holder= new  ListViewHolder();
	            	    /*小头像 */
	            	  holder.read_or_not = (ImageView) convertView.findViewById(R.id.read_or_not);
	            	  holder.show_tip = (TextView) convertView.findViewById(R.id.show_tip);
	            	  holder.wenhou = (TextView) convertView.findViewById(R.id.wenhou);
	  		         convertView.setTag(holder);
	  		      
	  		        
	              }else{
	            	  
	            	 holder = (ListViewHolder)convertView.getTag();
	            	 
	              }
	              
	              // Only the text is bound, from element 1 of the row; read_or_not and wenhou are
	              // looked up but keep their inflated content.
	              holder.show_tip.setText((CharSequence)listRes.get(position).get(1));  //文本
	              
	              return convertView;
	             
	        }

	 }


	    private final class ListViewHolder{
	        public ImageView read_or_not; //要显示的图片
	        public TextView show_tip; 
	        public TextView   wenhou;
	    } 
	 
	 
	 
	 //******************************************************************************/
	
	 
	 
	 
}
