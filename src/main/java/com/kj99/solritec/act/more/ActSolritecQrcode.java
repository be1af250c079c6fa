/*
 * Shows a QR code for a fixed site URL. createTwoDCode asks ZXing for a larger matrix than it
 * keeps and copies only the centred square into the bitmap, trimming the outer margin.
 */
package com.kj99.solritec.act.more;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.solritec.jiyang.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.ui.BaseAct;

public class ActSolritecQrcode extends BaseAct {
	@InjectView(R.id.qrIv) private ImageView qrIv;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_solritec_qrcode);
		
		String content = "http://www.petsite.example";
		try {
			Bitmap bitmap = createTwoDCode(content);
			// A null bitmap only raises a toast; the code still goes on to set the drawable.
			if(bitmap == null){
				toast("null");
			}
			qrIv.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} catch (Exception e) {
			exception(e);
		}
	}

	public void clickReturn(View view) {
		closeAct();
	}
	
	public Bitmap createTwoDCode(String str) throws WriterException
	{
	    //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
		int realSize = adjustSize(360);
		// Example: if adjustSize returns 360, size is 480 and padding is 60, so matrix cells 60 to
		// 419 on each axis are copied.
		int size = (int) (realSize / 0.75);
	    int padding = (size - realSize) / 2;
	    BitMatrix matrix = new MultiFormatWriter().encode(str,BarcodeFormat.QR_CODE, size, size);
	    //二维矩阵转为一维像素数组,也就是一直横着排了
	    int[] pixels = new int[realSize * realSize];

	    for(int y = padding; y < realSize + padding; y++)
	    {
	      for(int x = padding; x < realSize + padding; x++)
	      {
	        if(matrix.get(x, y))
	        {
	          // Only dark cells are written; the rest stay 0, which in ARGB is fully transparent,
	          // so the view's background shows through.
	          pixels[(y - padding) * realSize + x - padding] = 0xff000000;
	        }

	      }
	    }

	    Bitmap bitmap = Bitmap.createBitmap(realSize, realSize, Bitmap.Config.ARGB_8888);
	    //通过像素数组生成bitmap,具体参考api
	    bitmap.setPixels(pixels, 0, realSize, 0, 0, realSize, realSize);
	    return bitmap;
	}
}
