/*
 * Downloads and installs a new APK described by the Version that VersionUtils holds. Progress
 * lives in the static VersionUtils.PER, and the running HttpUtils is registered with VersionUtils.
 * Reopening the screen mid-download therefore reuses that download and only resumes watching it. A
 * background thread posts PER every 200 ms to a Handler on the main thread. That Handler moves the
 * progress marker and, at 100, marks the version downloaded, clears the downloader and opens the
 * installer. The browser link is a fallback that opens the version URL directly.
 */
package com.kj99.solritec.act.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solritec.core.utils.a.PathUitls;
import cn.solritec.core.utils.a.VersionUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.bean.Version;
import com.kj99.core.annotation.ClickMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.ui.BaseAct;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class ActNewVersion extends BaseAct {
	@InjectView(R.id.installBt) private Button installBt;
	@InjectView(R.id.browerTv) private TextView browerTv;
	@InjectView(R.id.versionTv) private TextView versionTv;
	@InjectView(R.id.sizeTv) private TextView sizeTv;
	@InjectView(R.id.pbLl) private LinearLayout pbLl;
	@InjectView(R.id.pbIv) private ImageView pbIv;
	
	/**
	 * Null when no update is known; onCreate then hides installBt and browerTv.
	 */
	private Version version;

	@ClickMethod(R.id.browerTv)
	private void clickBrower(View view){
		Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(version.getUrl());
        intent.setData(content_url);
        startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_new_version);
		
		browerTv.setText(Html.fromHtml("<u>下载遇到问题？点这里通过浏览器下载。</u>"));
		
		version = VersionUtils.getVersion(getContext());
		if(version == null){
			viewGone(installBt);
			setText(versionTv, "已经是最新版本");
			viewGone(sizeTv);
			viewGone(pbLl);
			viewGone(browerTv);
		} else{
			setText(versionTv, "版本号：v"+version.getVersion());
			setText(sizeTv, "大小："+version.getSize()+"M");
			
			int per = VersionUtils.PER;
			// A finished download only updates the screen and the markers; clearing the downloader
			// lets a later check start a fresh one.
			if(isDownload()){
				setText(installBt, "安装");
				viewGone(pbLl);
				VersionUtils.setDownload(getContext(), version.getVersion());
				VersionUtils.setDownloader(null);
			} else{
				setText(installBt, per+"%");
				viewShow(pbLl);
				// The marker's left margin is 5.84 px per percent: 50 gives 292, 100 gives 584.
				int dis = (int)(5.84*per);
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pbIv.getLayoutParams();
				mlp.leftMargin = dis;
				pbIv.setLayoutParams(mlp);
				
				HttpUtils downloader = VersionUtils.getDownloader();
				// Null means no download is running. The new downloader is registered before
				// download() is called, so a second open of this screen skips this block and only
				// polls.
				if(downloader == null){
					downloader = new HttpUtils();
					VersionUtils.setDownloader(downloader);
				
					String versionStr = version.getVersion();
					String downloadPath = PathUitls.downloadApkDir(getContext());
					File file = new File(downloadPath);
					if (!file.exists()) {
						// Creates the directory so the target path's parent exists before writing.
						file.mkdirs();
					}
					File savePath = new File(file,"bagongjiyang_v"+versionStr+".apk");
					
					String downloadUrl = version.getUrl();
					
					log("downloadUrl:"+downloadUrl);
					downloader.download(downloadUrl, savePath.getAbsolutePath(), false, false, new RequestCallBack<File>() {
						
						@Override
						public void onStart() {
							VersionUtils.PER = 0;
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							log("error:msg:" + msg);
							exception(error);
							// Clearing the downloader ends the polling loop and lets the next open
							// start again; PER keeps its last value.
							VersionUtils.setDownloader(null);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// current is multiplied before dividing so small fractions are not
							// lost: 2,500,000 of 10,000,000 bytes gives 25.
							int per = (int)(current * 100/total);
							VersionUtils.PER = per;
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							// Forcing 100 is what the polling thread and the Handler wait for to
							// finish.
							VersionUtils.PER = 100;
						}
					});
				}
				
				// Updates the progress view from VersionUtils.PER and opens the installer once it reaches 100.
				final Handler progressHandler = new Handler() {  
		            @Override  
		            public void handleMessage(Message msg) {  
		                super.handleMessage(msg);  
		                // what is PER as sampled when the thread sent the message; the 100 test
		                // re-reads PER itself.
		                int what = msg.what;
		                if(VersionUtils.PER == 100){
		                	setText(installBt, "安装");
							viewGone(pbLl);
							VersionUtils.setDownload(getContext(), version.getVersion());
							VersionUtils.setDownloader(null);
							
							String versionStr = version.getVersion();
							String downloadPath = PathUitls.downloadApkDir(getContext());
							File file = new File(downloadPath,"bagongjiyang_v"+versionStr+".apk");
							if(file.exists() && VersionUtils.isDownload(getContext(), version.getVersion())){
								Intent intent = new Intent(Intent.ACTION_VIEW);   
								intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),   
							               "application/vnd.android.package-archive");   
								openAct(intent);
							} 
		                } else{
		                	setText(installBt, what+"%");
		                	viewShow(pbLl);
		                	int dis = (int)(5.84*what);
		        			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pbIv.getLayoutParams();
		        			mlp.leftMargin = dis;
		        			pbIv.setLayoutParams(mlp);
		                }
		            }  
		        }; 
		        
		        new Thread(new Runnable() {
					
					@Override
					public void run() {
						while(true){
							// Sends before testing, so the final value, 100 included, reaches the
							// Handler before the loop stops. The loop also stops when the
							// downloader is cleared or the screen is finishing.
							progressHandler.sendEmptyMessage(VersionUtils.PER);
							if(VersionUtils.PER == 100 || VersionUtils.getDownloader() == null || isFinishing()){
								break;
							}
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								exception(e);
							}
						}
						
					}
				}).start();
			}
		}
	}
	
	public void clickReturn(View view) {
		closeAct();
	}
	
	public void clickInstall(View view){
		// Acts only once PER is 100 and the file under the shared name exists and is recorded as
		// downloaded for this version.
		if(VersionUtils.PER == 100){
			String versionStr = version.getVersion();
			String downloadPath = PathUitls.downloadApkDir(getContext());
			File file = new File(downloadPath,"bagongjiyang_v"+versionStr+".apk");
			if(file.exists() && VersionUtils.isDownload(getContext(), version.getVersion())){
				Intent intent = new Intent(Intent.ACTION_VIEW);   
				intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),   
			               "application/vnd.android.package-archive");   
				openAct(intent);
			} 
		}
	}
	
	public boolean isDownload(){
		String versionStr = version.getVersion();
		String downloadPath = PathUitls.downloadApkDir(getContext());
		File file = new File(downloadPath,"bagongjiyang_v"+versionStr+".apk");
		return VersionUtils.PER == 100 && file.exists() && VersionUtils.isDownload(getContext(), version.getVersion());
	}
}
