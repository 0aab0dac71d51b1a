/*
 * Caches decoded bitmaps in one static map shared by three loaders, keyed by boxed resource id or
 * by file name, so an id key never matches a name key. Each loader returns the cached bitmap
 * unless it is missing, null or recycled, and otherwise decodes it and stores the result.
 * preloadImagesFromZip opens a local zip on a background thread and fills the map through
 * loadBitmapFromZip, so later calls with those names hit the cache. The loaders are static
 * synchronized and lock on the class, so they never touch the map at the same time.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.core.FirebaseZipDownloader;
import app.guide.CountingInputStream;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BitmapCache
{
	/**
	 * Values may be null, because a failed decode is stored too; a null value counts as a miss and
	 * is decoded again on the next call.
	 */
	private static HashMap<Object, Bitmap> bitmapCache = new HashMap<>();

	/**
	 * This method is synchronized, like the asset and zip loaders, since all of them
	 * share the same map.
	 */
	public static synchronized Bitmap getBitmapById(Context context, int id)
	{
		// The int id is autoboxed to Integer, so only entries put by this method match it.
		Bitmap result = bitmapCache.get(id);
		if (result == null || result.isRecycled())
		{
			// decodeResource returns null for resources that are not bitmap files, such as vector
			// or shape drawables, and those take the drawable path below.
			result = BitmapFactory.decodeResource(context.getResources(), id);
			if (result == null)
			{
				Drawable drawable = ContextCompat.getDrawable(context, id);
				if (drawable != null)
				{
					// A drawable with no intrinsic size reports -1, which Bitmap.createBitmap
					// rejects, so such a drawable is drawn at one pixel.
					int width = Math.max(1, drawable.getIntrinsicWidth());
					int height = Math.max(1, drawable.getIntrinsicHeight());
					drawable.setBounds(0, 0, width, height);
					result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(result);
					drawable.draw(canvas);
				}
			}
			// A null result is cached here as well, so a resource that cannot be drawn is retried
			// on each call.
			bitmapCache.put(id, result);
		}
		return result;
	}

	public static synchronized Bitmap loadBitmapFromAssets(Context context, String filename)
	{
		Bitmap result = bitmapCache.get(filename);
		if (result == null || result.isRecycled())
		{
			try
			{
				if (context != null)
				{
					try (InputStream ims = context.getAssets().open(filename))
					{
						result = BitmapFactory.decodeStream(new CountingInputStream(ims));
					}
				}
				// This put also runs when context is null, storing null; an IOException skips it,
				// so nothing is stored.
				bitmapCache.put(filename, result);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	public static synchronized Bitmap loadBitmapFromZip(ZipFile zipFile, String filename, boolean scaled)
	{
		Bitmap result = bitmapCache.get(filename);
		if (result == null || result.isRecycled())
		{
			try
			{
				// A name missing from the zip gives a null entry, which is skipped.
				ZipEntry zipEntry = zipFile.getEntry(filename);
				if (zipEntry != null)
				{
					try (InputStream entryStream = zipFile.getInputStream(zipEntry))
					{
						// scaled only decides whether the entry stream is wrapped in
						// CountingInputStream before decoding.
						InputStream imageInputStream =
							scaled ? new CountingInputStream(entryStream) : entryStream;

						Bitmap bitmap = BitmapFactory.decodeStream(imageInputStream);
						result = bitmap;
						// A stream that cannot be decoded gives null, which is cached and retried
						// on the next call.
						bitmapCache.put(filename, result);
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	public static void preloadImagesFromZip(Context context, ArrayList<String> filenames)
	{
		// The path is resolved on the calling thread; a missing file makes the ZipFile constructor
		// throw, which is printed, and nothing is loaded.
		File localZip = FirebaseZipDownloader.getLocalFile(context, "images.zip");

		Thread preloaderThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The zip file and its streams are closed after the loop ends.
					try (ZipFile zipFile = new ZipFile(localZip))
					{
						for (String filename : filenames)
						{
							// Each call takes the class lock separately, so other loaders can run
							// between entries; names already cached and not recycled are not read
							// again.
							loadBitmapFromZip(zipFile, filename, true);
						}
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		});

		// Returns at once with no handle to the thread, so callers cannot wait for the preload to
		// finish.
		preloaderThread.start();
	}
}
