package callara.client.android.utils.java.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Lists {

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        ArrayList<E> list = new ArrayList<>(elements.length);
        Collections.addAll(list, elements);
        return list;
    }

    public static <E> ArrayList<E> newArrayList(Collection<? extends E> elements) {
        return new ArrayList<>(elements);
    }

    /**
     * The list cut to its first maxSize elements, as a new list; a shorter or null list is
     * returned as it is.
     */
    public static <E> List<E> trim(List<E> list, int maxSize) {
        if (list == null || list.size() <= maxSize) {
            return list;
        }
        return new ArrayList<>(list.subList(0, maxSize));
    }
}
