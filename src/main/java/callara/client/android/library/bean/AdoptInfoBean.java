/*
 * Pairs an adoption post's detail with its distance in metres.
 */
package callara.client.android.library.bean;

/**
 * 领养列表项
 */
public class AdoptInfoBean {
    public AdoptDetailBean adoptInfo;
    /**
     * 距离（米）
     */
    public int distance;
}
