/*
 * Feedback page of the about screen, with its layout inflated once in onCreate and reused by
 * onCreateView. Each press of send reads the stored token again: with a session it sends the text,
 * user id and unit_id through ServerDao, and without one it opens LoginActivity. The listener
 * posts message 1001 on code "0000" so the handler clears the text box, and it shows
 * ERRORDESTRIPTION whatever the code. onDestroy sets the ServerDao exit flag.
 */
package com.lorvaren.xuanr_preschooledu_leader.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.fragment.LazyFragment;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;

import java.util.Map;

public class FeedbackFragment extends LazyFragment{
    
    private View mView;
    
    private EditText suggest_edt;
    
    private Button btn_send;
    
    private ServerDao mServerDao;
    /**
     * A single Intent is reused for every launch of the login screen; setClass fills in its target
     * at each press.
     */
    private Intent mIntent;
    
    private boolean isPrepared;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = new Intent();
        mServerDao = new ServerDao(getActivity(), false);
        findView();
        setListener();
    }

    private void findView() {
        mView = getActivity().getLayoutInflater().inflate(R.layout.feedback, null, false);
        suggest_edt = (EditText) mView.findViewById(R.id.suggest_edt);
        btn_send = (Button) mView.findViewById(R.id.btn_send);
    }

    private void setListener() {
      
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String suggest = suggest_edt.getText().toString();
                
                // The token is read on every press, so a login completed after this fragment was
                // created is seen at the next press.
                Map<String, Object> map = AccessTokenKeeper.readAccessToken(getActivity());
                // A missing or empty SESSION sends the user to the login screen instead of
                // submitting.
                if (!TextUtils.isEmpty((CharSequence) map.get("SESSION"))) {
                    String userId = (String) map.get("USERID");
                    String session = (String) map.get("SESSION");
                    String unitId = (String) map.get("unit_id");
                    // An empty suggestion shows a toast and sends nothing.
                    if(!TextUtils.isEmpty(suggest)){
                        mServerDao.UserLeaderSuggest(userId, session, suggest, unitId, mRequestListener);
                    }else{
                        Toast.makeText(getActivity(), "建议不能为空!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    mIntent.setClass(getActivity(), LoginActivity.class);
                    startActivity(mIntent);
                }
                
            }
        });
       
    }

    /**
     * 服务器请求成功后，执行此监听，handler发消息更改UI
     */
    private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
        @Override
        public void requestListener(Map<String, Object> mMapObj) {
            if (mMapObj.get("ERRORCODE").equals("0000")) {
                // Success clears the text box through mHandler with message 1001, and the server's
                // text is shown whether or not the code was "0000".
                mHandler.sendEmptyMessage(1001);
            }
            String errortext = (String) mMapObj.get("ERRORDESTRIPTION");
            InfoMessage.showMessage(FeedbackFragment.this.getActivity(), errortext, Toast.LENGTH_LONG);
        }
    };

    /**
     * Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
              
                // Message 1001 is the only one handled; it clears the suggestion box after a
                // successful send.
                case 1001:
                    suggest_edt.setText("");
                    break;
            }
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // Loading waits until onCreateView has marked the view prepared and LazyFragment reports
        // the page visible.
        if (!isPrepared || isVisible!=true) {
            return;
        }
     
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ServerDao exit flag is set once the fragment is destroyed, after the superclass
        // teardown.
        mServerDao.setExit(true);
    }
}
