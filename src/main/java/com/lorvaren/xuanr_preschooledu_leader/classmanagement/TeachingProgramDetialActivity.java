/*
 * Shows the details of one teaching plan. onCreate reads the class name, time, titles and plan ID
 * from the launching Intent, and the user ID and session from AccessTokenKeeper. It fills the
 * header TextViews, then asks ServerDao for the plan's detail entries. mRequestListener stores the
 * returned list in listViewRes and posts message 1001 to handler, whose handleMessage calls
 * initView to build the goal, content and extension views from that list. The back button finishes
 * the activity, and onDestroy calls setExit(true) on the same ServerDao.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;

import java.util.ArrayList;
import java.util.Map;

/**
 * 具体计划详情
 *
 */
public class TeachingProgramDetialActivity extends Activity{
      private View backBtn;
      private TextView className_tv,classTime_tv,title_tv,itemtitle_tv;//班级名称；班级安排的时间；计划标题
      private LinearLayout layout_content,layout_goal;
      /**
       * Screen density used to turn dp margins into pixels in initView, e.g. 38dp at density 2.0
       * becomes 76px.
       */
      private float density;
      private TextView ed_TextView;
      private String id,item_title,session,username,className,classTime,titleStr;
      /**
       * Detail entries from the server, each starting with a two-character tag (O0, C0 or E0) that
       * initView uses to route it; null until a request succeeds.
       */
      private ArrayList<String> listViewRes;
      private Map<String, Object> map;
      private ServerDao mServerDao;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.manager_teacherprogramdetial);
        id = getIntent().getStringExtra("ID");
        className = getIntent().getStringExtra("ClassName");
        classTime = getIntent().getStringExtra("ClassTime");
        item_title = getIntent().getStringExtra("item_title");
        titleStr = getIntent().getStringExtra("TITLE");
        density = getResources().getDisplayMetrics().density;
        map = AccessTokenKeeper.readAccessToken(this);
        // The stored token map supplies the USERID and SESSION that the detail request sends along
        // with the plan ID.
        username = (String) map.get("USERID");
        session = (String) map.get("SESSION");
        mServerDao = new ServerDao(this, false);
        // Views must be bound before the setText calls below and before the request whose result
        // is rendered into them.
        findView();
        setListener();
        
        className_tv.setText(className);
        classTime_tv.setText(classTime);
        title_tv.setText(titleStr);
        itemtitle_tv.setText(item_title);
        mServerDao.GetTeacherPlanMoreInfo(username,session,id,mRequestListener);
    }

    private void findView() {
    	layout_content = (LinearLayout)findViewById(R.id.layout_content);
    	layout_goal = (LinearLayout)findViewById(R.id.layout_goal);
    	ed_TextView = (TextView)findViewById(R.id.ed_TextView);
    	className_tv = (TextView)findViewById(R.id.className_tv);
    	classTime_tv = (TextView)findViewById(R.id.classTime_tv);
    	title_tv = (TextView)findViewById(R.id.title);
    	itemtitle_tv = (TextView)findViewById(R.id.item_title);
    	backBtn = findViewById(R.id.back_btn);
    }
    private void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
	}
    
    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity, the UI
     * thread. Only what 1001 is handled; other messages are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                	initView();
                    break;
            }
        };
    };
    
    private void initView() {
    
    	boolean isfirst = true;
    	// Entries are handled in list order, and text is taken after a fixed prefix, so each entry
    	// must be at least 3 characters long (4 for E0) or substring throws.
    	for(int i=0;i<listViewRes.size();i++){
    		
    		if("O0".equals(listViewRes.get(i).substring(0,2))){
    			//教育目标
    			TextView textView = new TextView(this);
    			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only the first O0 entry gets the 38dp right margin: isfirst starts true, the
                // inner test takes the else branch and sets it false, so later goals skip this
                // block.
                if(isfirst){
                	lp.setMargins(0, 0,(int)(38*density), 0);
    			    if(!isfirst){
    			    	isfirst = true;
    			    }else{
    			    	isfirst = false;
    			    }
                }
    			textView.setLayoutParams(lp);
    			textView.setTextColor(getResources().getColor(R.color.black2));
    			textView.setTextSize(14);
    			textView.setText(listViewRes.get(i).substring(3));
    			layout_goal.addView(textView);
    			
    		}else if("C0".equals(listViewRes.get(i).substring(0,2))){
    			//教育建议与指导、师生互动、教育评价、教育反思
    			TextView textView = new TextView(this);
    			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each content line gets a 10dp bottom margin, and the lines stack in
                // layout_content in list order.
                lp.setMargins(0, 0,0,(int)(10*density));
    			textView.setLayoutParams(lp);
    			textView.setTextColor(getResources().getColor(R.color.black2));
    			textView.setTextSize(14);
    			textView.setText(listViewRes.get(i).substring(3));
    			layout_content.addView(textView);
    			
    		}else if("E0".equals(listViewRes.get(i).substring(0,2))){
    			//课后延伸
    			ed_TextView.setText(changeTextStyle("课后延伸："+listViewRes.get(i).substring(4), 0, 5));
    		}
    	}
	}
    
    /**
     * Returns strs with characters begin to end-1 coloured blue and sized 16dp, because the true
     * flag makes the size density-independent; the rest keeps the TextView's own style.
     */
    private SpannableStringBuilder changeTextStyle(String strs,int begin,int end) {
        SpannableStringBuilder style = new SpannableStringBuilder(strs);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.blue)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new AbsoluteSizeSpan(16, true), begin,
                end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }
   
    private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {

        public void requestListener(Map<String, Object> mMapObj) {
            // ERRORCODE must be present, and 0000 means success; the list is assigned before the
            // message is sent, so initView, run through handler, sees it.
            if (mMapObj.get("ERRORCODE").equals("0000")) {
                listViewRes = (ArrayList<String>) mMapObj
                        .get("TEACHERPLANMOREINFO");
                handler.sendEmptyMessage(1001);
            } else if (mMapObj.get("ERRORCODE").equals(
                    "0001")) {
                String errortext = (String) mMapObj
                        .get("ERRORDESTRIPTION");
                InfoMessage.showMessage(TeachingProgramDetialActivity.this, errortext, Toast.LENGTH_LONG);
            } else if (mMapObj.get("ERRORCODE").equals(
                    "0002")) {
                String errortext = (String) mMapObj
                        .get("ERRORDESTRIPTION");
                InfoMessage.showMessage(TeachingProgramDetialActivity.this, errortext, Toast.LENGTH_LONG);
            }
        }
    };
    
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Marks mServerDao as exiting when the activity is destroyed.
	        mServerDao.setExit(true);
	    }
}
