/*
 * Null-safe emptiness test for collections.
 */
package callara.client.android.utils.java;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        // A null collection counts as empty.
        return collection == null || collection.isEmpty();
    }
}
