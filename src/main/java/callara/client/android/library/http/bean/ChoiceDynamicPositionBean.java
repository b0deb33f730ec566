/*
 * Places a chosen dynamic at a list position; equality and hashing use only id, while ordering
 * uses position.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareBean;

public class ChoiceDynamicPositionBean implements Comparable<ChoiceDynamicPositionBean> {
    public long id;
    public int position;
    public long beginTime;
    public long endTime;
    public long choiceTime;

    public ShareBean shareInfo;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChoiceDynamicPositionBean dynamic = (ChoiceDynamicPositionBean) o;

        if (id != dynamic.id) return false;

        return true;
    }

    /**
     * Folds the 64-bit id into an int by XORing its high and low halves.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * A null argument ranks below this, and the same id ranks equal. Otherwise a lower position
     * comes first, so position 3 against 5 gives -1; equal positions also give 0.
     */
    @Override
    public int compareTo(ChoiceDynamicPositionBean bean) {
        if(bean == null){
            return 1;
        }
        if(bean.id == this.id){
            return 0;
        }
        if(this.position > bean.position){
            return 1;
        }else if(this.position == bean.position){
            return 0;
        }else{
            return -1;
        }
    }
}
