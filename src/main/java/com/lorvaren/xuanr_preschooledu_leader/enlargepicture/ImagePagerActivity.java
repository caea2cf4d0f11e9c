/*
 * Shows a set of image URLs as swipeable full-screen pages, starting at a given index and closing
 * when any image is tapped. onCreate reads the URL list and the start index from the launching
 * intent. The inner adapter creates one ImageView per page and loads its URL through BitmapHelp. A
 * "current/total" indicator is refreshed from the page listener, and once more after the start
 * page is set.
 */
package com.lorvaren.xuanr_preschooledu_leader.enlargepicture;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;

import java.util.ArrayList;

/**
 * 查看大图：按 image_urls 翻页，从 image_index 张开始，点击图片关闭
 */
public class ImagePagerActivity extends Activity {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ArrayList<String> urls;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		// urls backs getCount, instantiateItem and showIndicator, so it must be set before the
		// adapter is attached.
		urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		pager.setCurrentItem(index);
		// setCurrentItem(0) on a new pager is not a page change and fires no onPageSelected, so
		// this explicit call is what fills the indicator for the start page.
		showIndicator(index);
	}

	/**
	 * Turns the 0-based position into 1-based text, e.g. position 2 of 5 URLs shows "3/5".
	 */
	private void showIndicator(int position) {
		indicator.setText((position + 1) + "/" + urls.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView that instantiateItem returns, so a plain
			// identity check matches view to page.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImagePagerActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			BitmapHelp.getBitmapUtils(ImagePagerActivity.this).display(image, urls.get(position));
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The view is added to the container here and removed again only in destroyItem, so
			// each page holds exactly one child while it is alive.
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
