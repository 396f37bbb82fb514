// Stand-in for maps-extensions' ClusteringSettings: whether markers are clustered, and who gives the cluster icons.
package pl.mg6.android.maps.extensions;

public class ClusteringSettings {

	ClusterOptionsProvider clusterOptionsProvider;
	/**
	 * There is no clusterSize here; the clustering distance is fixed.
	 */
	boolean enabled = true;

	public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider provider) {
		clusterOptionsProvider = provider;
		return this;
	}

	public ClusteringSettings enabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}
}
