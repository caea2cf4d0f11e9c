/*
 * Shows a fixed list of placeholder rows under a title taken from the launching intent. onCreate
 * builds the adapter and an empty list of drawable ids in findView, fills the list with 19 copies
 * of one drawable, then wires the list and the back button. Every row shows that drawable as its
 * image background and the same fixed text. Message 1001 on the public handler shows a toast and
 * appends five more rows.
 */
package com.lorvaren.xuanr_preschooledu_leader.teacherassistant;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;

public class KeHuGuanHuaiInfoActivity extends Activity implements AdapterView.OnItemClickListener {
	
	/**条目列表view*/
	private   XListView xListView;
	
	/**上标题*/
	private TextView   title_tv;
	
	/**返回按钮*/
	private   View  back_btn;

	private   ListViewAdapter mListViewAdapter;
	/**
	 * Drawable resource ids, one per row; its size is the row count.
	 */
	private  ArrayList<Integer>  listViewRes;
	private  SimpleAdapter   mAdapter1;
	private  Handler   mHandler;
	/** 标题 */
	private String titleStr;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assistant_guanhuai_info_list);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		/** 获取传递数据 */
		titleStr = getIntent().getStringExtra("TITLE");
		
		intent  = new  Intent();
		findView() ; //资源加载
		// Runs after findView, which creates listViewRes; the list starts with 19 rows.
		for (int i = 0; i < 19; i++) {
			listViewRes.add(R.drawable.banner_point_06);
		}
		
		setListener();
		// titleStr comes from the "TITLE" extra; when the extra is absent it is null and the title
		// shows empty.
		title_tv.setText(titleStr);
	}
	
	
	private void findView() {
		
		//获取id
		xListView = (XListView) findViewById(R.id.xListView);
	    
		//初始化
		mListViewAdapter = new ListViewAdapter(); 
		listViewRes = new ArrayList<Integer>();
		
		  //标题上的控件处理
		title_tv   =(TextView)findViewById(R.id.title);
		back_btn   =findViewById(R.id.back_btn);
	}
	private  void setListener(){
	  // Both pull gestures are off, so the list holds only the rows added in onCreate and by the
	  // handler.
	  xListView.setPullLoadEnable(false);
	  xListView.setPullRefreshEnable(false);
	  
	  xListView.setAdapter(mListViewAdapter);
	  xListView.setOnItemClickListener(this);
	  
	  // The header back button and the back key both just finish the activity.
	  back_btn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			
		}
	});
		
	}
	
	private  void onLoad() {		
	  //先不管
		
	}
  
	public  Handler  handler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1001 shows a toast, appends five rows and notifies the adapter, so 19 rows
			// become 24; other codes are ignored.
			switch (msg.what) {
			case 1001:
			        Toast.makeText(KeHuGuanHuaiInfoActivity.this, "数据加载完毕!", Toast.LENGTH_SHORT).show();	
			        for (int i = 0; i < 5; i++) {
			        	listViewRes.add(R.drawable.banner_point_06);
					}
			        mListViewAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			
		};
		
	};
    
    

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first back-key event finishes; false is returned for every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 
	}
	
	//*******************************************************************************/  
    
	
	
    
	 
	 

	 private class ListViewAdapter extends BaseAdapter { 
	        private LayoutInflater mInflater; 
	        
	        public ListViewAdapter() {
	            mInflater = LayoutInflater.from(KeHuGuanHuaiInfoActivity.this);
	           
	        }
	      
	        @Override
	        public int getCount() {
	            // Reads listViewRes directly with no copy, so any change to that list needs a
	            // following notifyDataSetChanged, as the handler does.
	            return listViewRes.size();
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
	        	  
	              // New rows inflate asskehu_item_list and cache their views in a holder tag;
	              // recycled rows reuse that tag.
	              if(convertView==null){
	            	                      
	  			 // 获得组件，实例化组件
	  			   convertView =   mInflater.inflate(R.layout.asskehu_item_list,null);
            	
	            	  holder= new  ListViewHolder();
	            	    /*小头像 */
	            	  holder.read_or_not = (ImageView) convertView.findViewById(R.id.read_or_not);
	            	  holder.show_tip = (TextView) convertView.findViewById(R.id.show_tip);
	            	  holder.wenhou = (TextView) convertView.findViewById(R.id.wenhou);
	  		         convertView.setTag(holder);
	  		      
	  		        
	              }else{
	            	  
	            	 holder = (ListViewHolder)convertView.getTag();
	            	 
	              }
	              
	              
	              // The row's drawable id becomes the image's background; the text is the same for
	              // every row and wenhou keeps its inflated content.
	              holder.read_or_not.setBackgroundResource(listViewRes.get(position)); //显示图片
	              holder.show_tip.setText("小花妈妈要过生日了");  //文本
	              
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
