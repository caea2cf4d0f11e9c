/*
 * Shows a paged list of knowledge entries inside a fragment and opens Baikeinfo for a tapped row.
 * onCreateView sets up the XListView; onActivityCreated then builds the adapter, reads the saved
 * session, user id and unit id and asks ServerDao for page 0. Each load-more asks for the next
 * page, and the reply listener appends rows and posts Handler messages that copy the rows into the
 * adapter and stop the footer spinner.
 */
package com.lorvaren.xuanr_preschooledu_leader.teacherassistant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EducateBaikeFragment  extends  Fragment  implements AdapterView.OnItemClickListener ,XListView.IXListViewListener{
	private   XListView xListView;
	private   ListViewAdapter mListViewAdapter;
	/**
	 * Collects every row received so far, across all pages; element 0 of each row is the entry id
	 * and element 1 the text shown.
	 */
	private  ArrayList<List<String>>  listViewRes;
	/**
	 * Copy of listViewRes made by the adapter's setListRes; getView and onItemClick read only this
	 * copy, and it stays null until the first successful reply.
	 */
	private  ArrayList<List<String>>  listRes;
	private  SimpleAdapter   mAdapter1;
	private  Handler   mHandler;
	
	private Map<String, Object> map;

	private String session;
	private String username;
	private String unit_id;
	/**
	 * Last page requested; raised before each load-more request and lowered again when that
	 * request fails.
	 */
	private int page ;
	private ServerDao mServerDao;
	private Intent intent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		  View  view =inflater.inflate(R.layout.assitantall_list, container, false);
		  //获取控件
		  xListView = (XListView) view.findViewById(R.id.xListView);
		  xListView.setPullLoadEnable(true);
		  // Only the footer's load-more drives paging; pull-to-refresh is off and onRefresh is
		  // empty.
		  xListView.setPullRefreshEnable(false);
		  xListView.setXListViewListener(this);
		return view;	  
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		// initView must run before setListener, because setListener hands mListViewAdapter to the
		// list; the adapter's constructor also calls getActivity(), which returns the host
		// activity by this callback.
		initView();  //初始化数据
		setListener();
		mServerDao =new ServerDao(getActivity(), false);
		
		 //获取参数值
		 intent = new Intent();
		 map = AccessTokenKeeper.readAccessToken(getActivity());
	     session = (String) map.get("SESSION");
		 username=  (String) map.get("USERID");
		 unit_id =  (String) map.get("unit_id");
		 
		 page =0;
		 mServerDao.getTecherKnowledgeListInfo(page+"", unit_id, username, session, mRequestListener);
	}
	

	  
   /**
    * 
    * @Description: 初始化数据
    */
   private  void initView() {
		mListViewAdapter = new ListViewAdapter(); 
		listViewRes = new ArrayList<List<String>>();
	}

	private  void setListener(){
		
		  xListView.setAdapter(mListViewAdapter);
		  xListView.setOnItemClickListener(this);
		  
	}

    
    

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 //要对listRes的条目判断
		 intent.setClass(getActivity(), Baikeinfo.class);
		 // The tapped position is reduced by one before indexing listRes, so position 1 opens the
		 // first row; element 0 of that row becomes the "baikeid" extra.
		 intent.putExtra("baikeid", listRes.get(position-1).get(0));
		 intent.putExtra("type", "baike");
		 startActivity(intent);
		
	}
	
	

	@Override
	public void onRefresh() {
		 
		 
	}

	@Override
	public void onLoadMore() {
		 
		 // Raised before the request: with page at 2 this asks for "3", and if that reply fails
		 // page drops back to 2, so the next pull asks for "3" again.
		 page++;
		 mServerDao.getTecherKnowledgeListInfo(page+"", unit_id, username, session, mRequestListener);		
	}

	
	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		
		@Override
		public void requestListener(Map<String, Object> mapsub) {
			
			// Any reply other than "0000", a null one included, only stops the footer.
			if (mapsub != null && mapsub.get("ERRORCODE").equals("0000")) {
				ArrayList<List<String>>  listViewRess  =
						(ArrayList<List<String>>) mapsub.get("TEACHKNOWLEDGELISTINFO");
				
				// New rows are appended to earlier pages; the adapter sees them only once message
				// 1002 is handled.
				listViewRes.addAll(listViewRess);
				// 1002 is posted before 1001, so the rows are refreshed before the footer stops.
				handler.sendEmptyMessage(1002);
				handler.sendEmptyMessage(1001);

			} else {
				String description = mapsub == null ? null : (String) mapsub.get("ERRORDESTRIPTION");
				 
				// The description is read but not shown. The failed page is asked for again by
				// the next load-more, and the footer is stopped.
				page--;
				handler.sendEmptyMessage(1001);

			}

		
		}
	};
	
	
	
	//********************************************************************/
	
	
	private  Handler  handler =new Handler(){
		// Runs on the thread the Handler was created on, so view updates leave the reply listener
		// here: 1001 stops the footer and header spinners, 1002 pushes the collected rows into the
		// adapter.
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
    
	
	

	 private class ListViewAdapter extends BaseAdapter { 
	        private LayoutInflater mInflater; 
	        
	        /**
	         * Keeps a shallow copy, so rows appended to listViewRes later show up only after the
	         * next call; a null argument leaves the rows unchanged.
	         */
	        public  void setListRes( ArrayList<List<String>>  mlistRes){
	        	if (mlistRes != null) {
					listRes = (ArrayList<List<String>>) mlistRes.clone();
					notifyDataSetChanged();
				}  	
	        }
	        
	        public ListViewAdapter() {
	            mInflater = LayoutInflater.from(getActivity());
	           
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
	        	  
	              // A recycled row already carries its holder as a tag, so the TextView is looked
	              // up only when a new row is inflated.
	              if(convertView==null){
	            	                      
	  			 // 获得组件，实例化组件
	  			   convertView =   mInflater.inflate(R.layout.assbaike_item_list,null);
	            	
	            	  holder= new  ListViewHolder();
	            	  holder.show_tip = (TextView) convertView.findViewById(R.id.show_tip);
	            	 
	  		         convertView.setTag(holder);
	  		      
	  		        
	              }else{
	            	  
	            	 holder = (ListViewHolder)convertView.getTag();
	            	 
	              }
	              
	              holder.show_tip.setText((CharSequence)listRes.get(position).get(1));  //文本
	        
	              return convertView;
	             
	        }

	 }


	    private final class ListViewHolder{
	    	
	        public TextView show_tip; 
	    } 
	 
	 
	 
	 //******************************************************************************/
     @Override
     public void onDestroy() {
 		super.onDestroy();

 		mServerDao.setExit(true);
     }
	 
}
