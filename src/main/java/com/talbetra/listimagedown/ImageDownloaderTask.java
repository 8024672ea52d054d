package com.talbetra.listimagedown;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.talbetra.util.FileUtil;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds images to ImageViews through two caches: a per-instance map of up to 10 bitmaps, and a
 * static map of soft references shared by all instances that receives the bitmaps evicted from the
 * first.
 */
public class ImageDownloaderTask {
	Drawable defaultDrawable;

	public ImageDownloaderTask(Drawable defaultDrawable) {
		if (defaultDrawable == null) {
			defaultDrawable = new ColorDrawable();
			Canvas canvas = new Canvas();
			canvas.drawColor(Color.WHITE);
			defaultDrawable.draw(canvas);
		}
		this.defaultDrawable = defaultDrawable;
	}

	public ImageDownloaderTask() {
	}

	private static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			5);

	/**
	 * The third argument (true) orders entries by access, so the eldest entry is the least
	 * recently used bitmap.
	 */
	private final HashMap<String, Bitmap> hardBitmapCache = new LinkedHashMap<String, Bitmap>(
			5, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, Bitmap> eldest) {
			boolean flag = false;
			// Runs after each put. The 11th distinct entry moves the least recently used bitmap
			// into the soft cache rather than dropping it.
			if (size() > 10) {
				sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(
						eldest.getValue()));
				flag = true;
			}
			return flag;
		}
	};
	private final Handler purgeHandler = new Handler();

	/**
	 * 执行之前调用，以便5秒之后删除该缓存，这样防止内存溢出
	 */
	private final Runnable purger = new Runnable() {
		public void run() {
			clearCache();
		}
	};

	/**
	 * Download the specified image from the Internet and binds it to the
	 * provided ImageView. The binding is immediate if the image is found in the
	 * cache and will be done asynchronously otherwise. A null bitmap will be
	 * associated to the ImageView if an error occurs.
	 * 
	 * @param url
	 *            The URL of the image to download.
	 * @param imageView
	 *            The ImageView to bind the downloaded image to.
	 */
	public void download(Context context, String url, String filePath,
			ImageView imageView) {
		// Each call postpones the purge, so both caches are cleared only 5 seconds after the last
		// download request.
		resetPurgeTimer();
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap == null) {
			if (getDefaultDrawable() != null) {
				imageView.setBackgroundDrawable(getDefaultDrawable());
			}
			// A file already on disk is decoded on the calling thread. A null path or a missing
			// file leads to a network download.
			if (filePath != null && FileUtil.isFileExist(filePath)) {
				bitmap = BitmapFactory.decodeFile(filePath);
				addBitmapToCache(url, bitmap);
				// Cancels a task still bound to this view for another URL, so its late result
				// cannot replace this bitmap.
				cancelPotentialDownload(url, imageView);
				imageView.setImageBitmap(bitmap);
			} else {
				forceDownload(url, filePath, imageView);
			}
		} else {
			cancelPotentialDownload(url, imageView);
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Same as download but the image is always downloaded and the cache is not
	 * used.
	 */
	private void forceDownload(String url, String filePath, ImageView imageView) {
		if (url == null) {
			Log.i("Tag", "code" + Objects.hashCode(getDefaultDrawable()));
			imageView.setImageDrawable(getDefaultDrawable());
			return;
		}

		// False means this URL is already downloading into this view, so no second task is
		// started.
		if (cancelPotentialDownload(url, imageView)) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
			DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
			// The placeholder holds a weak link to the task. Later calls and onPostExecute use it
			// to tell which task owns the view.
			imageView.setImageDrawable(downloadedDrawable);
			task.execute(url, filePath);
		}
	}

	/**
	 * Returns true if the current download has been canceled or if there was no
	 * download in progress on this image view. Returns false if the download in
	 * progress deals with the same url. The download is not stopped in that
	 * case.
	 */
	private static boolean cancelPotentialDownload(String url,
			ImageView imageView) {
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			// A task whose url is still null has not reached doInBackground yet, and it is
			// cancelled as well.
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// The same URL is already being downloaded.
				return false;
			}
		}
		return true;
	}

	/**
	 * @param imageView
	 *            Any imageView
	 * @return Retrieve the currently active download task (if any) associated
	 *         with this imageView. null if there is no such task.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(
			ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	// 添加图片到缓存中
	private void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (hardBitmapCache) {
				hardBitmapCache.put(url, bitmap);
			}
		}
	}

	/**
	 * 从缓存中获得图片
	 */
	private Bitmap getBitmapFromCache(String url) {
		synchronized (hardBitmapCache) {
			final Bitmap bitmap = hardBitmapCache.get(url);
			if (bitmap != null) {
				// Re-inserting the entry moves it to the most recently used end.
				hardBitmapCache.remove(url);
				hardBitmapCache.put(url, bitmap);
				return bitmap;
			}
		}

		SoftReference<Bitmap> bitmapReference = url == null ? null : sSoftBitmapCache.get(url);
		if (bitmapReference != null) {
			final Bitmap bitmap = bitmapReference.get();
			if (bitmap != null) {
				return bitmap;
			} else {
				// The bitmap was reclaimed by the garbage collector, so the empty reference is
				// dropped.
				sSoftBitmapCache.remove(url);
			}
		}
		return null;
	}

	/**
	 * 指定时间后清除缓存
	 */
	private void resetPurgeTimer() {
		// Removing first keeps at most one purge pending.
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, 5 * 1000);
	}

	public void clearCache() {
		hardBitmapCache.clear();
		sSoftBitmapCache.clear();
	}

	/**
	 * The actual AsyncTask that will asynchronously download the image.
	 */
	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private String url;
		/**
		 * Weak, so a pending download does not keep a discarded view in memory.
		 */
		private final WeakReference<ImageView> imageViewReference;

		String filePath;

		public BitmapDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		/**
		 * Start downloading the image.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			// Set on the background thread, so url stays null until the task starts running.
			url = params[0];
			Bitmap bitmap = HttpImageDownload.downloadBitmap(url);
			if (params.length >= 2)
				filePath = params[1];
			return bitmap;
		}

		/**
		 * 把下载好的图片加入缓存，若此ImageView仍对应本Task则显示图片，并保存到文件
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null result is skipped by addBitmapToCache and by the file save below.
			if (isCancelled()) {
				bitmap = null;
			}
			addBitmapToCache(url, bitmap);
			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// Only the task that the view's placeholder still points to may set the image. A
				// view reused for another URL keeps its newer content. A collected view gives a
				// null task, so this check also guards against null.
				if (this == bitmapDownloaderTask) {
					imageView.setImageBitmap(bitmap);
				}
				// The file is saved even when the view has moved on to another task.
				if (bitmap != null && filePath != null) {
					FileUtil.saveBitmap(filePath, bitmap);
				}

			}
		}
	}

	/**
	 * White placeholder that also serves as the view's link to its download task.
	 */
	static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
			super(Color.WHITE);
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(
					bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	public Drawable getDefaultDrawable() {
		return defaultDrawable;
	}
}
