/*
 * Holds the single converted age value, and is Serializable with a fixed version id.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class AgeConvertBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 换算成人类的年龄（月）
     */
    public int humanAge;
}
