package com.velbetix.demo.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.solritec.core.utils.StrUtils;
import cn.solritec.jiyang.R;

import com.kj99.core.config.AppConfigs;
import com.kj99.core.image.ImageUtils;
import com.lidroid.xutils.bitmap.callback.ImageCallBack;

/**
 * One page of ImagePagerActivity: the picture at the url, with a progress spinner until it is
 * loaded. The url is kept in the arguments, so a page rebuilt by the system shows it again.
 */
public class ImageDetailFragment extends Fragment {

	private static final String ARG_URL = "url";

	private String imageUrl;
	private ImageView imageView;
	private ProgressBar progressBar;

	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageUrl = getArguments() != null ? getArguments().getString(ARG_URL) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.a_act_image_detail_fragment, container, false);
		imageView = (ImageView) v.findViewById(R.id.image);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		return v;
	}

	/**
	 * Loads through the app's shared xUtils loader (ImageUtils), with its disk cache in the image
	 * directory. A failed load leaves the page empty.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (StrUtils.isNotBlank(imageUrl)) {
			progressBar.setVisibility(View.VISIBLE);
			Context context = getActivity().getApplicationContext();
			ImageUtils.getBitmapUtils(context, AppConfigs.getImageFileDir(context)).display(
					imageView, imageUrl, new ImageCallBack() {

						public void onLoad(long valuesMaxValue, long valuesValue) {

						}

						public void backDrawable(Drawable d) {
							progressBar.setVisibility(View.GONE);
							if (d != null) {
								imageView.setImageDrawable(d);
							}
						}
					});
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}
}
