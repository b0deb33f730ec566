package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * The vote a post took part in and the item chosen.
 */
public class SelectedToolBean implements Serializable {

    public String voteName;
    public String seleteItem;
    public int toolRelateType;
    public long targetId;
}
