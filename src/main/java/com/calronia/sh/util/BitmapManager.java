/*
 * Loads local images as reduced bitmaps, saves bitmaps as size-capped JPEG files, converts dp to
 * pixels and shows remote avatars. Loaded bitmaps pass through Utils.matrixBitmap with their file
 * path. The class keeps no state, so its static methods can be called in any order.
 */
package com.calronia.sh.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lyn.wkxannotationlib.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calronia.sh.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapManager {

	public static Bitmap loadImgThumbnailLogic(String filePath, int w, int h) {

		Bitmap bitmap = Utils.decodeBitmap(filePath, w, h, true);
		// A failed decode returns null here, so matrixBitmap only ever receives a decoded bitmap.
		if (bitmap == null) {
			return null;
		}
		return Utils.matrixBitmap(bitmap, filePath);
	}

	/** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
	public static int diptopx(Context context, float dpValue) {
		if (context == null)
			return 0;
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.0, 10.3dp gives
		// 20.6 + 0.5 = 21.1, so 21 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static void saveImage(String filePath, Bitmap bitmap) {
		saveImageToSD(filePath, bitmap);
	}
	public static void saveImageToSD(String filePath, Bitmap bitmap) {
		try {
			if (bitmap == null) {
				return;
			}
			// Any exception from creating, compressing or writing is caught below and only
			// printed, so the caller cannot tell whether the file was written.
			File f = Utils.creatFile(filePath);
			FileOutputStream out = new FileOutputStream(f);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			int options = 100;
			// The first pass re-encodes at quality 100, then 90, 80 and so on; integer division
			// lets up to 103,423 bytes pass, and after quality 10 the loop stops whatever the
			// size.
			while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
				baos.reset(); // 重置baos即清空baos
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
				options -= 10;// 每次都减少10
				if (options == 0) {
					break;
				}
			}
			byte[] b = baos.toByteArray();
			out.write(b);
			out.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showOnlineHeadImageView(DisplayImageOptions mOption, ImageView imageview, String onlineUrl) {
		// An empty URL shows the bundled circular avatar; otherwise the URL is treated as relative
		// and prefixed with Constants.HTTPIMGHOST.
		if (Utils.isEmpty(onlineUrl))
			imageview.setImageResource(R.drawable.pic_avatar_circle);
		else
			ImageLoader.getInstance().displayImage(Constants.HTTPIMGHOST + onlineUrl, imageview, mOption, new SimpleImageLoadingListener());
	}

    //使用inSampleSize给图片压缩
    public static Bitmap revitionImageSize(String path) throws IOException {
        // The bounds-only decode consumes this stream, so a fresh stream is opened for the real
        // decode.
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int i = 0;
        Bitmap bitmap = null;
        while (true) {
            // Picks the smallest shift that fits both sides within 1000 px: 3000x2000 fails at i=0
            // and i=1 (1500), passes at i=2 (750x500), giving inSampleSize 4.
            if ((options.outWidth >> i <= 1000)
                    && (options.outHeight >> i <= 1000)) {
                in = new BufferedInputStream(new FileInputStream(new File(path)));
                options.inSampleSize = (int) Math.pow(2.0D, i);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                break;
            }
            i += 1;
        }
        return Utils.matrixBitmap(bitmap, path);
    }

}
