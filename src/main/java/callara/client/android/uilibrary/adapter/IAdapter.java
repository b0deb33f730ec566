/*
 * Declares the list operations an adapter of T exposes: reading, adding, inserting, removing and
 * replacing data, plus hooks that create the head, count, foot and per-type item views. Page
 * loaders can therefore fill any implementing adapter the same way.
 */
package callara.client.android.uilibrary.adapter;

import java.util.List;

import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * Data operations shared by the common list adapters, so page loaders can fill any of them.
 */
public interface IAdapter<T> {

    void setData(List<T> datas);

    List<T> getData();

    int getDataCount();

    T getItem(int position);

    /**
     * Receives both the position and the item, so an implementation can choose the type from
     * either.
     */
    int getItemType(int position, T item);

    void addData(T data);

    void addDatas(List<T> datas);

    void insertData(int position, T data);

    void insertDatas(int position, List<T> datas);

    /**
     * The NoRepeat variants take the same arguments as their plain counterparts.
     */
    void addNoRepeatData(T data);

    void addNoRepeatDatas(List<T> datas);

    void insertNoRepeatData(int position, T data);

    void insertNoRepeatDatas(int position, List<T> datas);

    void removeData(int position);

    void removeDatas(int position, int count);

    void removeAllDatas();

    void clearDatas();

    void updateData(int position, T data);

    void replaceDatas(List<T> datas);

    boolean isDataEmpty();

    void updateItem(int position);

    boolean contains(T data);

    void release();

    void updateHeaderAndFooter();

    void updateFooter();

    boolean hasHeadView();

    boolean hasCountView();

    boolean hasFootView();

    /**
     * These factory hooks pair with the hasHeadView, hasCountView and hasFootView queries above.
     */
    AdapterHeadItem onCreateHeadItem();

    AdapterCountItem onCreateCountItem();

    AdapterFootItem onCreateFootItem();

    /**
     * Receives an int view type, the same kind of value that getItemType returns.
     */
    AdapterItem<T> onCreateItem(int type);
}
