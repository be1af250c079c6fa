/*
 * Shows a swipeable pager of images whose URLs arrive as a string array in the starting intent,
 * with a current/total counter and a download button. onCreate builds the pager and its page
 * listener, the adapter makes one ImageDetailFragment per URL, and onSaveInstanceState keeps the
 * current page across recreation. clickDownload saves the current image into the directory from
 * PathUitls and skips the request when a file of that name already exists.
 */
package com.velbetix.demo.image;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solritec.core.utils.LogUtils;
import cn.solritec.core.utils.a.PathUitls;
import cn.solritec.core.utils.a.ViewUtils;
import cn.solritec.jiyang.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class ImagePagerActivity extends FragmentActivity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private static final String STATE_POSITION = "STATE_POSITION";

	private HackyViewPager mPager;
	private String[] urls;
	private int position;

	private TextView countTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_image_detail_pager);

		ImageButton downloadIb = (ImageButton) findViewById(R.id.downloadIb);

		RelativeLayout countRl = (RelativeLayout) findViewById(R.id.countRl);
		countTv = (TextView) findViewById(R.id.countTv);

		ViewUtils.adjustView(getApplicationContext(), downloadIb);
		ViewUtils.adjustView(getApplicationContext(), countRl);
		ViewUtils.adjustView(getApplicationContext(), countTv);

		Intent intent = getIntent();
		urls = intent.getStringArrayExtra(EXTRA_IMAGE_URLS);
		// The start page comes from the "position" extra and defaults to 0; a recreated screen
		// goes back to the page it showed.
		position = intent.getIntExtra("position", 0);
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt(STATE_POSITION, position);
		}

		// The counter starts at page one. The listener is registered before setCurrentItem so that
		// a nonzero start page, or a restored one, rewrites it.
		countTv.setText("1/" + urls.length);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Reads the pager's current item rather than the argument; at index 2 of 5 URLs
				// the text becomes 3/5.
				countTv.setText((mPager.getCurrentItem() + 1) + "/"
						+ urls.length);
			}
		});
		mPager.setCurrentItem(position);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate under the same key, where it takes priority over the intent's
		// start page.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentStatePagerAdapter calls this as pages are built, so each URL gets a fresh
			// fragment for its page.
			return ImageDetailFragment.newInstance(urls[position]);
		}

	}

	private void toast(String str) {
		Toast.makeText(getApplicationContext(), str, 1000).show();
	}

	public void clickDownload(View view) {

		// The current page's URL, minus any _640x marker, is both the download source and the
		// source of the file name: .../pic_640x.jpg becomes .../pic.jpg and is saved as pic.jpg.
		final String src = urls[mPager.getCurrentItem()].replace("_640x", "");
		try {

			final String path = PathUitls.downloadImageDir(getApplicationContext());
			// downloadImageDir ends without a separator, so one goes between it and the name.
			final String imageName = path + File.separator + src.substring(src.lastIndexOf("/") + 1);
			File file = new File(imageName);
			// An existing file with that name counts as already saved and gets the same success
			// message without a request.
			if (file != null && file.exists()) {
				toast("保存成功。文件路径:" + imageName);
			} else {
				HttpUtils http = new HttpUtils();
				http.download(src, imageName, true, true,
						new RequestCallBack<File>() {

							@Override
							public void onStart() {

							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								toast("保存成功。文件路径:" + imageName);
								// 通知图库更新
								sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Request failures arrive here and end in the same log entry and
								// toast as the exceptions caught below.
								exception(error);
								toast("保存失败了");
							}
						});
			}
		} catch (Exception e) {
			// Covers errors thrown while building the path or starting the request, not download
			// failures, which come through onFailure.
			exception(e);
			toast("保存失败了");
		}

	}

	private void exception(Exception e) {

		LogUtils.logThrowable(e);

	}



}
