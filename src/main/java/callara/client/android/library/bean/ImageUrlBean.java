/*
 * Holds an image address and its size string, which is parsed into width and height on demand.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ImageUrlBean implements Serializable {

	private static final long serialVersionUID = 7801602966739805287L;
	public String image;

	//图片的大小(宽, 高)
	public String size;

	public ImageUrlBean() {
	}

	public ImageUrlBean(String image, String size) {
		this.image = image;
		this.size = size;
	}

	/**
	 * Strips spaces and splits on a comma, so "720, 1280" gives {720, 1280}. An empty, malformed
	 * or non-numeric size gives {0, 0}. The size field itself is overwritten with the space-free
	 * form.
	 */
	public int[] getSize() {
		try {
			if (!TextUtils.isEmpty(size)) {
				size = size.replaceAll(" ", "");
				String[] keys = size.split(",");
				if (keys.length == 2) {
					return new int[] {Integer.valueOf(keys[0]), Integer.valueOf(keys[1])};
				}
			}
		} catch (Exception e) {
		}

		return new int[2];
	}
}
