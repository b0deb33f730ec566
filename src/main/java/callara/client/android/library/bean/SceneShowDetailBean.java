package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * How a mall scene shows its images: how many in a row and their aspect ratio.
 */
public class SceneShowDetailBean implements Serializable {

    public int showNum;
    public float ratioWidth;
    public float ratioHeight;
}
