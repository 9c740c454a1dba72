package kr.co.brivivex.tivizen.uniapp.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Looks resources up by type and name in the app's package. initInstance must run first; the
 * splash does it in onCreate.
 */
public class ResourceFinder {
	private static ResourceFinder instance;

	private final Resources resources;
	private final String packageName;

	private ResourceFinder(Resources resources, String packageName) {
		this.resources = resources;
		this.packageName = packageName;
	}

	public static void initInstance(Resources resources, String packageName) {
		instance = new ResourceFinder(resources, packageName);
	}

	public static ResourceFinder getInstance() {
		return instance;
	}

	/**
	 * @return the id, or 0 when no resource of that type has that name
	 */
	public int findResourceId(String type, String name) {
		return resources.getIdentifier(name, type, packageName);
	}

	public String getString(String name) {
		return resources.getString(findResourceId("string", name));
	}

	public String[] getStringArray(String name) {
		return resources.getStringArray(findResourceId("array", name));
	}

	public Drawable getDrawable(String name) {
		return resources.getDrawable(findResourceId("drawable", name), null);
	}
}
