package com.zendavio.iwla.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;
import com.zendavio.iwla.entities.MapElement;
import com.zendavio.iwla.entities.ReservationOffer;
import com.zendavio.iwla.enums.EntityType;
import com.zendavio.iwla.enums.MapElementType;
import com.zendavio.iwla.tools.Tools;

/**
 * The one request queue of the app, and an image loader on it that keeps recent images in memory.
 * Images come from "{base URL}Images/{EntityType}/{id}?width=..&height=..".
 */
public class VolleySingleton {

	private static VolleySingleton instance;

	private final RequestQueue requestQueue;
	private final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(50);
	private final ImageLoader imageLoader;

	private VolleySingleton() {
		requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		requestQueue.start();
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return imageCache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				imageCache.put(url, bitmap);
			}
		});
	}

	public static synchronized VolleySingleton getInstance() {
		if (instance == null) {
			instance = new VolleySingleton();
		}
		return instance;
	}

	/**
	 * Queues the request under the tag, e.g. the activity, whose requests cancelRequests drops.
	 */
	public void addRequestToQueue(Request<?> request, Object tag) {
		request.setTag(tag);
		requestQueue.add(request);
	}

	public void cancelRequests(Object tag) {
		requestQueue.cancelAll(tag);
	}

	public void clearCache() {
		requestQueue.getCache().clear();
	}

	public ImageLoader getImageLoader(Context context) {
		return imageLoader;
	}

	public void clearImageCache() {
		imageCache.evictAll();
	}

	/**
	 * Shows the image of the entity in the view: defaultImageResId while it loads,
	 * errorImageResId if it fails.
	 */
	public void loadImage(int id, EntityType entityType, ImageView view, int defaultImageResId,
			int errorImageResId, int width, int height) {
		imageLoader.get(createImageUrl(id, entityType, width, height),
				ImageLoader.getImageListener(view, defaultImageResId, errorImageResId));
	}

	/**
	 * The category's image for an offer booked by category, else the car's.
	 */
	public void loadImage(ReservationOffer offer, ImageView view, int defaultImageResId,
			int errorImageResId, int width, int height) {
		if (offer.isClassbooked()) {
			loadImage(offer.getCategory().getId(), EntityType.Category, view, defaultImageResId,
					errorImageResId, width, height);
		} else {
			loadImage(offer.getItem().getId(), EntityType.Item, view, defaultImageResId,
					errorImageResId, width, height);
		}
	}

	public void loadImage(MapElement mapElement, ImageView view, int itemDefaultImageResId,
			int itemErrorImageResId, int locationDefaultImageResId, int locationErrorImageResId,
			int width, int height) {
		if (mapElement.getType() == MapElementType.Item) {
			loadImage(mapElement.getId(), EntityType.Item, view, itemDefaultImageResId,
					itemErrorImageResId, width, height);
		} else {
			loadImage(mapElement.getId(), EntityType.Location, view, locationDefaultImageResId,
					locationErrorImageResId, width, height);
		}
	}

	public static String createImageUrl(MapElement mapElement, int width, int height) {
		EntityType entityType = (mapElement.getType() == MapElementType.Item) ? EntityType.Item
				: EntityType.Location;
		return createImageUrl(mapElement.getId(), entityType, width, height);
	}

	private static String createImageUrl(int id, EntityType entityType, int width, int height) {
		return Tools.createURL("Images/" + entityType + "/" + id, Tools.newParam("width", width),
				Tools.newParam("height", height));
	}

}
