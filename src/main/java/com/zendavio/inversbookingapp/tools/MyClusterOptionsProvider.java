/*
 * Chooses the icon for each marker cluster on the map from the markers it holds. Clusters of group
 * CLUSTER_GROUP_MAP_ITEMS are styled as reserved or free depending on item availability, with
 * colors and count display read from the map configuration in PrivateCache. Any other group is
 * styled from the Layer that MapUser returns for that group number. Icons come either from a
 * drawable resource or from a bitmap drawn by Tools.drawTextToBitmap, optionally showing the
 * marker count.
 */
package com.zendavio.inversbookingapp.tools;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.geojson.Layer;
import com.zendavio.inversbookingapp.interfaces.MapUser;
import com.zendavio.iwla.entities.MapElement;

import java.util.List;

import pl.mg6.android.maps.extensions.ClusterOptions;
import pl.mg6.android.maps.extensions.ClusterOptionsProvider;
import pl.mg6.android.maps.extensions.Marker;

public class MyClusterOptionsProvider implements ClusterOptionsProvider {

	/**
	 * Cluster group for map item markers, whose data objects are MapElement instances; any other
	 * group is looked up as a layer key.
	 */
	public static final int CLUSTER_GROUP_MAP_ITEMS = 200;
	private MapUser mapUser;
	private Context context;

	public MyClusterOptionsProvider(MapUser mapUser) {
		this.mapUser = mapUser;
		context = mapUser.getContext();
	}

	@SuppressWarnings("deprecation")
	@Override
	public ClusterOptions getClusterOptions(List<Marker> markers) {
		ClusterOptions result = new ClusterOptions();
		// The whole cluster is styled by its first marker's group, so the list must be non-empty
		// and its markers share one group.
		int clusterGroup = markers.get(0).getClusterGroup();
		if (clusterGroup == CLUSTER_GROUP_MAP_ITEMS) {
			// Stays true only if no marker reports an available item; for example counts 0, 0, 3
			// stop the loop at the third marker and give the free icon.
			boolean onlyNonAvailableCars = true;
			for (Marker m : markers) {
				MapElement me = (MapElement) m.getData();
				if (me.getNumberOfAvailableItems() > 0) {
					onlyNonAvailableCars = false;
					break;
				}
			}
			if (onlyNonAvailableCars) {
				// With the custom marker flag set, the ic_cluster_reserved drawable is used, with
				// the count drawn on it only when the configuration asks to show size.
				if (context.getResources().getBoolean(R.bool.useCustomClusterMarker)) {
					if (PrivateCache
							.getInstance()
							.getRuntimeConfiguration()
							.getMapConfiguration()
							.getClusterMarkerShowSize(context)) {
						result.icon(BitmapDescriptorFactory
								.fromBitmap(Tools.drawTextToBitmap(
										context,
										R.drawable.ic_cluster_reserved,
										PrivateCache.getInstance()
												.getRuntimeConfiguration()
												.getMapConfiguration()
												.getClusterMarkerQuestionTextColor(context),
										"" + markers.size())));
					} else {
						result.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_cluster_reserved));
					}
				} else {
					// Otherwise a bitmap is drawn from the configured question colors and size;
					// the text is the marker count, such as 12 for twelve markers, or empty when
					// size display is off.
					result.icon(BitmapDescriptorFactory
							.fromBitmap(Tools
									.drawTextToBitmap(
											context,
											PrivateCache.getInstance().getRuntimeConfiguration().getMapConfiguration().getClusterMarkerQuestionTextColor(context),
											PrivateCache
													.getInstance()
													.getRuntimeConfiguration()
													.getMapConfiguration()
													.getClusterMarkerQuestionInnerColor(context),
											PrivateCache
													.getInstance()
													.getRuntimeConfiguration()
													.getMapConfiguration()
													.getClusterMarkerQuestionOuterColor(context),
											PrivateCache
													.getInstance()
													.getRuntimeConfiguration()
													.getMapConfiguration()
													.getClusterMarkerSize(context),
											PrivateCache
													.getInstance()
													.getRuntimeConfiguration()
													.getMapConfiguration()
													.getClusterMarkerShowSize(context) ? ""
													+ markers.size() : "")));
				}
			} else {
				// Same choice as the reserved branch, using ic_cluster_free and the configured
				// free colors.
				if (context.getResources().getBoolean(R.bool.useCustomClusterMarker)) {
					if (PrivateCache
							.getInstance()
							.getRuntimeConfiguration()
							.getMapConfiguration()
							.getClusterMarkerShowSize(context)) {
						result.icon(BitmapDescriptorFactory
								.fromBitmap(Tools.drawTextToBitmap(
										context,
										R.drawable.ic_cluster_free,
										PrivateCache
												.getInstance()
												.getRuntimeConfiguration()
												.getMapConfiguration()
												.getClusterMarkerFreeTextColor(context),
										"" + markers.size())));
					} else {
						result.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_cluster_free));
					}
				} else {
					result.icon(BitmapDescriptorFactory
							.fromBitmap(Tools
									.drawTextToBitmap(
											context,
											PrivateCache.getInstance().getRuntimeConfiguration().getMapConfiguration().getClusterMarkerFreeTextColor(context),
											PrivateCache
													.getInstance()
													.getRuntimeConfiguration()
													.getMapConfiguration()
													.getClusterMarkerFreeInnerColor(context),
											PrivateCache
													.getInstance()
													.getRuntimeConfiguration()
													.getMapConfiguration()
													.getClusterMarkerFreeOuterColor(context),
											PrivateCache
													.getInstance()
													.getRuntimeConfiguration()
													.getMapConfiguration()
													.getClusterMarkerSize(context),
											PrivateCache
													.getInstance()
													.getRuntimeConfiguration()
													.getMapConfiguration()
													.getClusterMarkerShowSize(context) ? ""
													+ markers.size() : "")));
				}
			}
		} else {
			// Assumes every group other than CLUSTER_GROUP_MAP_ITEMS has a Layer under that key;
			// SparseArray.get returns null for an absent key.
			Layer layer = mapUser.getLayers().get(clusterGroup);
			if (layer.getClusterIconName() != null) {
				// Resolves the icon by resource name in this package; getIdentifier returns 0 when
				// no drawable has that name.
				int id = context
						.getResources()
						.getIdentifier(layer.getClusterIconName(),
								"drawable", context.getPackageName());

				if (layer.isShowClusterMarkerSize()) {
					// The drawn count uses the configured free text color, not the layer's own
					// text color.
					result.icon(BitmapDescriptorFactory
							.fromBitmap(Tools.drawTextToBitmap(
									context,
									id,
									PrivateCache
											.getInstance()
											.getRuntimeConfiguration()
											.getMapConfiguration()
											.getClusterMarkerFreeTextColor(context),
									"" + markers.size())));
				} else {
					result.icon(BitmapDescriptorFactory.fromResource(id));
				}
			} else {
				// Without a cluster icon name, the layer's own colors and size draw the bitmap.
				result.icon(BitmapDescriptorFactory.fromBitmap(Tools.drawTextToBitmap(
						context, 
						layer.getClusterMarkerTextColor(),
						layer.getClusterMarkerInnerColor(),
						layer.getClusterMarkerOuterColor(),
						layer.getClusterMarkerSize(),
						layer.isShowClusterMarkerSize() ? ""
								+ markers.size() : "")));
			}
		}
		return result;
	}

}
