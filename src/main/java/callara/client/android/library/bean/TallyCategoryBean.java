/*
 * Holds a serializable tally category with its id, name and icon.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A tally category.
 */
public class TallyCategoryBean implements Serializable {

    public long id;
    public String name;
    public String icon;
}
