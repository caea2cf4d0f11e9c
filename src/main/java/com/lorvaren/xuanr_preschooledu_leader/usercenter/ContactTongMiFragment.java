/*
 * Static contact-us page for the about screen. The layout is inflated once in onCreate, and the
 * same view is returned from every onCreateView call. lazyLoad only checks that the view is
 * prepared and the page is visible, and does nothing more.
 */
package com.lorvaren.xuanr_preschooledu_leader.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.fragment.LazyFragment;

/**
 * 联系我们
 *
 */
public class ContactTongMiFragment extends LazyFragment{

    private View mView;
    private boolean isPrepared;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		setListener();
	}
	
	private void findView(){
		// The view is inflated with no parent and kept in mView, so it outlives each onCreateView
		// call.
		mView = getActivity().getLayoutInflater()
				.inflate(R.layout.fragment_about_lianxi, null, false);
	}
	
	private void setListener(){
		
	}
	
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
        // isVisible comes from LazyFragment; both conditions must hold before any loading would
        // run.
        if (!isPrepared || isVisible!=true) {
            return;
        }
    }
}
