/*
 * Splash screen that loads the app settings, shows a background and an animated logo, and then
 * moves on to the next screen. Launch state is kept in the "configs" shared preferences: a "first"
 * flag and the last seen "version" name. That state decides whether ActMain or ActTips opens next.
 * A one-shot timer fires after 3000 ms, opens the chosen screen and closes this one.
 */
package cn.solritec.jiyang.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.solritec.core.utils.a.PathUitls;
import cn.solritec.jiyang.R;

import com.kj99.solritec.ActMain;
import com.kj99.solritec.ActTips;
import com.kj99.solritec.config.SolriTecConfigs;
import com.kj99.solritec.manager.MeManager;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.config.AppConfigs;
import com.kj99.core.config.Settings;
import com.kj99.core.ui.BaseAct;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ActWelcome extends BaseAct {
	
	@InjectView(R.id.logoIv)
	private ImageView logoIv;
	@InjectView(R.id.bgIv)
	private ImageView bgIv;
	
	private Class firstAct;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		
		// Runs before setContentView so that SolriTecConfigs is registered with Settings before
		// any view or preference work.
		initConfig();
		
		setContentView(R.layout.a_act_welcome);
		
		initView();
		
		// dealApk must run before nextPage, because it sets firstAct, which the timer opens 3
		// seconds later.
		dealApk();
		
		nextPage();
		
	}
	
	private void initView(){
		setImageViewBg(bgIv, "assets/welcome.png", R.drawable.bg_jiyang_list);
		
		int screenHight = getScreenHight();
		// The logo's top margin is 350/1136 of the screen height. For example, 1920 px gives
		// 1920*350/1136 = 591 with integer division. Multiplying first keeps the precision that
		// dividing first would lose.
		screenHight = screenHight * 350 / 1136;
		
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) logoIv.getLayoutParams();
		mlp.topMargin = screenHight;
		logoIv.setLayoutParams(mlp);
		
		
        // The true argument makes the two animations share one interpolator. Over 2000 ms the logo
        // slides down 200 px into place while fading from transparent to opaque.
        AnimationSet as = new AnimationSet(true);
        
		TranslateAnimation ta = new TranslateAnimation(0.0f,0.0f,-200.0f,0.0f); 
		ta.setDuration(2000);
        
		as.addAnimation(ta);
		
        AlphaAnimation aa=new AlphaAnimation(0.0f,1.0f);
        aa.setDuration(2000);
        
        as.addAnimation(aa);
		
        logoIv.startAnimation(as);
		
	}
	
	private void initConfig(){
		Settings.init(SolriTecConfigs.class);
	}
	
	private void dealApk(){
		firstAct = ActMain.class;
		
		SharedPreferences sp = getSharedPreferences("configs", MODE_PRIVATE);

		// The flag defaults to true, so the stored user is cleared only on the very first launch.
		// The flag is then written back as false.
		boolean first = sp.getBoolean("first", true);
		if (first) {
			MeManager.getInstance(getApplicationContext()).setMe(null);

			sp.edit().putBoolean("first", false).commit();
		}

		String version = sp.getString("version", "");
		String versionName = AppConfigs.getVersionName(getContext());

		// A fresh install has no stored version (""), so it also takes this branch. On any
		// mismatch the guide screen opens instead of ActMain. Any downloaded package named for the
		// current version, such as "bagongjiyang_v1.2.apk", is deleted, and the new version name
		// is saved.
		if (!versionName.equals(version)) {
			firstAct = ActTips.class;
			String apkPath = getApkPath();
			File file = new File(apkPath + "/" + getApkName(versionName));
			if (file.exists()) {
				file.delete();
			}
			sp.edit().putString("version", versionName).commit();

		}
	}
	
	private String getApkPath(){
		return PathUitls.downloadApkDir(getContext());
	}
	
	private String getApkName(String version){
		return "bagongjiyang_v" + version + ".apk";
	}
	
	private void nextPage(){
		// The timer cancels itself on its single run so its thread ends. The screen change is
		// posted through runOnUiThread because it must happen on the main thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				timer.cancel();
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						openAct(firstAct);
						animAlpha();
						closeAct();
					}
				});
			}
		}, 3000);
	}

}
