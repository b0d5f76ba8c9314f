/*
 * Turns drawable resources into resized PNG files in the app's internal storage and reads them
 * back as Bitmaps. createResizeBitmap skips any name that already has a file; otherwise it decodes
 * the resource, scales it with getScale, saves it with saveResizeBmp and recycles both bitmaps.
 * getBmp decodes a saved file by name. The screen size is only stored for subclasses to read
 * through the getters.
 */
package jp.co.lannenia.memo.toremember;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageFactoryBase {
	protected Context ctx;
	private float screenWidth;
	private float screenHeight;

	public ImageFactoryBase(Context ctx, float screenWidth,
			float screenHeight) {
		super();
		this.ctx = ctx;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public float getScreenWidth() {
		return screenWidth;
	}

	public float getScreenHeight() {
		return screenHeight;
	}

	/**
	 * 元になる画像をリサイズしたビットマップを作成し、ファイルに保存する.
	 * すでに同名のファイルがあれば何もしない
	 * 
	 * @param imageId
	 *            元画像のリソースID
	 * @param imageName
	 *            保存するファイル名
	 * @param screenWidth
	 *            リサイズ後の幅(0なら高さに合わせる)
	 * @param screenHeight
	 *            リサイズ後の高さ(0なら幅に合わせる)
	 */
	protected void createResizeBitmap(int imageId, String imageName,
			float screenWidth, float screenHeight) {
		Resources res = this.ctx.getResources();
		// すでにリサイズしたものがあればそれを使う
		String saveDir = this.ctx.getFilesDir().getAbsolutePath() + "/" + imageName;
		File f = new File(saveDir);
		if (!f.exists()) {
			Bitmap orgBmp = null;
			Bitmap resizeBmp;
			Matrix matrix;
			boolean isLoaded = false; // 処理が完了したかどうかのフラグ
			// メモリエラーが発生した場合は成功するまで繰り返す
			while(!isLoaded) {
				System.gc();
	
				try {
					orgBmp = BitmapFactory.decodeResource(res,
							imageId);
					matrix = new Matrix();
					float resizeScale = getScale(orgBmp, screenWidth, screenHeight);
					matrix.setScale(resizeScale, resizeScale);
					resizeBmp = Bitmap.createBitmap(orgBmp, 0, 0, orgBmp
							.getWidth(), orgBmp.getHeight(), matrix, true);
					// 元画像を破棄
					orgBmp.recycle();
					// リサイズをドライブに保存
					saveResizeBmp(resizeBmp, imageName);
					// メモリエラーが起きなかったのでループを抜ける
					isLoaded = true;
					// リサイズされたビットマップを破棄
					resizeBmp.recycle();
				} catch(OutOfMemoryError e) {
				}
			}
		}
	}

	/**
	 * Picks one uniform factor so the image fits the box. Example: a 200x100 image with w=50, h=50
	 * gives sw=0.25, sh=0.5 and takes 0.25, giving 50x25. With w=0, h=40 it takes sh=0.4, giving
	 * 80x40. With both zero it keeps 1 and leaves the image unchanged.
	 */
	private float getScale(Bitmap bmp, float w, float h) {
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		float sw = w / bmpWidth;
		float sh = h / bmpHeight;
		float scale = 1;

		if (w != 0 && h != 0) {
			if (sw < sh) {
				scale = sw;
			} else {
				scale = sh;
			}
		} else if (w != 0 && h == 0) {
			scale = sw;
		} else if (w == 0 && h != 0) {
			scale = sh;
		}

		return scale;
	}
	
	/**
	 * リサイズ後のビットマップ画像を内部ストレージにpng形式で保存する
	 * @param resizeBmp
	 * @param imageName
	 */
	private void saveResizeBmp(Bitmap resizeBmp, String imageName) {
		// A failed write deletes the partial file, so the next call builds the image again.
		FileOutputStream fos = null;
		try {
			try {
				// openFileOutput writes under getFilesDir(), the same path whose existence
				// createResizeBitmap checks.
				fos = ctx.openFileOutput(imageName, Context.MODE_PRIVATE);
				resizeBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			} finally {
				if(fos != null) {
					fos.close();
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			ctx.deleteFile(imageName);
		}
	}
	
	/**
	 * Returns null when the file is missing or cannot be decoded.
	 */
	public Bitmap getBmp(String imgName) {
		Bitmap bmp = null;
		InputStream is = null;
		try {
			is = ctx.openFileInput(imgName);
			bmp = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
		} finally {
			try {
				if (is!=null) is.close();
			} catch (IOException e) {
			}
		}

		return( bmp );
	}
	
}
